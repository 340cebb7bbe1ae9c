/*
 * Plays an incoming call to the member. invite() makes the callee and a caller who is given the
 * bonus, puts the callee on the main screen once the IM is connected, and gets an RTC channel from
 * the server as the caller. It joins the caller to that channel and sends a "senior:command"
 * message with cmdType 1, carrying the caller's user and the channel. The fields are filled by
 * invite and read by each test after it, so invite must run first. The tests cover an answer until
 * the caller leaves, a decline sent back to the caller, and a background case where a notification
 * opens the call and a rebuilt main screen does not ring again.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lorvator.seniors.CallServerTest;
import com.lorvator.seniors.R;
import com.zentafen.library.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import io.rong.imlib.RongIMClient;

/** J25: another member's call invitation opens the call screen, answered or declined. */
public class RemoteCallActivityTest extends CallServerTest {

    /**
     * Set by invite for the current test; a fresh test instance starts with them null.
     */
    private String me, caller;
    private JsonObject channel;

    @Test
    public void answeredUntilTheCallerLeaves() throws Exception {
        RemoteCallActivity call = invited("Gina", "Hank");
        tapWhenShown(call, R.id.activity_remote_call_answer_view);
        waitFor("the answered call", call.findViewById(R.id.activity_local_call_turn_group_view)::isShown);
        // The caller's own uid leaves the channel, as the caller hanging up would.
        rtc("rtc/leave", channel.get("channelId").getAsString(), channel.get("callerUid").getAsInt());
        waitFor("the call screen to close", call::isFinishing);
        assertEquals("[3, 9]", reports().toString());
        assertEquals(0, balance(caller).get("minutes").getAsInt());
    }

    @Test
    public void declined() throws Exception {
        RemoteCallActivity call = invited("Ivy", "Jack");
        tapWhenShown(call, R.id.activity_remote_call_decline_view);
        waitFor("the caller told", () -> lastCommand(caller) != null);
        JsonObject command = lastCommand(caller);
        assertEquals(2, command.get("cmdType").getAsInt());
        // The reply's content is a JSON string parsed again: its user must be the callee and its
        // item the same channel.
        JsonObject declined = json(command.get("content").getAsString()).getAsJsonObject();
        assertEquals(me, declined.getAsJsonObject("user").get("userId").getAsString());
        assertEquals(channel.get("channelId"), declined.getAsJsonObject("item").get("channelId"));
        assertEquals("[4]", reports().toString());
        waitFor("the call screen to close", call::isFinishing);
    }

    @Test
    public void inTheBackgroundTheInvitationIsANotification() throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 0, null);
        // The process list holds only this app, marked cached, so the app finds itself not in the
        // foreground when the invitation arrives.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        invite("Kim", "Lou");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Lou", shadowOf(notification).getContentTitle().toString());
        // Sending the PendingIntent acts as a tap on the notification.
        notification.contentIntent.send();
        MainActivity main = follow(MainActivity.class);
        // The main screen starts first, then the call screen it opens.
        RemoteCallActivity call = followCall(RemoteCallActivity.class);
        tapWhenShown(call, R.id.activity_remote_call_decline_view);
        waitFor("the call screen to close", call::isFinishing);
        destroyCallScreens();
        // the main screen built again (turned, or restored) does not ring a second time
        main.recreate();
        // idle runs everything the recreate posted before checking that nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(peekStarted());
    }

    /** The member is on the main screen when the caller, in the channel, sends its invitation. */
    private RemoteCallActivity invited(String myName, String callerName) throws Exception {
        invite(myName, callerName);
        return followCall(RemoteCallActivity.class);
    }

    private void invite(String myName, String callerName) throws Exception {
        me = member(myName, WOMAN);
        caller = member(callerName, MAN);
        bonus(caller);
        mainScreen(myName);
        // The invitation is sent only once the IM client is connected as the callee, so it arrives
        // live on the main screen.
        waitFor("the IM connection", () -> me.equals(RongIMClient.getInstance().getCurrentUserId()));
        // Clearing here makes followCall return the screen opened by the invitation, not one
        // started during sign-in.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        channel = post(caller, Constants.FIND_RTC_TOKEN_URL, "{\"answerUserId\":\"" + me + "\"}").getAsJsonObject();
        rtc("rtc/join", channel.get("channelId").getAsString(), channel.get("callerUid").getAsInt());
        JsonObject info = new JsonObject();
        info.add("user", json("{\"userId\":\"" + caller + "\",\"nickName\":\"" + callerName + "\",\"gender\":" + MAN + "}"));
        // The item is the channel object exactly as the server returned it, channelId and
        // callerUid included.
        info.add("item", channel);
        JsonObject command = new JsonObject();
        command.addProperty("cmdType", 1);
        command.addProperty("content", info.toString());
        server.sendMessage(caller, me, "senior:command", command.toString());
    }
}
