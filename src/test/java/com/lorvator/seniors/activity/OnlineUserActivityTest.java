/*
 * Reaches OnlineUserActivity through its ARouter route and calls the listed member, who never
 * answers. The main looper is then advanced so the ring's timer fires without real waiting.
 * Afterwards the reports must be [1, 2], the last command to the callee must have cmdType 2, and
 * the call screen must show the say-hi dialog.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvator.seniors.CallServerTest;
import com.lorvator.seniors.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J43: the online members (its route), and calling one who does not answer: the ring times out. */
public class OnlineUserActivityTest extends CallServerTest {

    @Test
    public void callsAnOnlineMember() {
        bonus(member("Olive", WOMAN));
        String other = member("Paul", MAN);
        mainScreen("Olive");
        // Settings keeps its row to this screen hidden; its route is what the row would open.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ARouter.getInstance().build("/app/OnlineUserActivity").navigation();
        OnlineUserActivity online = follow(OnlineUserActivity.class);
        // item finds the listed member's row by name; the call button is looked up inside that
        // row.
        View paul = item(online.getWindow().getDecorView(), "Paul");
        tap(online, paul.findViewById(R.id.online_user_item_call_view));

        LocalCallActivity call = followCall(LocalCallActivity.class);
        waitFor("the invitation", () -> lastCommand(other) != null);
        // idleFor runs every main-looper task posted up to 31 seconds ahead, so a ring timer set
        // for up to that long fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("[1, 2]", reports().toString());
        assertEquals(2, lastCommand(other).get("cmdType").getAsInt());
        assertNotNull(call.getSupportFragmentManager().findFragmentByTag("sayHiCommunicationDialog"));
    }
}
