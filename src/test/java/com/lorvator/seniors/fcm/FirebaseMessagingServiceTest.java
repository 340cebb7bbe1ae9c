/*
 * Feeds the app's FirebaseMessagingService the pushes the server sends for likes and a mutual
 * like, and checks the screen each one reaches. A like from another member must show the Liked me
 * badge on the Contacts tab, and a mutual like must open LikeEachOtherActivity. An IM push
 * carrying message and title data must post a notification whose tap starts LauncherActivity. The
 * service is set up once and its onMessageReceived is called directly with messages built from the
 * server's push data.
 */
package com.lorvator.seniors.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvator.seniors.MessageServerTest;
import com.lorvator.seniors.activity.LauncherActivity;
import com.lorvator.seniors.activity.LikeEachOtherActivity;
import com.lorvator.seniors.fragment.ContactsFragment;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.library.view.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** J23: each push key the app handles, and the IM push notification that opens the app. */
public class FirebaseMessagingServiceTest extends MessageServerTest {

    @Test
    public void pushKeysReachTheirScreens() throws Exception {
        String me = member("Zelda", WOMAN);
        String fan = member("Albert", MAN);
        FragmentActivity main = (FragmentActivity) logIn(email("Zelda"), PASSWORD);
        FirebaseMessagingService fcm = Robolectric.setupService(FirebaseMessagingService.class);

        // The badge is found by its tab-type tag in the Contacts tab's view.
        BadgeView likedMe = contacts(main).getView().findViewWithTag(ContactsTabType.LikedMe);
        frames(main, 300);
        // The badge must still be hidden after 300 frames, before any like exists.
        assertFalse(likedMe.isShown());
        server.like(fan, me);
        // The first push to the member is the one from the like, and it must carry the contacts
        // key.
        fcm.onMessageReceived(push(server.pushes(me).get(0), "contacts"));
        waitFor("the Liked me badge", likedMe::isShown);

        server.like(me, fan);
        // The second push comes from the mutual like and carries the likeEachOther key.
        fcm.onMessageReceived(push(server.pushes(me).get(1), "likeEachOther"));
        follow(LikeEachOtherActivity.class);

        // An IM message pushed while the app is in the background: its notification opens the app.
        fcm.onMessageReceived(new RemoteMessage.Builder("app").setData(Map.of("message", "Hello Zelda", "title", "Albert")).build());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hello Zelda", shadowOf(notification).getContentText().toString());
        // Sending the notification's pending intent acts as a tap on it.
        notification.contentIntent.send();
        waitFor("the app opened", () -> peekStarted() != null);
        Intent started = peekStarted();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
    }

    private static RemoteMessage push(Map<String, String> data, String key) {
        // Fails at once if the server's push lacks the key the step expects, before the data is
        // wrapped as a message.
        assertTrue(data.containsKey(key));
        return new RemoteMessage.Builder("app").setData(data).build();
    }

    private static Fragment contacts(FragmentActivity main) {
        // Searches the main screen's top-level fragments and fails with an AssertionError if none
        // is the Contacts tab.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsFragment) {
                return f;
            }
        }
        throw new AssertionError("no Contacts tab");
    }
}
