/*
 * Singleton that switches the device's line-in audio path through AudioManager parameters and
 * tells Observers after every switch. A streaming AudioTrack plays while a line-in mode is set and
 * is stopped when line-in is turned off. The current mode is read back from the "linein" parameter
 * as 0, 1, 2 or -1, and getSourceCommand maps that mode to the board frame.
 */
package com.lorvatec.www.backgroundmusic6.base;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.communication.command.CommandCodes;

import java.util.Observable;

public class LineInManager extends Observable {
    private static final String logTag = LineInManager.class.getSimpleName();
    private AudioManager audioManager;
    private AudioTrack audioTrack;

    /**
     * setChanged must come first; without it, Observable's notifyObservers sends nothing.
     */
    private void notifyChanged() {
        super.setChanged();
        super.notifyObservers();
    }

    /**
     * Reads MyApplication.getInstance(), so the first getInstance call here must come after the
     * application's onCreate has set that instance.
     */
    private LineInManager() {
        audioManager = (AudioManager) MyApplication.getInstance()
                .getSystemService(Context.AUDIO_SERVICE);
        // The line-in path plays through this 44.1 kHz stereo 16-bit stream.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT),
                AudioTrack.MODE_STREAM);
    }

    /**
     * The single instance is created once, when InstanceHolder is first initialized by this call.
     */
    public static LineInManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Writes linein=0 before stopping the track, the reverse of the start order.
     */
    private void stopLineIn() {
        if (audioTrack != null) {
            audioManager.setParameters("linein=0");
            audioTrack.stop();
            LogUtils.printDebugLog(logTag, "关闭LineIn,linein=0");
            notifyChanged();
        }
    }

    public void stop() {
        if (audioTrack != null && audioManager != null) {
            stopLineIn();
        }
    }

    /**
     * Starts the track before setting linein=1, and notifies observers even when the mode was
     * already 1.
     */
    public void startLineIn() {
        if (audioTrack != null && audioManager != null) {
            audioTrack.play();
            audioManager.setParameters("linein=1");
            LogUtils.printDebugLog(logTag, "设置参数,linein=1");
            notifyChanged();
        }
    }

    public void startAltLineIn() {
        if (audioTrack != null && audioManager != null) {
            audioTrack.play();
            audioManager.setParameters("linein=2");
            LogUtils.printDebugLog(logTag, "设置参数,linein=2");
            notifyChanged();
        }
    }

    public int getLineInState() {
        if (audioManager == null) {
            return -1;
        }

        String param;
        param = audioManager.getParameters("linein");
        LogUtils.printDebugLog(logTag,  " linein： " + param);

        // Only one digit is accepted: "1" gives 1, while "10", "on" or an empty string give -1.
        return param.matches("[0-9]") ? Integer.parseInt(param) : -1;
    }

    public boolean isLineInIdle() {
        return getLineInState() == 0;
    }

    public boolean isLineInOn() {
        return getLineInState() == 1;
    }

    /**
     * The board frame that selects the current line-in source: 0x24 for the second line-in
     * (linein=2), and 0x23 for the main line-in in every other state, since the board's Bluetooth
     * audio reaches the panel through the main line-in.
     */
    public byte[] getSourceCommand() {
        if (getLineInState() == 2) {
            return CommandCodes.SELECT_ALT_LINE_IN;
        }

        return CommandCodes.SELECT_LINE_IN;
    }

    private static class InstanceHolder {
        private static LineInManager instance;

        static {
            instance = new LineInManager();
        }

        private InstanceHolder() {
        }
    }
}
