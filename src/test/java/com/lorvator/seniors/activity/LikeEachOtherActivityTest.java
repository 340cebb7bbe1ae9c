/*
 * The first like is made before sign-in and the second after, so the mutual-match push is produced
 * while the member is signed in. The last push the server recorded is handed to
 * FirebaseMessagingService as a RemoteMessage, as the push service would deliver it. The match
 * screen it opens sends a first message through the input dialog and then closes.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvator.seniors.MessageServerTest;
import com.lorvator.seniors.R;
import com.lorvator.seniors.fcm.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** J22: the mutual match screen from the likeEachOther push, and a first message from it. */
public class LikeEachOtherActivityTest extends MessageServerTest {

    @Test
    public void matchPushOpensScreenThatSends() {
        String me = member("Xenia", WOMAN);
        String other = member("Yuri", MAN);
        server.like(me, other);
        logIn(email("Xenia"), PASSWORD);
        server.like(other, me);
        // The newest push recorded for the member is the one caused by the second like.
        Map<String, String> push = server.pushes(me).get(server.pushes(me).size() - 1);
        // setupService creates the service through its lifecycle, and the recorded data map
        // becomes the message data unchanged.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app").setData(push).build());
        LikeEachOtherActivity match = follow(LikeEachOtherActivity.class);
        assertTrue(text(match.getWindow().getDecorView(), "Yuri likes you too!") != null);

        tap(match, match.findViewById(R.id.activity_mutual_match_content_tv));
        // The input dialog is added asynchronously after the tap, so it is waited for by its tag
        // before its views are used.
        waitFor("the input", () -> match.getSupportFragmentManager().findFragmentByTag("inputMethodDialog") != null);
        DialogFragment input = (DialogFragment) match.getSupportFragmentManager().findFragmentByTag("inputMethodDialog");
        ((EditText) input.getView().findViewById(R.id.dialog_input_method_content_et)).setText("Hello Yuri!");
        tap(match, input.getView().findViewById(R.id.dialog_input_method_send_view));
        // The stored content is a JSON string with the text inside it, so contains is used instead
        // of equals.
        waitFor("the message", () -> server.messagesTo(other).size() == 1
                && server.messagesTo(other).get(0).get("content").getAsString().contains("Hello Yuri!"));
        waitFor("the screen closed", match::isFinishing);
    }
}
