/*
 * Runs the local music player screen. It mirrors a LocalPlayerProfile snapshot into a spinning
 * disk, tone arm, title, album art, lyric list and controls, and turns taps into calls on the
 * shared LocalPlayerClient. onAttach registers on EventBus and fetches the client and a first
 * profile. Each ProfileHolder event replaces the profile and redraws the screen through refreshUi,
 * which scrolls to the title and lyrics only when the profile changed. The chosen storage source
 * is stored in the "local_music" preferences under "music_source_key" and read back when the
 * source popup opens or playback starts with no status.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.AppUtils;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.Utility.PreferenceHelper;
import com.lorvatec.www.backgroundmusic6.adapter.LyricAdapter;
import com.lorvatec.www.backgroundmusic6.bean.LocalPlayerProfile;
import com.lorvatec.www.backgroundmusic6.bean.Lyric;
import com.lorvatec.www.backgroundmusic6.holder.ProfileHolder;
import com.lorvatec.www.backgroundmusic6.listener.MusicSourceListener;
import com.lorvatec.www.backgroundmusic6.popup.LocalDirectoryPopup;
import com.lorvatec.www.backgroundmusic6.layoutmanager.PickerLayoutManager;
import com.lorvatec.www.backgroundmusic6.other.LocalPlayerClient;
import com.lorvatec.www.backgroundmusic6.player.PlayerStatus;
import com.lorvatec.www.backgroundmusic6.player.StorageType;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalMusicFragment extends Fragment implements View.OnClickListener, MusicSourceListener {
    private PreferenceHelper preferences;
    private LocalPlayerClient playController;
    private LocalPlayerProfile playerProfile;
    /**
     * True between startRotation and stopRotation. It keeps repeated status updates from
     * restarting the disk loop or swinging the arm again.
     */
    private boolean diskRotating;
    private TextView rootDirectorySelect;
    private ImageView playModeButton;
    private ToggleButton playPauseButton;
    private SwitchCompat autoPlaySwitch;
    private TextView songNameView;
    private RecyclerView lyricsView;
    private ImageView albumArt;

    // Spins the disk from the given angle (-1 keeps the current one) to a full turn, then starts over
    private void rotateDisk(float progress) {
        if (!isAdded()) {
            return;
        }
        View rootView = getView();
        View disk = rootView.findViewById(R.id.disk_panel);
        // The -1 case reads the angle where a cancelled animation stopped, so the disk resumes
        // from that angle instead of jumping back.
        if (progress == -1) {
            progress = disk.getRotation();
        }
        // Duration scales with the remaining angle, so the speed stays at one turn per 7000 ms.
        // For example, starting at 90 degrees gives 7000 - 90/360*7000 = 5250 ms.
        int duration = (int) (7000.0f - 1.0f * progress / 360.0f * 7000.0f);
        disk.setRotation(progress);
        disk.animate()
                .rotation(360.0f)
                .setDuration(duration)
                .setInterpolator(new LinearInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The end action runs only when a turn completes. It restarts from 0 for a
                        // full 7000 ms turn and loops until cancelDiskAnimation cancels it,
                        // because a cancelled animation does not run its end action.
                        rotateDisk(0);
                    }
                })
                .start();
    }

    private void showLyrics(List<Lyric> lyrics) {
        if (isAdded()) {
            // The error tip and the lyric list are shown one at a time; showLyricError does the
            // reverse of these two lines.
            getView().findViewById(R.id.load_lyric_error_tip).setVisibility(View.GONE);
            lyricsView.setVisibility(View.VISIBLE);
            RecyclerView.Adapter adapter = lyricsView.getAdapter();
            // The first call creates the picker layout manager and the adapter. Later calls only
            // swap the lyrics in the existing adapter.
            if (adapter == null) {
                PickerLayoutManager pickerLayoutManager = new PickerLayoutManager(getActivity(), lyricsView, LinearLayout.VERTICAL, false, 5, 0.55f, true, false);
                lyricsView.setLayoutManager(pickerLayoutManager);
                lyricsView.setAdapter(new LyricAdapter(lyrics));
            } else {
                ((LyricAdapter) adapter).setLyrics(lyrics);
            }
        }
    }

    /**
     * refreshProgress scrolls only through an existing lyric adapter. On a first refresh, before
     * showTitleAndLyrics has created one, it returns without scrolling.
     */
    private void refreshUi(boolean scrollLyric) {
        if (isAdded() && playerProfile != null) {
            handleSourceChanged(playerProfile.getMusicSource());
            updatePlayModeIcon(playerProfile.getPlayMode());
            autoPlaySwitch.setChecked(playerProfile.isBootPlay());
            refreshProgress();
            updateControls();
            if (scrollLyric) {
                showTitleAndLyrics();
            }
        }
    }

    private void interruptPlayback() {
    }

    private StorageType getMusicSource() {
        int code = preferences.getInt("music_source_key");
        // Any stored code that matches none of the three types falls back to SDCARD.
        return code == StorageType.SDCARD.getCode() ? StorageType.SDCARD : code == StorageType.EXTSD.getCode() ?
                StorageType.EXTSD : code == StorageType.USB_DISK.getCode() ? StorageType.USB_DISK : StorageType.SDCARD;
    }

    private void updateControls() {
        if (!isAdded() || playController == null || playerProfile == null) {
            return;
        }
        PlayerStatus playerStatus = playerProfile.getPlayerStatus();
        if (playerStatus != null) {
            // PLAY starts the disk but leaves the toggle alone, and PLAYING also checks the
            // toggle. PAUSE unchecks it and stops the disk. STOP stops the disk without touching
            // the toggle.
            if (playerStatus == PlayerStatus.PLAY) {
                onPlaying();
            }
            if (playerStatus == PlayerStatus.PLAYING) {
                playPauseButton.setChecked(true);
                startRotation();
            }else if (playerStatus == PlayerStatus.PAUSE){
                playPauseButton.setChecked(false);
                stopRotation();
            }
            if (playerStatus == PlayerStatus.STOP) {
                onStopped();
            }
        }
    }

    private void onPlaying() {
        startRotation();
    }

    private void showTitleAndLyrics() {
        if (!isAdded() || playController == null || playerProfile == null) {
            return;
        }
        String title = playerProfile.getTitle();
        if (title != null) {
            SpannableString ss = new SpannableString(title);
            // Text after the line break is shown at half size
            int lineBreak = title.indexOf("\n");
            // For "Song\nSinger", indexOf gives 4 and the span covers 4 to 11, so the newline and
            // "Singer" are drawn at half size.
            if (lineBreak >= 0) {
                ss.setSpan(new RelativeSizeSpan(0.5f), lineBreak, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            songNameView.setText(ss);
        }
        // Album art is updated even when the title is null.
        albumArt.setImageURI(playerProfile.getAlbumCoverUri());
        List<Lyric> lyrics = playerProfile.getLyrics();
        // A null or empty lyric list shows the not-found tip instead of the list.
        if (lyrics == null || lyrics.size() == 0) {
            showLyricError(R.string.load_lyric_not_found_tip);
        } else {
            showLyrics(lyrics);
        }
    }

    private void onStopped() {
        stopRotation();
    }

    private void startRotation() {
        if (!diskRotating) {
            rotateDisk(-1);
            moveArmOn();
            // The flag is set only after both animations start, so a second call while the disk is
            // spinning does nothing.
            diskRotating = true;
        }
    }

    private void stopRotation() {
        if (diskRotating) {
            cancelDiskAnimation();
            moveArmOff();
            diskRotating = false;
        }
    }

    private void moveArmOn() {
        if (isAdded()) {
            View rootView = getView();
            // Swings the arm 16 degrees about its top centre over 500 ms. fillAfter keeps the arm
            // drawn at the end angle, and moveArmOff plays the reverse from 16 back to 0.
            RotateAnimation ra = new RotateAnimation(0, 16, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
            ra.setDuration(500);
            ra.setInterpolator(new LinearInterpolator());
            ra.setFillAfter(true);
            rootView.findViewById(R.id.singing_arm).startAnimation(ra);
        }
    }

    private void cancelDiskAnimation() {
        if (isAdded()) {
            View rootView = getView();
            // Cancelling leaves the disk at its current rotation, which rotateDisk(-1) later
            // resumes from.
            rootView.findViewById(R.id.disk_panel).animate().cancel();
        }
    }

    private void moveArmOff() {
        if (isAdded()) {
            View rootView = getView();
            RotateAnimation ra = new RotateAnimation(16, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
            ra.setDuration(500);
            ra.setInterpolator(new LinearInterpolator());
            ra.setFillAfter(true);
            rootView.findViewById(R.id.singing_arm).startAnimation(ra);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.local_music_layout, container, false);
        albumArt = (ImageView) rootView.findViewById(R.id.album_art);
        songNameView = (TextView) rootView.findViewById(R.id.song_name_and_singer_name);
        lyricsView = (RecyclerView) rootView.findViewById(R.id.lyrics);
        rootDirectorySelect = (TextView) rootView.findViewById(R.id.play_root_directory_select);
        rootDirectorySelect.setOnClickListener(this);
        playModeButton = (ImageView) rootView.findViewById(R.id.play_mode);
        playPauseButton = (ToggleButton) rootView.findViewById(R.id.play_pause);
        View disk = rootView.findViewById(R.id.disk_panel);
        disk.setOnClickListener(this);
        playModeButton.setOnClickListener(this);
        rootView.findViewById(R.id.previous).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        rootView.findViewById(R.id.next).setOnClickListener(this);
        autoPlaySwitch = (SwitchCompat) rootView.findViewById(R.id.auto_play_switch);
        autoPlaySwitch.setOnClickListener(this);
        // Starts from the client's boot-play flag, or false without a client. refreshUi later sets
        // it again from the profile.
        boolean autoPlay = playController == null ? false : playController.isBootPlay();
        autoPlaySwitch.setChecked(autoPlay);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.printDebugLog("LocalMusicFragment", ":onAttach");
        // EventBus throws if a subscriber registers twice, so registration is skipped when the
        // fragment is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        preferences = new PreferenceHelper("local_music");
        playController = LocalPlayerClient.getInstance();
        // The profile is built from the client that was just fetched. Until the first
        // ProfileHolder event arrives, this snapshot drives the screen.
        playerProfile = playController.buildProfile();
        LogUtils.printDebugLog("LocalMusicFragment", "请求获得playerProfile:" + playerProfile);
    }

    private void openMusicSourceDialog(StorageType entryType) {
        LogUtils.printDebugLog("LocalMusicFragment", "openSelectMusicSource: " + entryType.toString());
        if (!isAdded()) {
            return;
        }
        // The popup is anchored on the activity's content view and reports the choice back through
        // onSourceSelected.
        LocalDirectoryPopup.create(entryType, LocalMusicFragment.this).show(getContext(), getActivity()
                .findViewById(android.R.id.content));
    }

    private void saveMusicSource(StorageType newSource) {
        if (playController == null || newSource == null) {
            return;
        }
        // The client gets the new source first. It is then stored so that getMusicSource returns
        // it next time.
        playController.setMusicSource(newSource);
        preferences.putInt("music_source_key", newSource.getCode());
    }

    private void updatePlayModeIcon(int mode) {
        if (!isAdded()) {
            return;
        }
        // Mode 0 is loop, 1 is single and 2 is random. Any other value leaves the icon unchanged.
        if (mode == 1) {
            playModeButton.setImageResource(R.mipmap.single_icon);
        } else if (mode == 2) {
            playModeButton.setImageResource(R.mipmap.random_icon);
        } else if (mode == 0) {
            playModeButton.setImageResource(R.mipmap.loop_icon);
        }
    }

    @Override
    public void onSourceSelected(StorageType newSource) {
        LogUtils.printDebugLog("LocalMusicFragment", "onSelectedMusicSource: " + newSource.toString() + " playController: " + playController + " playerProfile: " + playerProfile);
        saveMusicSource(newSource);
        // The back stack is popped only when a fragment with this tag is present.
        if (getFragmentManager().findFragmentByTag("music_source_fragment_tag") != null) {
            getFragmentManager().popBackStack();
        }
    }

    public void refreshProgress() {
        if (!isAdded() || playController == null || playerProfile == null) {
            return;
        }
        // The progress is cast to int and mapped to a lyric row by the adapter. A result of -1
        // means no row matched, and the list is not scrolled.
        long progress = playerProfile.getCurrentProgress();
        LyricAdapter adapter = (LyricAdapter) lyricsView.getAdapter();
        if (adapter == null) {
            return;
        }
        int position = adapter.findCurrentLyricIndex((int) progress);
        LogUtils.printDebugLog(" position: " + position);
        if (position != -1) {
            lyricsView.getLayoutManager().scrollToPosition(position);
        }
    }

    private void handleSourceChanged(StorageType newSource) {
        if (isVisible()) {
        }
    }

    private void showLyricError(int resourceId) {
        if (!isAdded()) {
            return;
        }
        TextView textView = (TextView) getView().findViewById(R.id.load_lyric_error_tip);
        textView.setVisibility(View.VISIBLE);
        textView.setText(resourceId);
        lyricsView.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onAttach, so a detached fragment receives no profile
        // events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        if (!isAdded()) {
            return;
        }
        LogUtils.printDebugLog("LocalMusicFragment", " playController: " + playController + " playerProfile: " + playerProfile);
        // Taps are ignored until both the client and a profile exist.
        if (playController == null || playerProfile == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.disk_panel:
                // Tapping the disk launches a separate app by package name instead of changing
                // playback.
                AppUtils.launchApp("com.dfzt.newmyplayer");
                break;
            case R.id.play_root_directory_select:
                openMusicSourceDialog(getMusicSource());
                break;
            case R.id.play_mode:
                // Cycles loop (0) -> single (1) -> random (2) -> loop
                int mode = playerProfile.getPlayMode();
                if (mode == 1) {
                    mode = 2;
                } else if (mode == 2) {
                    mode = 0;
                } else if (mode == 0) {
                    mode = 1;
                }
                // A mode outside 0 to 2 passes through unchanged.
                playController.setPlayMode(mode);
                updatePlayModeIcon(mode);
                break;
            case R.id.previous:
                interruptPlayback();
                playController.playPrevious();
                break;
            case R.id.play_pause:
                PlayerStatus status = playerProfile.getPlayerStatus();
                // A null status sends the stored source to the client before playing. Otherwise
                // PLAYING pauses, and any other status resumes playback.
                if (status == null) {
                    playController.setMusicSource(getMusicSource());
                    playController.play();
                } else {
                    if (status == PlayerStatus.PLAYING) {
                        playController.pause();
                    } else {
                        interruptPlayback();
                        playController.play();
                    }
                }
                break;
            case R.id.next:
                interruptPlayback();
                playController.playNext();
                break;
            case R.id.auto_play_switch:
                // The switch has already toggled when the click arrives, so isChecked gives the
                // new value.
                playController.setBootPlay(autoPlaySwitch.isChecked());
                break;
        }
    }

    /**
     * Events are delivered on the main thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProfileHolder profile) {
        LocalPlayerProfile newProfile = profile.getProfile();
        LocalPlayerProfile oldProfile = playerProfile;
        playerProfile = newProfile;
        // Scrolls to the title and lyrics only when there was no previous profile or the new one
        // is not equal to it. Otherwise only progress, icons and controls are refreshed.
        refreshUi(oldProfile == null || !oldProfile.equals(playerProfile));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws everything, including the title and lyrics, from the latest profile when the
        // screen returns.
        refreshUi(true);
    }
}
