/*
 * Drives MainActivity's audio settings page under Robolectric and checks the page in both
 * directions. Touches and clicks on its sliders and style buttons must write the matching
 * AudioHardware.parameters entries or set the music stream volume. Setters called on
 * VolumeController must move the widgets back. Every test starts from openAudioPage, which clears
 * the controller singleton, starts the activity, moves the pager to item 1 and drains the main
 * looper, so the page's opening levels are already in place. After that, drag and the click calls
 * change the page, and param, bar and selectedStyle read the results.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvatec.www.backgroundmusic6.AudioHardware;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.VolumeController;
import com.lorvatec.www.backgroundmusic6.activity.MainActivity;
import com.lorvatec.www.backgroundmusic6.view.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

@RunWith(com.lorvatec.www.backgroundmusic6.HostedTestRunner.class)
public class AudioSettingFragmentTest {
    /**
     * Style button ids in display order. selectedStyle reports a position in this array plus one,
     * so style 1 is index 0.
     */
    private static final int[] STYLES = {R.id.sound_effect_style_1, R.id.sound_effect_style_2,
            R.id.sound_effect_style_3, R.id.sound_effect_style_4};

    private MainActivity activity;
    /**
     * Used only to read the music stream's current and maximum volume.
     */
    private AudioManager audioManager;

    /** Starts the app with a fresh VolumeController (it outlives each test's Application) and swipes to the audio page. */
    @Before
    public void openAudioPage() throws Exception {
        // The private static field is looked up by name, so renaming it in VolumeController makes
        // every test here fail at setup. Setting it to null makes the next getInstance build a new
        // controller.
        Field instance = VolumeController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        audioManager = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // setupActivity runs create, start and resume. The pager then moves to item 1, and the
        // idle runs the posted work, so the sliders have heights and opening values before any
        // test reads them.
        activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) activity.findViewById(R.id.pages)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VerticalSeekBar bar(int id) {
        return activity.findViewById(id);
    }

    private String param(String key) {
        return AudioHardware.parameters.get(key);
    }

    /** Touches the slider at height fraction y (0 top, 1 bottom) and moves there; lifts the finger if release. */
    private void drag(VerticalSeekBar bar, float y, boolean release) {
        // All events share one timestamp and x stays at 10. Only y changes: y times the bar's
        // height, so 0.5 on a 400-pixel bar gives 200.
        long t = SystemClock.uptimeMillis();
        // Without ACTION_UP the finger stays down, which lets a test show that nothing is stored
        // until the release.
        int[] actions = release ? new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP} : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE};
        for (int action : actions) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y * bar.getHeight(), 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns 1 to 4 for the lit style button, or 0 if none is lit. The assert inside fails the
     * test if a second button is also lit.
     */
    private int selectedStyle() {
        int selected = 0;
        for (int i = 0; i < STYLES.length; i++) {
            if (activity.findViewById(STYLES[i]).isSelected()) {
                assertEquals("one style lit", 0, selected);
                selected = i + 1;
            }
        }
        return selected;
    }

    @Test
    public void userMovesSlidersTogglesMicAndPicksStyles() {
        VerticalSeekBar amplifier1 = bar(R.id.amplifier_1_volume);
        // A zero height would put every drag at the top, so the layout must have run.
        assertTrue(amplifier1.getHeight() > 0);
        // The opening level is 28, the maximum of 30 less 2. A held drag to the top leaves it at
        // 28, and only the release stores 30.
        drag(amplifier1, 0, false);
        assertEquals("nothing is written while dragging", "28", param("amplifier1_volume"));
        drag(amplifier1, 0, true);
        assertEquals("30", param("amplifier1_volume"));
        assertEquals(30, amplifier1.getProgress());
        drag(amplifier1, 0.5f, true);
        // The thumb's horizontal centre, plus left padding and less the thumb offset, is compared
        // with half the bar's height. So on this vertical bar, the thumb's x bounds measure its
        // place along the height, within 2 pixels.
        Rect thumb = amplifier1.getThumb().getBounds();
        assertEquals("thumb at mid-height", amplifier1.getHeight() / 2f,
                thumb.centerX() + amplifier1.getPaddingLeft() - amplifier1.getThumbOffset(), 2f);

        // The top of the system slider sets the music stream to its maximum, and the bottom of
        // bass stores 0.
        drag(bar(R.id.system_volume), 0, true);
        int maxMusic = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(maxMusic, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(bar(R.id.bass), 1, true);
        assertEquals("0", param("bass_level"));

        // The page opens in AV mode with the mic sliders disabled, so the drag leaves mic1 at its
        // opening 15.
        drag(bar(R.id.mic_1_volume), 0, true);
        assertEquals("mic sliders are off in AV mode", "15", param("mic1_volume"));

        // The toggle switches to mic mode. The mode becomes 7, which is style 3 plus the mic
        // offset of 4. The mic and echo sliders are enabled, and style names 2 and 3 change to the
        // mic texts.
        activity.findViewById(R.id.mic_av_toggle_switch).performClick();
        assertEquals("7", param("sound_effect_mode"));
        assertTrue(bar(R.id.mic_1_volume).isEnabled());
        assertTrue(bar(R.id.echo_delay_time).isEnabled());
        assertEquals(activity.getString(R.string.sound_effect_mic_ktv_style),
                ((TextView) activity.findViewById(R.id.sound_effect_style_2_name)).getText().toString());
        assertEquals(activity.getString(R.string.sound_effect_mic_stage_style),
                ((TextView) activity.findViewById(R.id.sound_effect_style_3_name)).getText().toString());
        assertEquals(3, selectedStyle());

        // In mic mode the mic sliders store 30 at the top and 0 at the bottom. The echo delay's
        // top end stores 15, not 30.
        drag(bar(R.id.mic_1_volume), 0, true);
        drag(bar(R.id.mic_2_volume), 1, true);
        assertEquals("30", param("mic1_volume"));
        assertEquals("0", param("mic2_volume"));
        assertEquals(30, bar(R.id.mic_1_volume).getProgress());
        assertEquals(0, bar(R.id.mic_2_volume).getProgress());
        drag(bar(R.id.accompany_volume), 0, true);
        assertEquals("30", param("accompany_volume"));
        drag(bar(R.id.echo_delay_time), 0, true);
        assertEquals("15", param("echo_delay_time"));

        // Style 1 in mic mode writes 1 + 4 = 5.
        activity.findViewById(R.id.sound_effect_style_1).performClick();
        assertEquals("5", param("sound_effect_mode"));
        assertEquals(1, selectedStyle());

        // With the style switch off, all four style buttons are disabled. Turning it on again
        // enables them; only style 4 is checked.
        activity.findViewById(R.id.style_toggle_switch).performClick();
        for (int style : STYLES) {
            assertFalse(activity.findViewById(style).isEnabled());
        }
        activity.findViewById(R.id.style_toggle_switch).performClick();
        assertTrue(activity.findViewById(R.id.sound_effect_style_4).isEnabled());

        // Back in AV mode the page writes 2 and lights style 2, not the style 1 picked in mic
        // mode.
        activity.findViewById(R.id.mic_av_toggle_switch).performClick();
        assertEquals("2", param("sound_effect_mode"));
        assertFalse(bar(R.id.mic_1_volume).isEnabled());
        assertEquals(activity.getString(R.string.sound_effect_music_style),
                ((TextView) activity.findViewById(R.id.sound_effect_style_2_name)).getText().toString());
        assertEquals(2, selectedStyle());
    }

    @Test
    public void longPressOnStyle4LaunchesTheSoundApp() {
        // The long press looks for a launcher activity of this package. The shadow package manager
        // is given the package, its main activity and a MAIN/LAUNCHER filter, so that lookup can
        // find it.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.dfzt.sound";
        packages.installPackage(info);
        ComponentName main = new ComponentName("com.dfzt.sound", "com.dfzt.sound.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addActivityIfNotPresent(main);
        packages.addIntentFilterForActivity(main, launcher);

        activity.findViewById(R.id.sound_effect_style_4).performLongClick();

        // The next started activity must target exactly that main component.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(main, started.getComponent());
    }

    @Test
    public void openingThePageResetsTheLevels() {
        // Amplifier 1, amplifier 2 and accompany open at max minus 2, so 28 on a scale of 30. The
        // stored parameter and the bar's progress must agree.
        int[] nearMax = {R.id.amplifier_1_volume, R.id.amplifier_2_volume, R.id.accompany_volume};
        String[] nearMaxKeys = {"amplifier1_volume", "amplifier2_volume", "accompany_volume"};
        for (int i = 0; i < nearMax.length; i++) {
            assertEquals(bar(nearMax[i]).getMax() - 2, Integer.parseInt(param(nearMaxKeys[i])));
            assertEquals(bar(nearMax[i]).getMax() - 2, bar(nearMax[i]).getProgress());
        }
        // The tone, mic and echo sliders open at max / 2, with integer division.
        int[] half = {R.id.bass, R.id.treble, R.id.mic_1_volume, R.id.mic_2_volume, R.id.echo_delay_time};
        String[] halfKeys = {"bass_level", "treble_level", "mic1_volume", "mic2_volume", "echo_delay_time"};
        for (int i = 0; i < half.length; i++) {
            assertEquals(bar(half[i]).getMax() / 2, Integer.parseInt(param(halfKeys[i])));
            assertEquals(bar(half[i]).getMax() / 2, bar(half[i]).getProgress());
        }
        // On opening, the music stream is set to 2, and the system slider's range matches the
        // stream's maximum.
        assertEquals(2, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, bar(R.id.system_volume).getProgress());
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                bar(R.id.system_volume).getMax());
        assertEquals("AV mode: music style 2", "2", param("sound_effect_mode"));
        assertEquals(2, selectedStyle());
    }

    @Test
    public void styleClicksWriteModeNOrNPlus4AndTheHighlightFollows() {
        // On the first pass offset is 0, for AV mode with modes 1 to 4. After the toggle, the
        // second pass uses 4, for mic mode with modes 5 to 8. The last toggle returns the page to
        // AV mode.
        for (int offset = 0; offset <= 4; offset += 4) {
            for (int n = 1; n <= 4; n++) {
                activity.findViewById(STYLES[n - 1]).performClick();
                assertEquals(String.valueOf(n + offset), param("sound_effect_mode"));
                assertEquals(n, selectedStyle());
            }
            activity.findViewById(R.id.mic_av_toggle_switch).performClick();
        }
    }

    @Test
    public void changesFromElsewhereMoveTheSlidersAndTheHighlight() {
        // Changes made through the shared controller must reach the bars without any touch. Mic1
        // is not set, so it keeps its opening 15.
        VolumeController controller = VolumeController.getInstance();
        controller.setTrebleLevel(3);
        controller.setSystemVolume(5, 0);
        controller.setMic2Volume(9);
        assertEquals(3, bar(R.id.treble).getProgress());
        assertEquals(5, bar(R.id.system_volume).getProgress());
        assertEquals(9, bar(R.id.mic_2_volume).getProgress());
        assertEquals(15, bar(R.id.mic_1_volume).getProgress());

        // Mode 8 is style 4 in mic mode. Mode 0 lies outside 1 to 8 and keeps the highlight. Mode
        // 6 lights style 2, because 6 - 4 = 2.
        controller.setMode(8);
        assertEquals(4, selectedStyle());
        controller.setMode(0);
        assertEquals("an unknown mode keeps the highlight", 4, selectedStyle());
        controller.setMode(6);
        assertEquals(2, selectedStyle());
    }
}
