/*
 * Shows a settings menu and an audio-source switch panel. Each click goes to a system settings
 * screen, an activity, a fragment that replaces content_panel, a toast or the voice assistant
 * menu. Menu clicks mark their item selected through highlightSelected. Clicks on the three source
 * toggles start or stop line-in on the LineInManager singleton and record the new source. Between
 * onAttach and onDetach the fragment observes LineInManager and VoiceAssistantController, and
 * notifications reread the line-in state into audioSource. Views are changed only while the
 * fragment is resumed, so onResume applies the stored source and the stored selection again.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.Utility.ToastUtils;
import com.lorvatec.www.backgroundmusic6.activity.BusinessPromotionActivity;
import com.lorvatec.www.backgroundmusic6.activity.ScreenSaverSettingActivity;
import com.lorvatec.www.backgroundmusic6.base.LineInManager;
import com.lorvatec.www.backgroundmusic6.other.VoiceAssistantController;

import java.util.Observable;
import java.util.Observer;

public class SettingFragment extends Fragment implements View.OnClickListener,
        Observer {
    private static final String TAG = SettingFragment.class.getSimpleName();
    /**
     * Every id that highlightSelected selects or clears. The audio source panel id is listed so
     * that toggle clicks can select it while clearing the menu items, though onCreateView gives it
     * no click listener.
     */
    private int[] settingIds = new int[]{
            R.id.system_setting, R.id.network_setting, R.id.display_setting,
            R.id.peripheral_setting, R.id.voice_assistant,
            R.id.screen_saver_settings, R.id.voice_help,
            R.id.related_introduction,R.id.audio_source_switch_panel
    };
    private View bluetoothToggle;
    private View localMusicToggle;

    private View auxToggle;
    /**
     * Local record of the menu state, flipped on each toggleVoiceAssistant call. It starts false,
     * so the first press expands.
     */
    private boolean voiceAssistantOn;
    /**
     * Reapplied in onResume(). Its start value 0 matches no resource id, so at first every item is
     * cleared.
     */
    private int selectedId;
    /**
     * Last known source, set by toggle clicks or read from LineInManager.getLineInState(). It is
     * kept even while the toggles cannot be changed, so updateAudioSourceUi can apply it once the
     * fragment is resumed.
     */
    private int audioSource;
    private SettingListener listener;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.setting_layout, container, false);
        View itemView;
        // Each menu item sends its clicks to onClick on this fragment. Only the toggles are kept
        // in fields, because updateAudioSourceUi later enables and disables them.
        itemView = rootView.findViewById(R.id.system_setting);
        itemView.setOnClickListener(this);
        itemView = rootView.findViewById(R.id.network_setting);
        itemView.setOnClickListener(this);
        itemView = rootView.findViewById(R.id.display_setting);
        itemView.setOnClickListener(this);
        itemView = rootView.findViewById(R.id.peripheral_setting);
        itemView.setOnClickListener(this);
        itemView = rootView.findViewById(R.id.voice_assistant);
        itemView.setOnClickListener(this);
        itemView = rootView.findViewById(R.id.screen_saver_settings);
        itemView.setOnClickListener(this);
        itemView = rootView.findViewById(R.id.voice_help);
        itemView.setOnClickListener(this);
        itemView = rootView.findViewById(R.id.related_introduction);
        itemView.setOnClickListener(this);
        bluetoothToggle = rootView.findViewById(R.id.bluetooth_audio_source_toggle);
        bluetoothToggle.setOnClickListener(this);
        localMusicToggle = rootView.findViewById(R.id.local_music_audio_source_toggle);
        localMusicToggle.setOnClickListener(this);
        auxToggle = rootView.findViewById(R.id.aux_audio_source_toggle);
        auxToggle.setOnClickListener(this);
        // All toggles start unselected. The active source is shown by which toggle is disabled,
        // not by selection.
        bluetoothToggle.setSelected(false);
        localMusicToggle.setSelected(false);
        auxToggle.setSelected(false);
        return rootView;
    }

    @Override
    public void onAttach(
            Activity activity) {
        super.onAttach(activity);
        // Stores the current line-in state before the observers are added. The toggles are only
        // touched when isResumed() is true, and onResume() applies the stored value again.
        setAudioSource(LineInManager.getInstance().getLineInState());
        // From here on this fragment receives update() calls from both singletons until onDetach
        // removes it.
        LineInManager.getInstance().addObserver(this);
        VoiceAssistantController.getInstance().addObserver(this);
    }

    public void setListener(SettingListener listener) {
        this.listener = listener;
    }

    /**
     * openMenu is called on every press. The first press expands, the next collapses, and so on.
     */
    public void toggleVoiceAssistant() {
        VoiceAssistantController.getInstance().openMenu();
        if (!voiceAssistantOn) {
            VoiceAssistantController.getInstance().expandMenu();
            voiceAssistantOn = true;
        } else {
            VoiceAssistantController.getInstance().collapseMenu();
            voiceAssistantOn = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the two addObserver calls in onAttach(Activity). Without these, both singletons keep
        // notifying this fragment.
        LineInManager.getInstance().deleteObserver(this);
        VoiceAssistantController.getInstance().deleteObserver(this);
    }
    /**
     * Used by onAttach, update and the toggle clicks. The value is stored before the UI call, so
     * onResume can apply it if the views cannot be touched yet.
     */
    public void setAudioSource(int audioSource){
        this.audioSource=audioSource;
        updateAudioSourceUi();
    }
    //音源：0 本地音乐，1 蓝牙，2 AUX；其他值时所有切换按钮都不可用
    private void updateAudioSourceUi() {
        LogUtils.printDebugLog(TAG," updateUIStateOfAudioSource, isResumed()："+isResumed());
        // When isResumed() is false only the field changes; onResume() calls this method again later.
        if(isResumed()){
            LogUtils.printDebugLog(TAG,"当前音源为："+audioSource);
            // Only the active source's toggle is disabled, so pressing it again does nothing. For
            // example, audioSource 1 disables bluetoothToggle and enables the other two.
            if(audioSource == 0){
                localMusicToggle.setEnabled(false);
                bluetoothToggle.setEnabled(true);
                auxToggle.setEnabled(true);
            }else if(audioSource==1){
                localMusicToggle.setEnabled(true);
                bluetoothToggle.setEnabled(false);
                auxToggle.setEnabled(true);
            }else if(audioSource==2){
                localMusicToggle.setEnabled(true);
                bluetoothToggle.setEnabled(true);
                auxToggle.setEnabled(false);
            }else{
                localMusicToggle.setEnabled(false);
                bluetoothToggle.setEnabled(false);
                auxToggle.setEnabled(false);
            }

        }
    }
    private void highlightSelected(
            int settingItemId) {
        // Does nothing unless isAdded() is true. Only then is selectedId kept for onResume() to restore.
        if (isAdded()) {
            selectedId = settingItemId;
            View contentView = getView();
            View itemView = null;
            // Walks all ids in settingIds, so at most one item ends up selected; an id outside the
            // list clears every item.
            for (int id : settingIds) {
                itemView = contentView.findViewById(id);
                if (settingItemId == id) {
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);
                }
            }
        }
    }


    @Override
    public void onClick(
            View view) {
        // Each menu item runs its action and then marks itself selected. Any other id is handled
        // as a source toggle.
        int viewId = view.getId();
        if (viewId == R.id.system_setting) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
            highlightSelected(viewId);
        } else if (viewId == R.id.network_setting) {
            // The replacement is added to the back stack, so Back restores what content_panel
            // showed before.
            getFragmentManager().beginTransaction().replace(R.id.content_panel, new NetworkSettingFragment(), "network_setting_tag").addToBackStack(null).commit();
            highlightSelected(viewId);
        } else if (viewId == R.id.display_setting) {
            Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
            startActivity(intent);
            highlightSelected(viewId);
        } else if (viewId == R.id.peripheral_setting) {
            ToastUtils.showToast(R.string.no_peripheral_settings_app_installed_tip);
            highlightSelected(viewId);
        } else if (viewId == R.id.voice_assistant) {
            toggleVoiceAssistant();
            highlightSelected(viewId);
        } else if (viewId == R.id.screen_saver_settings) {
            Intent intent = new Intent(getActivity(), ScreenSaverSettingActivity.class);
            startActivity(intent);
            highlightSelected(viewId);
        } else if (viewId == R.id.voice_help) {
            getFragmentManager().beginTransaction().replace(R.id.content_panel, new VoiceHelpFragment(), "network_setting_tag").addToBackStack(null).commit();
            highlightSelected(viewId);
        } else if (viewId == R.id.related_introduction) {
            Intent intent = new Intent(getActivity(), BusinessPromotionActivity.class);
            startActivity(intent);
            highlightSelected(viewId);
        } else {
            //音源切换按钮：选中音源切换面板，取消其他设置项的选中状态
            highlightSelected(R.id.audio_source_switch_panel);
            LogUtils.printDebugLog("开始音源切换");
            if(viewId==R.id.bluetooth_audio_source_toggle){
                LogUtils.printDebugLog(" bluetoothAudioSourceToggleBn: "+view.isEnabled());
                // updateAudioSourceUi disables the toggle of the current source, so this return
                // stops a repeated press from starting line-in again.
                if(!view.isEnabled()){
                    return;
                }
                // Starts line-in, then records source 1 locally. If the manager also notifies its
                // observers, update() rereads getLineInState() and that value replaces this one.
                LineInManager.getInstance().startLineIn();
                setAudioSource(1);
            }else if(viewId==R.id.local_music_audio_source_toggle){
                LogUtils.printDebugLog(" localMusicAudioSourceToggleBn: "+view.isEnabled());
                if(!view.isEnabled()){
                    return;
                }
                // Local music is chosen by stopping line-in rather than by starting anything.
                LineInManager.getInstance().stop();
                setAudioSource(0);
            }else if(viewId==R.id.aux_audio_source_toggle){
                LogUtils.printDebugLog(" auxAudioSourceToggleBn: "+view.isEnabled());
                if(!view.isEnabled()){
                    return;
                }
                LineInManager.getInstance().startAltLineIn();
                setAudioSource(2);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies what setAudioSource and highlightSelected stored while the views could not be
        // changed, in that order.
        updateAudioSourceUi();
        highlightSelected(selectedId);
    }

    @Override
    public void update(
            Observable observable, Object obj) {
        LogUtils.printDebugLog(TAG, " 当前音源："+ LineInManager.getInstance().getLineInState());
        // Any LineInManager notification triggers a reread. A voice assistant notification
        // triggers one only when its StateHolder reports not enabled, and other payloads are
        // ignored.
        if (observable instanceof VoiceAssistantController && obj instanceof VoiceAssistantController.StateHolder) {
            VoiceAssistantController.StateHolder holder = (VoiceAssistantController.StateHolder) obj;
            if (!holder.isEnabled()) {
                setAudioSource(LineInManager.getInstance().getLineInState());
            }
        } else if (observable instanceof LineInManager) {
            setAudioSource(LineInManager.getInstance().getLineInState());
        }
    }

    public static interface SettingListener {
    }

}
