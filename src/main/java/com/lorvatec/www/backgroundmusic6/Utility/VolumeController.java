/*
 * Keeps the board's audio settings in one place. Each setter writes its value to the hardware
 * through AudioManager.setParameters, records it in the private AudioParam, then notifies
 * observers. Nothing is read back from the hardware, so the stored levels start at 0 and reflect
 * only what was set in this process. The system volume is the exception: it lives in the music
 * stream and is read fresh for each snapshot. Observers receive a copy, so they cannot change the
 * stored values.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import android.content.Context;
import android.media.AudioManager;

import com.lorvatec.www.backgroundmusic6.base.MyApplication;

import java.util.Observable;

/**
 * Singleton that hands the audio levels and the sound-effect mode to the audio hardware through
 * AudioManager and notifies observers with an AudioParam snapshot after each change. The system
 * volume is the music stream's volume; every other value goes out as a "key=value" parameter.
 */
public class VolumeController extends Observable {
    private static final String logTag = VolumeController.class.getSimpleName();

    // Ranges of the audio board. Accompaniment shares the mic range, because its slider takes
    // its maximum from getMaxMicVolume.
    private static final int MAX_AMPLIFIER_VOLUME = 30;
    private static final int MAX_TREBLE_LEVEL = 14;
    private static final int MAX_MIC_VOLUME = 30;
    private static final int MAX_ACCOMPANY_VOLUME = MAX_MIC_VOLUME;
    private static final int MAX_ECHO_DELAY_TIME = 15;

    /**
     * Parameter names the board reads. setParameter joins one with a value, so setBassLevel(7)
     * sends "bass_level=7".
     */
    private static final String
            AMPLIFIER_1_VOLUME_KEY = "amplifier1_volume",
            AMPLIFIER_2_VOLUME_KEY = "amplifier2_volume",
            BASS_LEVEL_KEY = "bass_level",
            TREBLE_LEVEL_KEY = "treble_level",
            MIC_1_VOLUME_KEY = "mic1_volume",
            MIC_2_VOLUME_KEY = "mic2_volume",
            ACCOMPANY_VOLUME_KEY = "accompany_volume",
            ECHO_DELAY_TIME_KEY = "echo_delay_time",
            MODE_KEY = "sound_effect_mode";

    /**
     * Created on the first getInstance call and kept for the process, so every caller shares the
     * same stored levels and the same observer list.
     */
    private static VolumeController instance;
    public static VolumeController getInstance() {
        if (instance == null) {
            instance = new VolumeController();
        }

        return instance;
    }

    private final AudioManager audioManager;
    /**
     * The last value set for each level. Its systemVolume is never written, because snapshots read
     * the stream instead.
     */
    private final AudioParam audioParam = new AudioParam();

    private VolumeController() {
        audioManager = (AudioManager) MyApplication.getInstance()
                .getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Each call sends one pair, and the value goes out as given, with no check against the MAX_
     * ranges.
     */
    private void setParameter(String key, int value) {
        audioManager.setParameters(key + "=" + value);
        LogUtils.printDebugLog(logTag, "设置参数," + key + "=" + value);
    }

    /**
     * Called after the value is stored, so the snapshot already carries it.
     */
    private void notifyChanged() {
        // Observable's notifyObservers does nothing unless the changed flag is set, so setChanged
        // must come first; the flag is cleared again after notifying.
        setChanged();
        notifyObservers(getAudioParam());
    }

    /**
     * Every setter keeps the same order: hardware first, then the stored value, then the notice,
     * so observers see the new value.
     */
    public void setAmplifier1Volume(int volume) {
        setParameter(AMPLIFIER_1_VOLUME_KEY, volume);
        audioParam.amplifier1Volume = volume;
        notifyChanged();
    }

    public void setAmplifier2Volume(int volume) {
        setParameter(AMPLIFIER_2_VOLUME_KEY, volume);
        audioParam.amplifier2Volume = volume;
        notifyChanged();
    }

    /**
     * The music stream keeps the value; flags are AudioManager's FLAG_* values.
     */
    public void setSystemVolume(int volume, int flags) {
        // No field is written here; the notice's snapshot gets the new level by reading the stream
        // in getAudioParam.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, flags);
        LogUtils.printDebugLog(logTag, "设置系统音量," + volume);
        notifyChanged();
    }

    /**
     * Same as setSystemVolume, and the system's volume panel shows the new value.
     */
    public void setSystemVolumeWithUi(int volume) {
        setSystemVolume(volume, AudioManager.FLAG_SHOW_UI);
    }

    public void setBassLevel(int level) {
        setParameter(BASS_LEVEL_KEY, level);
        audioParam.bassLevel = level;
        notifyChanged();
    }

    public void setTrebleLevel(int level) {
        setParameter(TREBLE_LEVEL_KEY, level);
        audioParam.trebleLevel = level;
        notifyChanged();
    }

    public void setMic1Volume(int volume) {
        setParameter(MIC_1_VOLUME_KEY, volume);
        audioParam.mic1Volume = volume;
        notifyChanged();
    }

    public void setMic2Volume(int volume) {
        setParameter(MIC_2_VOLUME_KEY, volume);
        audioParam.mic2Volume = volume;
        notifyChanged();
    }

    public void setAccompanyVolume(int volume) {
        setParameter(ACCOMPANY_VOLUME_KEY, volume);
        audioParam.accompanyVolume = volume;
        notifyChanged();
    }

    public void setEchoDelayTime(int time) {
        setParameter(ECHO_DELAY_TIME_KEY, time);
        audioParam.echoDelayTime = time;
        notifyChanged();
    }

    /**
     * Modes 1 to 4 are the music styles and 5 to 8 the mic styles.
     */
    public void setMode(int mode) {
        // The mode goes out as a plain number; for example, the second mic style sends
        // "sound_effect_mode=6".
        setParameter(MODE_KEY, mode);
        audioParam.mode = mode;
        notifyChanged();
    }

    /**
     * Returns the last mode set in this process, or 0 before any has been set.
     */
    public int getMode() {
        return audioParam.mode;
    }

    public int getMaxAmplifierVolume() {
        return MAX_AMPLIFIER_VOLUME;
    }

    public int getMaxSystemVolume() {
        // Unlike the other maxima, this one comes from the device, so a slider for the system
        // volume must ask for it at run time.
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxTrebleLevel() {
        return MAX_TREBLE_LEVEL;
    }

    public int getMaxMicVolume() {
        return MAX_MIC_VOLUME;
    }

    public int getMaxAccompanyVolume() {
        return MAX_ACCOMPANY_VOLUME;
    }

    public int getMaxEchoDelayTime() {
        return MAX_ECHO_DELAY_TIME;
    }

    /**
     * Returns a copy, so changing it changes nothing here. The system volume is read from the
     * music stream at the time of the call.
     */
    public AudioParam getAudioParam() {
        AudioParam snapshot = new AudioParam();
        snapshot.amplifier1Volume = audioParam.amplifier1Volume;
        snapshot.amplifier2Volume = audioParam.amplifier2Volume;
        // Read at call time, so the snapshot holds the stream's level even when it was changed
        // outside this class.
        snapshot.systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        snapshot.bassLevel = audioParam.bassLevel;
        snapshot.trebleLevel = audioParam.trebleLevel;
        snapshot.mic1Volume = audioParam.mic1Volume;
        snapshot.mic2Volume = audioParam.mic2Volume;
        snapshot.accompanyVolume = audioParam.accompanyVolume;
        snapshot.echoDelayTime = audioParam.echoDelayTime;
        snapshot.mode = audioParam.mode;
        return snapshot;
    }

    /**
     * One set of audio levels and the sound-effect mode. Every value starts at 0.
     */
    public static class AudioParam {
        /**
         * The fields are private, but the outer class writes them directly, which Java allows for
         * a nested class; outside code can only read them.
         */
        private int amplifier1Volume;
        private int amplifier2Volume;
        private int systemVolume;
        private int bassLevel;
        private int trebleLevel;
        private int mic1Volume;
        private int mic2Volume;
        private int accompanyVolume;
        private int echoDelayTime;
        private int mode;

        public int getAmplifier1Volume() {
            return amplifier1Volume;
        }

        public int getAmplifier2Volume() {
            return amplifier2Volume;
        }

        public int getSystemVolume() {
            return systemVolume;
        }

        public int getBassLevel() {
            return bassLevel;
        }

        public int getTrebleLevel() {
            return trebleLevel;
        }

        public int getMic1Volume() {
            return mic1Volume;
        }

        public int getMic2Volume() {
            return mic2Volume;
        }

        public int getAccompanyVolume() {
            return accompanyVolume;
        }

        public int getEchoDelayTime() {
            return echoDelayTime;
        }

        public int getMode() {
            return mode;
        }

        @Override
        public String toString() {
            // Prints every field in declaration order on one line, for the log.
            return "AudioParam{amplifier1Volume=" + amplifier1Volume
                    + ", amplifier2Volume=" + amplifier2Volume
                    + ", systemVolume=" + systemVolume
                    + ", bassLevel=" + bassLevel
                    + ", trebleLevel=" + trebleLevel
                    + ", mic1Volume=" + mic1Volume
                    + ", mic2Volume=" + mic2Volume
                    + ", accompanyVolume=" + accompanyVolume
                    + ", echoDelayTime=" + echoDelayTime
                    + ", mode=" + mode + "}";
        }
    }
}
