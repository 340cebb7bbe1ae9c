// Stand-in for the RongCloud IM kit (not served): a message as a conversation screen row holds it.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

/**
 * Unlike the library's UIMessage, this holds nothing but the message.
 */
public class UIMessage {
    private final Message message;

    public UIMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
