/*
 * Checks the screen that lists installed apps in a grid and frames the focused one. The first test
 * installs a package with no launcher entry, expects only launchable apps in a six-column grid,
 * and follows a click on one label to the package of the activity it starts. The second pads the
 * content down as a status bar would and checks that the focus frame, once moved, sits 10 px above
 * and left of the focused tile.
 */
package com.lorvatec.www.backgroundmusic6.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(HostedTestRunner.class)
public class MoreApplicationActivityTest {

    @Test
    public void gridListsLaunchableAppsAndLaunchesTheClickedOne() {
        Application app = RuntimeEnvironment.getApplication();
        // A PackageInfo with no activities has no launcher entry, so the grid must leave it out.
        PackageInfo notLaunchable = new PackageInfo();
        notLaunchable.packageName = "com.example.service";
        notLaunchable.applicationInfo = new ApplicationInfo();
        notLaunchable.applicationInfo.packageName = "com.example.service";
        shadowOf(app.getPackageManager()).installPackage(notLaunchable);
        MoreApplicationActivity activity = Robolectric.setupActivity(MoreApplicationActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = activity.findViewById(R.id.application_list);
        assertEquals(6, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The five apps Hosts installs; neither this app nor the one without a launcher entry.
        assertEquals(5, grid.getAdapter().getItemCount());
        // Only children already laid out are visited; the tile whose label matches is clicked, and
        // the started intent's package shows which app it launched.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.label);
            if ("在线电台".equals(label.getText().toString())) {
                grid.getChildAt(i).performClick();
            }
        }
        assertEquals("com.dfzt.estradio",
                shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void focusFrameSurroundsTheFocusedAppBelowAStatusBar() {
        MoreApplicationActivity activity = Robolectric.setupActivity(MoreApplicationActivity.class);
        // the window's insets put the content below a 24 px status bar
        activity.findViewById(android.R.id.content).setPadding(0, 24, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View app = ((RecyclerView) activity.findViewById(R.id.application_list)).getChildAt(0);
        app.requestFocusFromTouch();
        // Idles 300 ms so the frame can finish moving to the focused tile before positions are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        int[] appAt = new int[2];
        int[] frameAt = new int[2];
        app.getLocationInWindow(appAt);
        activity.findViewById(R.id.focus_view).getLocationInWindow(frameAt);
        // Both positions are in window coordinates, so the 24 px padding moves tile and frame
        // alike and the frame must sit exactly 10 px up and left; a tile at (30, 34) needs the
        // frame at (20, 24).
        assertArrayEquals(new int[] {appAt[0] - 10, appAt[1] - 10}, frameAt);
    }
}
