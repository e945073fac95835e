/*
 * Shows sliders, toggles and style tiles that edit the shared VolumeController singleton's audio
 * settings. Slider values go to the controller only when a drag ends, and taps on a style tile set
 * a controller mode. The fragment observes the controller and copies each AudioParam it receives
 * back into the sliders and the highlighted tile. The isMic flag picks between two mode ranges, 1
 * to 4 for music and 5 to 8 for microphone use, and also sets which controls are enabled and how
 * two tiles look. Lifecycle order matters: onAttach registers and resets levels, onCreateView
 * binds views, onResume repaints and onDetach unregisters.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.AppUtils;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.Utility.VolumeController;
import com.lorvatec.www.backgroundmusic6.view.VerticalSeekBar;

import java.util.Observable;
import java.util.Observer;

/**
 * 音频功能设置Fragment
 */
public class AudioSettingFragment extends Fragment implements View
        .OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, SeekBar
        .OnSeekBarChangeListener, Observer {
    /**
     * Mirrors the mic toggle; it decides whether tile taps send a mode from 1 to 4 or from 5 to 8,
     * and whether the mic-related sliders are enabled.
     */
    private boolean isMic;

    //音效参数
    //放大器1 音量
    private VerticalSeekBar amplifier1Volume;
    //放大器2 音量
    private VerticalSeekBar amplifier2Volume;
    //系统音量
    private VerticalSeekBar systemVolume;
    //低音
    private VerticalSeekBar bass;
    //高音
    private VerticalSeekBar treble;

    //"话筒 音伴" 开关
    private ToggleButton micAvToggle;
    //话筒 1 音量
    private VerticalSeekBar mic1Volume;
    //话筒 2 音量
    private VerticalSeekBar mic2Volume;
    //伴奏音量
    private VerticalSeekBar accompanyVolume;
    //混响延时
    private VerticalSeekBar echoDelayTime;


    //"风格"开关.
    private ToggleButton styleToggle;

    //风格1.
    private View soundEffectStyle1;
    //风格2.
    private View soundEffectStyle2;
    //风格3.
    private View soundEffectStyle3;
    //风格4.
    private View soundEffectStyle4;
    //点亮(默认用selected)的控件.
    private View selectedStyleView;

    /**
     * Stores num under the key "num" in the arguments Bundle, which the framework keeps when it
     * re-creates the fragment.
     */
    public static AudioSettingFragment newInstance(int num) {
        AudioSettingFragment fragment = new AudioSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("num", num);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Copies every slider position and the style highlight from the controller's parameters. While
     * the fragment is not visible, before its views exist or when params is null, nothing changes,
     * so the sliders can lag until the next onResume repaint.
     */
    private void applyAudioParams(VolumeController.AudioParam audioParam) {
        if (isVisible()) {
            if (null == audioParam) {
                return;
            }
            LogUtils.printDebugLog("AudioSettingPageFragment", " audioParam: " +
                    audioParam);
            // Setting progress from code never reaches onStopTrackingTouch, which only runs at the
            // end of a touch, so this repaint does not write the values back to the controller.
            amplifier1Volume.setProgress(audioParam.getAmplifier1Volume());
            amplifier2Volume.setProgress(audioParam.getAmplifier2Volume());
            systemVolume.setProgress(audioParam.getSystemVolume());
            bass.setProgress(audioParam.getBassLevel());
            treble.setProgress(audioParam.getTrebleLevel());
            mic1Volume.setProgress(audioParam.getMic1Volume());
            mic2Volume.setProgress(audioParam.getMic2Volume());
            accompanyVolume.setProgress(audioParam.getAccompanyVolume());
            echoDelayTime.setProgress(audioParam.getEchoDelayTime());

            highlightStyle(audioParam.getMode());
        }
    }

    /**
     * Only enables or disables the four tiles; the current highlight and the controller mode stay
     * as they are.
     */
    private void enableStyleControls(boolean isEnabled) {
        LogUtils.printDebugLog("AudioSettingPageFragment", " enableStyleControlOf: " + isEnabled);

        soundEffectStyle1.setEnabled(isEnabled);
        soundEffectStyle2.setEnabled(isEnabled);
        soundEffectStyle3.setEnabled(isEnabled);
        soundEffectStyle4.setEnabled(isEnabled);
    }

    /**
     * 点亮风格对应的view，但不影响开关它自己内部的各个音量控制.
     *
     * @param mode VolumeController原始音频参数中的风格值.
     */
    private void highlightStyle(int mode) {
        LogUtils.printDebugLog("AudioSettingPageFragment", " updateRelationStyle, isMic: " +
                isMic);
        if (!isVisible()) {
            return;
        }

        View currentSelectedView = null;
        // Both mode ranges map onto the same four tiles: tile n covers modes n and n+4, so mode 6
        // lights tile 2 just as mode 2 does.
        switch (mode) {
            case 1:
            case 5:
                currentSelectedView = soundEffectStyle1;
                break;
            case 2:
            case 6:
                currentSelectedView = soundEffectStyle2;
                break;
            case 3:
            case 7:
                currentSelectedView = soundEffectStyle3;
                break;
            case 4:
            case 8:
                currentSelectedView = soundEffectStyle4;
                break;
        }

        // A mode outside 1 to 8 leaves currentSelectedView null and keeps the previous highlight;
        // otherwise the old tile is cleared first, so at most one tile is selected at a time.
        if (null != currentSelectedView) {
            if (null != selectedStyleView) {
                selectedStyleView.setSelected(false);
            }

            selectedStyleView = currentSelectedView;
            selectedStyleView.setSelected(true);
        }
    }

    /**
     * ui刷新 随动模块 AV 开关.
     */
    private void refreshStyleViews() {
        // Setting the toggle to the value it already holds fires no change callback, so when this
        // runs from onCheckedChanged through setMic it does not call setMic again.
        if (isVisible()) {
            if (isMic) {
                micAvToggle.setChecked(true);
            } else {
                micAvToggle.setChecked(false);
            }

            mic1Volume.setEnabled(isMic);
            mic2Volume.setEnabled(isMic);
            accompanyVolume.setEnabled(isMic);
            echoDelayTime.setEnabled(isMic);


            // In mic mode tiles 2 and 3 get the images and labels that go with modes 6 and 7,
            // which those tiles send when tapped; otherwise they show the ones for modes 2 and 3.
            // Tiles 1 and 4 look the same in both modes.
            if (isMic) {
                soundEffectStyle2.setBackgroundResource(R.mipmap.huiyi_style);
                ((TextView) soundEffectStyle2.findViewById(R.id.sound_effect_style_2_name))
                        .setText(R.string.sound_effect_mic_ktv_style);

                soundEffectStyle3.setBackgroundResource(R.mipmap.wutai_style);
                ((TextView) soundEffectStyle3.findViewById(R.id.sound_effect_style_3_name))
                        .setText(R.string.sound_effect_mic_stage_style);
            } else {
                soundEffectStyle2.setBackgroundResource(R.mipmap.music_style);
                ((TextView) soundEffectStyle2.findViewById(R.id.sound_effect_style_2_name))
                        .setText(R.string.sound_effect_music_style);

                soundEffectStyle3.setBackgroundResource(R.mipmap.movie_style);
                ((TextView) soundEffectStyle3.findViewById(R.id.sound_effect_style_3_name))
                        .setText(R.string.sound_effect_movie_style);
            }

            // The lit tile comes from the mode the controller reports, not from isMic directly.
            highlightStyle(VolumeController.getInstance().getMode());
        }
    }


    /**
     * 重置所有功能的音量.
     */
    private void resetAudioLevels() {
        // This runs on every onAttach(Activity), so opening the screen always overwrites the controller's
        // levels. Amplifiers and accompaniment go to their maximum minus 2; bass, treble, mics and
        // echo go to half their maximum. For example, a maximum of 30 gives 28, and an odd maximum
        // of 15 gives a half of 7 after integer division.
        VolumeController.getInstance().setAmplifier1Volume(VolumeController.getInstance()
                .getMaxAmplifierVolume() - 2);
        VolumeController.getInstance().setAmplifier2Volume(VolumeController.getInstance()
                .getMaxAmplifierVolume() - 2);
        VolumeController.getInstance().setSystemVolume(2, 0);
        VolumeController.getInstance().setBassLevel(VolumeController.getInstance()
                .getMaxTrebleLevel() / 2);
        VolumeController.getInstance().setTrebleLevel(VolumeController.getInstance()
                .getMaxTrebleLevel() / 2);
        VolumeController.getInstance().setMic2Volume(VolumeController.getInstance()
                .getMaxMicVolume() / 2);
        VolumeController.getInstance().setMic1Volume(VolumeController.getInstance()
                .getMaxMicVolume() / 2);
        VolumeController.getInstance().setAccompanyVolume(VolumeController.getInstance()
                .getMaxAccompanyVolume() - 2);
        VolumeController.getInstance().setEchoDelayTime(VolumeController.getInstance()
                .getMaxEchoDelayTime() / 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.audio_setting_layout, container, false);

        amplifier1Volume = (VerticalSeekBar) rootView.findViewById(R.id.amplifier_1_volume);
        amplifier2Volume = (VerticalSeekBar) rootView.findViewById(R.id.amplifier_2_volume);
        systemVolume = (VerticalSeekBar) rootView.findViewById(R.id.system_volume);
        bass = (VerticalSeekBar) rootView.findViewById(R.id.bass);
        treble = (VerticalSeekBar) rootView.findViewById(R.id.treble);
        // Each slider's range is taken from a controller maximum before its listener is attached,
        // so values later sent from onStopTrackingTouch run from 0 up to that maximum.
        amplifier1Volume.setMax(VolumeController.getInstance().getMaxAmplifierVolume());
        amplifier2Volume.setMax(VolumeController.getInstance().getMaxAmplifierVolume());
        systemVolume.setMax(VolumeController.getInstance().getMaxSystemVolume());
        bass.setMax(VolumeController.getInstance().getMaxTrebleLevel());
        treble.setMax(VolumeController.getInstance().getMaxTrebleLevel());
        amplifier1Volume.setOnSeekBarChangeListener(this);
        amplifier2Volume.setOnSeekBarChangeListener(this);
        systemVolume.setOnSeekBarChangeListener(this);
        bass.setOnSeekBarChangeListener(this);
        treble.setOnSeekBarChangeListener(this);


        micAvToggle = (ToggleButton) rootView.findViewById(R.id.mic_av_toggle_switch);
        mic1Volume = (VerticalSeekBar) rootView.findViewById(R.id.mic_1_volume);
        mic2Volume = (VerticalSeekBar) rootView.findViewById(R.id.mic_2_volume);
        accompanyVolume = (VerticalSeekBar) rootView.findViewById(R.id.accompany_volume);
        echoDelayTime = (VerticalSeekBar) rootView.findViewById(R.id.echo_delay_time);
        mic1Volume.setMax(VolumeController.getInstance().getMaxMicVolume());
        mic2Volume.setMax(VolumeController.getInstance().getMaxMicVolume());
        accompanyVolume.setMax(VolumeController.getInstance().getMaxMicVolume());
        echoDelayTime.setMax(VolumeController.getInstance().getMaxEchoDelayTime());
        // The toggle is set before its listener is attached, so this first state does not trigger
        // setMic; the mic range starts off.
        micAvToggle.setChecked(false);
        micAvToggle.setOnCheckedChangeListener(this);
        mic1Volume.setOnSeekBarChangeListener(this);
        mic2Volume.setOnSeekBarChangeListener(this);
        accompanyVolume.setOnSeekBarChangeListener(this);
        echoDelayTime.setOnSeekBarChangeListener(this);


        styleToggle = (ToggleButton) rootView.findViewById(R.id.style_toggle_switch);
        soundEffectStyle1 = rootView.findViewById(R.id.sound_effect_style_1);
        soundEffectStyle2 = rootView.findViewById(R.id.sound_effect_style_2);
        soundEffectStyle3 = rootView.findViewById(R.id.sound_effect_style_3);
        soundEffectStyle4 = rootView.findViewById(R.id.sound_effect_style_4);
        // The style toggle starts on, so the tiles are enabled when onResume passes its state to
        // enableStyleControls.
        styleToggle.setChecked(true);
        styleToggle.setOnCheckedChangeListener(this);
        soundEffectStyle1.setOnClickListener(this);
        soundEffectStyle2.setOnClickListener(this);
        soundEffectStyle3.setOnClickListener(this);
        soundEffectStyle4.setOnClickListener(this);
        // Only tile 4 has a long-press action.
        soundEffectStyle4.setOnLongClickListener(this);

        return rootView;
    }

    /**
     * Adds this fragment as a controller observer and then resets all levels. deleteObserver in
     * onDetach() is the matching removal, so each registration here must stay paired with it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        VolumeController.getInstance().addObserver(this);
        resetAudioLevels();
    }

    /**
     * 切换"话筒 音伴"模式，并刷新风格控件.
     *
     * @param isMic
     */
    public void setMic(boolean isMic) {
        LogUtils.printDebugLog("AudioSettingPageFragment", " setMic isMic: " + isMic);
        this.isMic = isMic;

        // Switching range resets the controller to a fixed mode, 7 (tile 3) for mic use and 2
        // (tile 2) for music, so a tile chosen earlier is dropped.
        if (isMic) {
            VolumeController.getInstance().setMode(7);
        } else {
            VolumeController.getInstance().setMode(2);
        }

        // This runs even when the fragment is not visible, but refreshStyleViews then returns
        // early, so only isMic and the controller mode change.
        refreshStyleViews();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While the fragment is not visible, toggle changes neither switch the mode range nor
        // enable or disable the tiles.
        if (isVisible()) {
            LogUtils.printDebugLog("AudioSettingPageFragment", "isChecked: " + isChecked);
            if (buttonView == micAvToggle) {//"话筒 音伴"模式开关
                setMic(isChecked);
            } else if (buttonView == styleToggle) {//"风格"开关
                enableStyleControls(isChecked);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Each tap sends the tile number in music mode or the tile number plus 4 in mic mode; for
        // example, tile 3 sends 3 or 7. The highlight is not changed here; it changes only when
        // applyAudioParams or refreshStyleViews runs later.
        if (isVisible()) {
            if (v == soundEffectStyle1) {
                if (isMic) {
                    VolumeController.getInstance().setMode(5);
                } else {
                    VolumeController.getInstance().setMode(1);
                }
            } else if (v == soundEffectStyle2) {
                if (isMic) {
                    VolumeController.getInstance().setMode(6);
                } else {
                    VolumeController.getInstance().setMode(2);
                }
            } else if (v == soundEffectStyle3) {
                if (isMic) {
                    VolumeController.getInstance().setMode(7);
                } else {
                    VolumeController.getInstance().setMode(3);
                }
            } else if (v == soundEffectStyle4) {
                if (isMic) {
                    VolumeController.getInstance().setMode(8);
                } else {
                    VolumeController.getInstance().setMode(4);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so the normal click still fires
        // afterwards and the mode for tile 4 is sent as well.
        if (v == soundEffectStyle4) {
            AppUtils.launchApp("com.dfzt.sound");
        }

        return false;
    }

    @Override
    public void onDetach() {
        // Removing the observer stops the singleton from calling update() on a detached fragment;
        // java.util.Observable holds strong references, so a registration left in place would keep
        // this fragment reachable.
        super.onDetach();
        VolumeController.getInstance().deleteObserver(this);
    }

    /**
     * Left empty, so dragging alone changes nothing in the controller; values are sent only when
     * the touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtils.printDebugLog("AudioSettingPageFragment", " onStopTrackingTouch, progress: " +
                seekBar.getProgress());
        // Each slider sends its raw progress to its own setter, and only while the fragment is
        // visible. The system slider goes through setSystemVolumeWithUi, unlike the two-argument
        // setSystemVolume call in resetAudioLevels.
        if (isVisible()) {
            int progress = seekBar.getProgress();
            if (seekBar == amplifier1Volume) {
                VolumeController.getInstance().setAmplifier1Volume(progress);
            } else if (seekBar == amplifier2Volume) {
                VolumeController.getInstance().setAmplifier2Volume(progress);
            } else if (seekBar == systemVolume) {
                VolumeController.getInstance().setSystemVolumeWithUi(progress);
            } else if (seekBar == bass) {
                VolumeController.getInstance().setBassLevel(progress);
            } else if (seekBar == treble) {
                VolumeController.getInstance().setTrebleLevel(progress);
            } else if (seekBar == mic1Volume) {
                VolumeController.getInstance().setMic1Volume(progress);
            } else if (seekBar == mic2Volume) {
                VolumeController.getInstance().setMic2Volume(progress);
            } else if (seekBar == accompanyVolume) {
                VolumeController.getInstance().setAccompanyVolume(progress);
            } else if (seekBar == echoDelayTime) {
                VolumeController.getInstance().setEchoDelayTime(progress);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The sliders are painted from the controller first; setMic then re-sends the fixed mode
        // for the toggle's state and repaints the tiles, and last the tiles' enabled state follows
        // the style toggle.
        applyAudioParams(VolumeController.getInstance().getAudioParam());
        //混响/话筒/风格音量，全部需要手动刷新
        setMic(micAvToggle.isChecked());
        enableStyleControls(styleToggle.isChecked());
    }

    @Override
    public void update(Observable observable, Object data) {
        // A null data is ignored, and any non-null data is cast to AudioParam, so an object of
        // another type from the controller would throw ClassCastException here.
        if (observable instanceof VolumeController) {
            if (null != data) {
                applyAudioParams((VolumeController.AudioParam) data);
            }
        }
    }
}
