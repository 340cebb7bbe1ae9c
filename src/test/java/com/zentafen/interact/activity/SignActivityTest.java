/*
 * Checks the daily bonus. The Me tab's bonus button opens the sign screen with seven days, and
 * today's day is not yet selected. The draw marks it and raises the member's free minutes to 1,
 * both on the server and on the Me tab.
 */
package com.zentafen.interact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lorvator.seniors.CallServerTest;
import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J27: the Me tab's bonus button opens the daily bonus; today's draw adds free minutes. */
public class SignActivityTest extends CallServerTest {

    @Test
    public void drawAddsTodaysMinutes() {
        String me = member("Nora", WOMAN);
        MainActivity main = mainScreen("Nora");
        ((TabLayout) main.findViewById(R.id.activity_main_tab_view)).getTabAt(4).select();
        // The test waits for the bonus button to exist before tapping it.
        waitFor("the Me tab", () -> main.findViewById(R.id.me_header_item_vip_become_ib) != null);
        // Earlier started activities are cleared, so the one followed next is the one the tap
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapWhenShown(main, R.id.me_header_item_vip_become_ib);
        SignActivity sign = follow(SignActivity.class);
        ViewGroup days = sign.findViewById(R.id.activity_sign_days_view);
        assertEquals(7, days.getChildCount());
        // Day 0 is today and must start unselected, so the selection below can come only from the
        // draw.
        assertFalse(days.getChildAt(0).isSelected());

        tapWhenShown(sign, R.id.activity_sign_draw_bt);
        waitFor("today signed", () -> days.getChildAt(0).isSelected());
        // The draw adds one free minute on the server.
        assertEquals(1, balance(me).get("minutes").getAsInt());
        TextView minutes = main.findViewById(R.id.me_header_item_free_minutes_tv);
        // The Me tab picks up the new minute without being reopened.
        waitFor("the minutes on the Me tab", () -> "1".contentEquals(minutes.getText()));
    }
}
