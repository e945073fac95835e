/*
 * Starts the app's MainActivity in the hosted sandbox and checks the main screen's three pages
 * with their tab indicator. It also checks the loading dialog, which follows the boot-animation
 * system property over time.
 */
package com.lorvatec.www.backgroundmusic6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvatec.www.backgroundmusic6.activity.MainActivity;
import com.lorvatec.www.backgroundmusic6.base.MyApplication;
import com.lorvatec.www.backgroundmusic6.fragment.AudioSettingFragment;
import com.lorvatec.www.backgroundmusic6.fragment.ExtendPageFragment;
import com.lorvatec.www.backgroundmusic6.fragment.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

@RunWith(HostedTestRunner.class)
public class StartTest {

    @After
    public void clearProperty() {
        // Resets the property after each test, so the next test does not start with the
        // boot-animation state this one set.
        ShadowSystemProperties.override("init.svc.bootanim", "");
    }

    @Test
    public void mainScreenShowsThreePagesAndTheTabFollows() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the work the activity posted, such as fragment transactions and service binds,
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pages = activity.findViewById(R.id.pages);
        assertEquals(3, pages.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeFragment));
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AudioSettingFragment));
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ExtendPageFragment));
        assertTrue(((RadioButton) activity.findViewById(R.id.page_indicator_tab1)).isChecked());

        // Page index i checks tab i+1, so page 2 checks tab3 and page 1 checks tab2.
        pages.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) activity.findViewById(R.id.page_indicator_tab3)).isChecked());
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) activity.findViewById(R.id.page_indicator_tab2)).isChecked());
    }

    @Test
    public void loadingDialogStaysWhileTheBootAnimationRuns() {
        // Set before the activity starts, so the dialog appears while the boot animation still
        // reads as running.
        ShadowSystemProperties.override("init.svc.bootanim", "running");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("loading_dialog_tag"));
        TextView tip = activity.findViewById(R.id.tip);
        assertEquals(activity.getString(R.string.initialization_tip), tip.getText().toString());
        // Two seconds of posted work pass, and the dialog stays because the property still reads
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("loading_dialog_tag"));

        ShadowSystemProperties.override("init.svc.bootanim", "stopped");
        // Within two seconds of the property changing to stopped, the dialog is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading_dialog_tag"));
        // hidden before its add has run
        activity.showLoadingDialog("tip");
        activity.hideLoadingDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading_dialog_tag"));
    }
}
