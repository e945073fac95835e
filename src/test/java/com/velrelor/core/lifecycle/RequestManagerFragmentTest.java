/*
 * Checks that a RequestManagerFragment forwards start, stop and destroy to the
 * ActivityFragmentLifecycle it was built with. It also checks that fragments added to one
 * FragmentManager all register with a single root RequestManagerFragment, which FragmentRetriever
 * keeps under the class's full name as its tag.
 */
package com.velrelor.core.lifecycle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(HostedTestRunner.class)
public class RequestManagerFragmentTest {

    @Test
    public void passesStartStopAndDestroyToItsLifecycleAndRegistersWithTheOneRootFragment() {
        StringBuilder events = new StringBuilder();
        // Overrides only the three callbacks, appending each event to the string.
        RequestManagerFragment child = new RequestManagerFragment(new ActivityFragmentLifecycle() {
            void onStart() { events.append("start "); }

            void onStop() { events.append("stop "); }

            void onDestroy() { events.append("destroy"); }
        });
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        // Added after setup(), so the activity is already started and the child gets its start at
        // once.
        manager.beginTransaction().add(child, "child").add(new RequestManagerFragment(), "other").commit();
        shadowOf(Looper.getMainLooper()).idle();

        // both fragments registered with one root, which FragmentRetriever added once
        RequestManagerFragment root = FragmentRetriever.getInstance().getFragment(manager);
        assertSame(root, manager.findFragmentByTag("com.velrelor.core.lifecycle.RequestManagerFragment"));
        assertNotSame(child, root);
        // Child, other and root: the root counts once, though two fragments registered with it.
        assertEquals(3, manager.getFragments().size());
        assertEquals("start ", events.toString());
        // Pausing adds nothing to the string; stop and destroy reach the lifecycle, in that order.
        controller.pause().stop().destroy();
        assertEquals("start stop destroy", events.toString());
    }
}
