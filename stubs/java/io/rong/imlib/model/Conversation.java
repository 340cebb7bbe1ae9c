// Stand-in for the RongCloud IM library (not served): a conversation summary as the lists show it.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
    private final ConversationType conversationType;
    private final String targetId;
    private final Message latestMessage;
    private final int unreadMessageCount;

    public Conversation(ConversationType conversationType, String targetId, Message latestMessage, int unreadMessageCount) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.latestMessage = latestMessage;
        this.unreadMessageCount = unreadMessageCount;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** The newest message, or null for a conversation without stored messages. */
    public Message getLatestMessage() {
        return latestMessage;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public enum ConversationType {
        /**
         * Only two types exist here, whereas the library also has group, chat room, customer
         * service and other types.
         */
        PRIVATE, SYSTEM;

        /** The lower-case name used in conversation links, e.g. "private". */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }
}
