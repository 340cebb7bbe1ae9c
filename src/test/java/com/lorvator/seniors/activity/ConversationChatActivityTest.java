/*
 * Drives the chat screen against the test message server from start to finish. In the first test,
 * two members who liked each other trade typed, quick-phrase and incoming messages. A third
 * member's chat is then removed from the conversation list by long press, and the history is
 * checked again after the match signs in and out on the same device. The helpers share the static
 * server from MessageServerTest: open() must follow every chat start, and received() reads back
 * what the server stored for a recipient. The second test starts a chat with no match and expects
 * only the free messages to pass before the upgrade dialog appears.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvator.seniors.MessageServerTest;
import com.lorvator.seniors.R;
import com.lorvator.seniors.application.SmmApp;
import com.zentafen.library.utils.UIHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import io.rong.imlib.RongIMClient;

/**
 * J18: the chat with a member over the IM replacement; the device keeps each member's chats across
 * signing out and another member's sign-in.
 */
public class ConversationChatActivityTest extends MessageServerTest {

    @Test
    public void messagesGoBothWays() {
        String me = member("Ruth", WOMAN);
        String match = member("Stan", MAN);
        // Both likes are made on the server before sign-in, so the pair is already a match when
        // the Messages tab first loads its match slots.
        server.like(match, me);
        server.like(me, match);
        FragmentActivity main = (FragmentActivity) logIn(email("Ruth"), PASSWORD);
        tap(main, matchSlot(main, openMessages(main), match));
        ConversationChatActivity chat = open();
        assertEquals("Stan", ((TextView) chat.findViewById(R.id.header_layout_content_tv)).getText().toString());

        send(chat, "Hello Stan");
        // The quick phrase is found by its label text, and its parent is the clickable row, so the
        // row is tapped rather than the text view itself.
        View quickPhrase = (View) text(chat.findViewById(R.id.common_words_content_view), chat.getString(R.string.lab_hi_there)).getParent();
        tap(chat, quickPhrase);
        // received returns "" until the server holds two messages, so the wait repeats until both
        // arrived in sending order, e.g. "Hello Stan|" followed by the hi-there label.
        waitFor("both sent", () -> received(match, 2).equals("Hello Stan|" + chat.getString(R.string.lab_hi_there)));
        server.sendText(match, me, "Hello Ruth");
        RecyclerView list = chat.findViewById(R.id.rc_message_list);
        // The card the app puts first, plus the two sent messages and the reply, makes four items;
        // the reply sits at position 3, which is scrolled to so its view is bound before the text
        // lookup.
        waitFor("the reply", () -> list.getAdapter().getItemCount() == 4);
        list.scrollToPosition(3);
        frames(chat, 100);
        assertNotNull(text(list, "Hello Ruth"));

        String other = member("Viola", WOMAN);
        server.sendText(other, me, "Hello from Viola");
        // openMessages is called again so the list comes from the Messages fragment as it is now,
        // not from a view captured before the chat opened.
        RecyclerView chats = openMessages(main).getView().findViewById(R.id.rc_conversation_list);
        waitFor("Viola's chat", () -> text(chats, "Hello from Viola") != null);
        View violaRow = text(chats, "Hello from Viola");
        // The matched text sits inside nested views; walking up to the list's direct child gives
        // the row that handles the long press.
        while (violaRow.getParent() != chats) {
            violaRow = (View) violaRow.getParent();
        }
        violaRow.performLongClick();
        // The first item of the long-press dialog removes the conversation, leaving only the
        // match's chat, hence the count of 1.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        waitFor("Viola's chat removed", () -> chats.getChildCount() == 1);

        signOut();
        logIn(email("Stan"), PASSWORD);
        // The message below must be sent only once the IM client is connected as the match;
        // otherwise it would go out under the previous user's session.
        waitFor("Stan signed in to the IM", () -> match.equals(RongIMClient.getInstance().getCurrentUserId()));
        server.sendText(match, me, "See you Sunday");
        signOut();
        FragmentActivity again = (FragmentActivity) logIn(email("Ruth"), PASSWORD);
        RecyclerView chatsAgain = openMessages(again).getView().findViewById(R.id.rc_conversation_list);
        waitFor("Stan's answer", () -> text(chatsAgain, "See you Sunday") != null);
        // Still one row: the removed chat does not come back after the other member's sign-in on
        // this device.
        assertEquals(1, chatsAgain.getChildCount());
        tap(again, chatsAgain.getChildAt(0));
        ConversationChatActivity reopened = open();
        RecyclerView history = reopened.findViewById(R.id.rc_message_list);
        String[] expected = {"Hello Stan", chat.getString(R.string.lab_hi_there), "Hello Ruth", "See you Sunday"};
        // the member's card the app puts first, then the messages
        waitFor("the history", () -> history.getAdapter().getItemCount() == 1 + expected.length);
        for (int i = 0; i < expected.length; i++) {
            // findViewHolderForAdapterPosition returns only bound holders, so each position is
            // scrolled to and frames run first; position 0 is the card, so message i is at 1 + i.
            history.scrollToPosition(1 + i);
            frames(reopened, 100);
            assertNotNull(expected[i], text(history.findViewHolderForAdapterPosition(1 + i).itemView, expected[i]));
        }
    }

    /** A non-VIP member with no chat rights has the free messages only; the next one asks to upgrade. */
    @Test
    public void gateStopsMessagesBeyondTheFreeOnes() {
        String me = member("Tina", WOMAN);
        String other = member("Ulrich", MAN);
        FragmentActivity main = (FragmentActivity) logIn(email("Tina"), PASSWORD);
        // The chat is opened directly through UIHelper, with no like on either side, so the member
        // has no chat rights and the gate applies.
        UIHelper.startChatActivity(other, null, "Ulrich", null);
        ConversationChatActivity chat = open();
        for (int i = 1; i <= 4; i++) {
            send(chat, "Message " + i);
        }
        // Four sends against three free ones: the fourth brings up the dialog tagged
        // "alertMessageDialog", and the server must hold exactly three.
        waitFor("the upgrade dialog", () -> chat.getSupportFragmentManager().findFragmentByTag("alertMessageDialog") != null);
        waitFor("the free messages", () -> received(other, 3).equals("Message 1|Message 2|Message 3"));
        assertEquals(3, server.messagesTo(other).size());
    }

    /** Logs out as the app's settings do, and lets the splash it opens start (screens asked for before are dropped). */
    private static void signOut() {
        // Clearing started activities first makes follow find the splash, not a screen asked for
        // earlier in the test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((SmmApp) RuntimeEnvironment.getApplication()).exitAppStartSplash();
        follow(SplashActivity.class);
    }

    private static ConversationChatActivity open() {
        ConversationChatActivity chat = followChat(ConversationChatActivity.class);
        // rc_extension shows only after the chat's target member has been looked up, so callers
        // read chat views only after that.
        waitFor("the member looked up", () -> chat.findViewById(R.id.rc_extension).isShown());
        return chat;
    }

    private static void send(ConversationChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText(text);
        chat.findViewById(R.id.rc_send_toggle).performClick();
        // Frames after the click let the send work queued on the main looper run before the next
        // step.
        frames(chat, 50);
    }

    /** The texts of the first count messages the member received, joined by "|", or "" before that. */
    private static String received(String userId, int count) {
        StringBuilder texts = new StringBuilder();
        // Returns "" while fewer than count messages have arrived, so a waitFor comparison fails
        // quietly instead of subList throwing.
        if (server.messagesTo(userId).size() < count) {
            return "";
        }
        for (JsonObject m : server.messagesTo(userId).subList(0, count)) {
            // Each stored message's "content" is itself a JSON string whose inner "content" is the
            // typed text, e.g. {"content":"Hello Stan"} gives Hello Stan; "|" is added only before
            // the second and later texts.
            texts.append(texts.length() > 0 ? "|" : "").append(JsonParser.parseString(m.get("content").getAsString()).getAsJsonObject().get("content").getAsString());
        }
        return texts.toString();
    }
}
