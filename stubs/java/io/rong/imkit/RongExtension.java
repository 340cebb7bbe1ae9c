// Stand-in for the RongCloud IM kit (not served): the input area under a conversation. It holds a
// row for the app's quick phrases (common_words_content_view), a text input, the gift toggle
// (rc_gift_toggle) and a send button that sends the text as a TextMessage through RongIM.
package io.rong.imkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorvator.seniors.R;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class RongExtension extends LinearLayout {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private InputBar.Style style = InputBar.Style.STYLE_SWITCH_CONTAINER;

    public RongExtension(Context context) {
        this(context, null);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.rc_ext_extension_bar, this, true);
        final EditText input = findViewById(R.id.rc_edit_text);
        findViewById(R.id.rc_send_toggle).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty() && conversationType != null) {
                input.setText("");
                RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), null, null, null);
            }
        });
    }

    public void setInputBarStyle(InputBar.Style style) {
        // The style is stored but never read, so it changes nothing in this stub, unlike the kit,
        // where it decides which input controls the bar shows.
        this.style = style;
    }

    /** Set by the conversation fragment: where typed messages go. */
    public void setConversation(Conversation.ConversationType type, String targetId) {
        this.conversationType = type;
        this.targetId = targetId;
    }
}
