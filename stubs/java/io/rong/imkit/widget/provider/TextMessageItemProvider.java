// Stand-in for the RongCloud IM kit (not served): the built-in item provider for text messages.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.regex.Matcher;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        // This is a plain TextView with fixed colours and padding, where the library's provider
        // inflates its own bubble layout.
        TextView tv = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundColor(Color.rgb(0xE3, 0xF2, 0xFD));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return tv;
    }

    @Override
    public void bindView(View view, int position, TextMessage content, UIMessage message) {
        ((TextView) view).setText(content.getContent());
    }

    @Override
    public Spannable getContentSummary(TextMessage content) {
        return new SpannableString(content.getContent() == null ? "" : content.getContent());
    }

    /** A tap on a text that holds a web link hands the first link to the conversation click listener. */
    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
        RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
        Matcher m = Patterns.WEB_URL.matcher(content.getContent() == null ? "" : content.getContent());
        // A tap anywhere on the row opens the first web link in the text, whereas the library's
        // provider reacts to a tap on the link itself.
        if (listener != null && m.find()) {
            listener.onMessageLinkClick(view.getContext(), m.group(), message.getMessage());
        }
    }
}
