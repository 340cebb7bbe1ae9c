/*
 * Checks that NoDoubleClickListener passes on only the first of two clicks that come straight
 * after each other. Both performClick calls run with no pause between them, so the counter must
 * end at 1. The counter lives in a one-element array so that the anonymous listener can change it
 * while the variable itself stays effectively final.
 */
package com.zentafen.library.listener;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoDoubleClickListenerTest {

    @Test
    public void aSecondTapWithinTheDelayIsIgnored() {
        int[] accepted = {0};
        View button = new View(RuntimeEnvironment.getApplication());
        button.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                accepted[0]++;
            }
        });
        button.performClick();
        button.performClick();
        assertEquals(1, accepted[0]);
    }
}
