package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvator.seniors.MessageServerTest;
import com.lorvator.seniors.R;
import com.zentafen.library.utils.UIHelper;

import org.junit.Test;

/** J18: the chat with a member over the IM replacement. */
public class ConversationChatActivityTest extends MessageServerTest {

    @Test
    public void messagesGoBothWays() {
        String me = member("Ruth", WOMAN);
        String match = member("Stan", MAN);
        server.like(match, me);
        server.like(me, match);
        FragmentActivity main = (FragmentActivity) logIn(email("Ruth"), PASSWORD);
        tap(main, matchSlot(main, openMessages(main), match));
        ConversationChatActivity chat = open();
        assertEquals("Stan", ((TextView) chat.findViewById(R.id.header_layout_content_tv)).getText().toString());

        send(chat, "Hello Stan");
        View quickPhrase = (View) text(chat.findViewById(R.id.common_words_content_view), chat.getString(R.string.lab_hi_there)).getParent();
        tap(chat, quickPhrase);
        waitFor("both sent", () -> received(match, 2).equals("Hello Stan|" + chat.getString(R.string.lab_hi_there)));
        server.sendText(match, me, "Hello Ruth");
        RecyclerView list = chat.findViewById(R.id.rc_message_list);
        waitFor("the reply", () -> list.getAdapter().getItemCount() == 4);
        list.scrollToPosition(3);
        frames(chat, 100);
        assertNotNull(text(list, "Hello Ruth"));
    }

    /** A non-VIP member with no chat rights has the free messages only; the next one asks to upgrade. */
    @Test
    public void gateStopsMessagesBeyondTheFreeOnes() {
        String me = member("Tina", WOMAN);
        String other = member("Ulrich", MAN);
        FragmentActivity main = (FragmentActivity) logIn(email("Tina"), PASSWORD);
        UIHelper.startChatActivity(other, null, "Ulrich", null);
        ConversationChatActivity chat = open();
        for (int i = 1; i <= 4; i++) {
            send(chat, "Message " + i);
        }
        waitFor("the upgrade dialog", () -> chat.getSupportFragmentManager().findFragmentByTag("alertMessageDialog") != null);
        waitFor("the free messages", () -> received(other, 3).equals("Message 1|Message 2|Message 3"));
        assertEquals(3, server.messagesTo(other).size());
    }

    private static ConversationChatActivity open() {
        ConversationChatActivity chat = followChat(ConversationChatActivity.class);
        waitFor("the member looked up", () -> chat.findViewById(R.id.rc_extension).isShown());
        return chat;
    }

    private static void send(ConversationChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText(text);
        chat.findViewById(R.id.rc_send_toggle).performClick();
        frames(chat, 50);
    }

    /** The texts of the first count messages the member received, joined by "|", or "" before that. */
    private static String received(String userId, int count) {
        StringBuilder texts = new StringBuilder();
        if (server.messagesTo(userId).size() < count) {
            return "";
        }
        for (JsonObject m : server.messagesTo(userId).subList(0, count)) {
            texts.append(texts.length() > 0 ? "|" : "").append(JsonParser.parseString(m.get("content").getAsString()).getAsJsonObject().get("content").getAsString());
        }
        return texts.toString();
    }
}
