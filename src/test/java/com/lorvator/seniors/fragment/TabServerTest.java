/*
 * Shared steps for tab tests driven by Robolectric. Services the app starts are run by hand. Taps
 * wait out the app's double-tap guard and then draw frames, and tabs are selected on the main
 * TabLayout. Fragments are looked up among the activity's top-level fragments.
 */
package com.lorvator.seniors.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.lorvator.seniors.R;
import com.lorvator.seniors.ServerTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Helpers of the Card, Search and Contacts tab tests: members made and played through the server,
 * the location gate opened, the services the app starts run, and frames drawn so that view
 * animations and drags advance.
 */
public abstract class TabServerTest extends ServerTest {
    /** Runs the services the app has started, as the system would. */
    protected static void runServices() {
        Intent intent;
        // The loop drains the queue of started services, and services started while one runs are
        // taken in later rounds, until none are left.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Each service is built and given one start command, with flags 0 and start id 1.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // A started component whose class cannot be loaded fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /** A tap as the user gives it: after the app's one-second double-tap guard, then the frames of its animation. */
    protected static void tap(Activity activity, View view) {
        try {
            // 1100 ms clears the one-second guard with 100 ms to spare; the wait is real time.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        frames(activity, 600);
    }

    /** Selects a tab of the main screen (0 cards, 1 search, 2 contacts); selecting the shown one again refreshes it. */
    protected static void selectTab(Activity main, int position) {
        TabLayout tabs = main.findViewById(R.id.activity_main_tab_view);
        tabs.getTabAt(position).select();
        // Frames are drawn so the newly selected tab's page is attached before it is read.
        frames(main, 100);
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Only the activity's own fragments are searched, not child fragments, and the first one
        // of the type is returned.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
