// Replacement for the RongCloud IM client library (not served). Messages go through the backend
// replacement (stubs/server): im/connect checks the IM token, im/send delivers, and a background
// thread polls im/poll every 400 ms while connected. Each member's conversations (messages both
// ways, unread counts, removals) are kept on the device, as plain JSON under the app's files dir
// (rong/<userId>.json), so they outlive log-out, another member's sign-in and a restart; on connect
// only what arrived after the last message seen is fetched. Received messages are handed to the
// listener on the main thread.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import stubs.StandInServer;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final long POLL_MILLIS = 400;

    private final Map<String, Class<? extends MessageContent>> types = new HashMap<>();
    private final Map<String, Conv> conversations = new LinkedHashMap<>();
    private final List<MessageObserver> observers = new ArrayList<>();
    private OnReceiveMessageWrapperListener receiveListener;
    private volatile String token;
    private volatile String userId;
    private volatile int generation;
    private volatile long lastSeen;
    private long localIds;
    private volatile File dir;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    private RongIMClient() {
        types.put(TextMessage.class.getAnnotation(MessageTag.class).value(), TextMessage.class);
    }

    /** The server address is read at each call; the conversations are stored under the app's files dir. */
    public static void init(Context context) {
        INSTANCE.dir = new File(context.getFilesDir(), "rong");
    }

    public static synchronized void registerMessageType(Class<? extends MessageContent> type) {
        INSTANCE.types.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        INSTANCE.receiveListener = listener;
    }

    public static void connect(final String token, final ConnectCallback callback) {
        INSTANCE.stopPolling();
        new Thread(() -> {
            ConnectionErrorCode error = ConnectionErrorCode.UNKNOWN;
            try {
                JSONObject reply = StandInServer.post("im/connect", StandInServer.json("token", token));
                if (StandInServer.ok(reply)) {
                    String id = reply.getJSONObject("data").getString("userId");
                    long after = INSTANCE.open(id);
                    // what waits on the server now is handed on as offline, after onSuccess
                    JSONObject waiting = StandInServer.post("im/poll", StandInServer.json("token", token, "after", after));
                    final JSONArray offline = StandInServer.ok(waiting) ? waiting.optJSONArray("data") : null;
                    main(() -> {
                        INSTANCE.connected(token, id);
                        callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                        callback.onSuccess(id);
                        if (offline != null && offline.length() > 0) {
                            INSTANCE.receive(offline, true);
                        }
                        INSTANCE.startPolling();
                    });
                    return;
                }
                if (reply.optInt("code") == ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT.getValue()) {
                    error = ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT;
                }
            } catch (Exception e) {
                error = ConnectionErrorCode.UNKNOWN;
            }
            final ConnectionErrorCode code = error;
            main(() -> callback.onError(code));
        }, "im-connect").start();
    }

    public void setPushContentShowStatus(boolean show, OperationCallback callback) {
        // Success is reported at once and show is ignored, whereas the library sends the setting
        // to its server.
        callback.onSuccess();
    }

    /** Ends the session: polling stops and the signed-in user's conversations are put away (they stay stored). */
    public synchronized void logout() {
        stopPolling();
        token = null;
        userId = null;
        conversations.clear();
        changed(null);
    }

    public String getCurrentUserId() {
        return userId;
    }

    /** Stores a sendable message, reports onAttached, then delivers it through im/send. */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
        message.setSenderUserId(userId);
        message.setSentTime(System.currentTimeMillis());
        synchronized (this) {
            message.setMessageId(--localIds);
            if ((tag.flag() & 1) != 0) {
                store(message, false);
            }
        }
        if (callback != null) {
            callback.onAttached(message);
        }
        changed(null);
        final JSONObject body = StandInServer.json("token", token, "targetId", message.getTargetId(),
                "conversationType", message.getConversationType().name(), "objectName", tag.value(),
                "content", new String(message.getContent().encode(), StandardCharsets.UTF_8),
                "pushContent", pushContent, "pushData", pushData);
        new Thread(() -> {
            ErrorCode error = ErrorCode.UNKNOWN;
            try {
                JSONObject reply = StandInServer.post("im/send", body);
                if (StandInServer.ok(reply)) {
                    JSONObject data = reply.getJSONObject("data");
                    // The negative local id is replaced by the server's id here, whereas in the
                    // library messageId stays the local database id and the server's id is kept as
                    // a separate UID.
                    message.setMessageId(data.getLong("messageId"));
                    message.setSentTime(data.getLong("sentTime"));
                    main(() -> {
                        if (callback != null) {
                            callback.onSuccess(message);
                        }
                        changed(null);
                    });
                    return;
                }
                if (reply.optInt("code") == ErrorCode.REJECTED_BY_BLACKLIST.getValue()) {
                    error = ErrorCode.REJECTED_BY_BLACKLIST;
                }
            } catch (Exception e) {
                error = ErrorCode.UNKNOWN;
            }
            final ErrorCode code = error;
            main(() -> {
                if (callback != null) {
                    callback.onError(message, code);
                }
            });
        }, "im-send").start();
    }

    /** Up to count newest messages of the conversation, newest first. */
    public synchronized void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                               ResultCallback<List<Message>> callback) {
        List<Message> list = new ArrayList<>();
        Conv c = conversations.get(key(type, targetId));
        if (c != null) {
            for (int i = c.messages.size() - 1; i >= 0 && list.size() < count; i--) {
                list.add(c.messages.get(i));
            }
        }
        // The callback runs at once on the calling thread while this object is locked, whereas the
        // library answers later on the main thread.
        callback.onSuccess(list);
    }

    /** Stores a message locally as if it had been received; nothing is sent. */
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus status, MessageContent content, long sentTime,
                                      ResultCallback<Message> callback) {
        Message m = Message.obtain(targetId, type, content);
        m.setSenderUserId(senderUserId);
        m.setSentTime(sentTime);
        synchronized (this) {
            m.setMessageId(--localIds);
            store(m, !status.isRead());
        }
        changed(null);
        callback.onSuccess(m);
    }

    /** Conversations of the given types (all when none are given), the newest first. */
    public synchronized void getConversationList(ResultCallback<List<Conversation>> callback,
                                                 Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        for (Conv c : conversations.values()) {
            if (types.length == 0 || Arrays.asList(types).contains(c.type)) {
                list.add(new Conversation(c.type, c.targetId,
                        c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1), c.unread));
            }
        }
        // Conversations are ordered by latest sent time alone, whereas the library also puts
        // pinned conversations first.
        list.sort((a, b) -> Long.compare(time(b), time(a)));
        callback.onSuccess(list);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            // The conversation's stored messages go with it and are gone after the next save,
            // whereas the library's removeConversation drops only the list entry and keeps the
            // messages.
            removed = conversations.remove(key(type, targetId)) != null;
        }
        changed(null);
        callback.onSuccess(removed);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            Conv c = conversations.get(key(type, targetId));
            if (c == null || c.unread == 0) {
                return;
            }
            c.unread = 0;
        }
        changed(null);
    }

    /** Stand-in hook for the IM kit: told on the main thread whenever conversations change. */
    public interface MessageObserver {
        /** received is the message that just arrived, or null for any other change. */
        void onChanged(Message received);
    }

    /** Tells the observers that something they show changed (user info, for example). */
    public void notifyObservers() {
        tell(null);
    }

    public synchronized void addObserver(MessageObserver observer) {
        observers.add(observer);
    }

    public synchronized void removeObserver(MessageObserver observer) {
        observers.remove(observer);
    }

    // ------------------------------------------------------------------ internals

    private synchronized void connected(String token, String id) {
        this.token = token;
        this.userId = id;
    }

    /** Makes id the signed-in member, with the conversations stored for them; the last message id seen. */
    private synchronized long open(String id) {
        if (!id.equals(userId)) {
            conversations.clear();
            lastSeen = 0;
            userId = id;
            load(new File(dir, id + ".json"));
        }
        return lastSeen;
    }

    private void load(File file) {
        if (!file.isFile()) {
            return;
        }
        try {
            JSONObject stored = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            lastSeen = stored.getLong("lastSeen");
            JSONArray list = stored.getJSONArray("conversations");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Conv c = new Conv(Conversation.ConversationType.valueOf(o.getString("conversationType")), o.getString("targetId"));
                c.unread = o.getInt("unread");
                JSONArray messages = o.getJSONArray("messages");
                for (int j = 0; j < messages.length(); j++) {
                    JSONObject item = messages.getJSONObject(j);
                    MessageContent content = content(item);
                    if (content != null) {
                        Message m = Message.obtain(c.targetId, c.type, content);
                        m.setMessageId(item.getLong("messageId"));
                        m.setSenderUserId(item.isNull("senderUserId") ? null : item.getString("senderUserId"));
                        m.setSentTime(item.getLong("sentTime"));
                        localIds = Math.min(localIds, m.getMessageId());
                        c.messages.add(m);
                    }
                }
                conversations.put(key(c.type, c.targetId), c);
            }
        } catch (Exception e) {
            // an unreadable store starts empty
            conversations.clear();
            lastSeen = 0;
        }
    }

    /** Writes the signed-in member's conversations to the device. */
    private synchronized void save() {
        if (userId == null || dir == null) {
            return;
        }
        JSONArray list = new JSONArray();
        for (Conv c : conversations.values()) {
            JSONArray messages = new JSONArray();
            for (Message m : c.messages) {
                messages.put(StandInServer.json("messageId", m.getMessageId(), "senderUserId", m.getSenderUserId(),
                        "sentTime", m.getSentTime(), "objectName", m.getContent().getClass().getAnnotation(MessageTag.class).value(),
                        "content", new String(m.getContent().encode(), StandardCharsets.UTF_8)));
            }
            list.put(StandInServer.json("conversationType", c.type.name(), "targetId", c.targetId, "unread", c.unread,
                    "messages", messages));
        }
        try {
            dir.mkdirs();
            Files.write(new File(dir, userId + ".json").toPath(),
                    StandInServer.json("lastSeen", lastSeen, "conversations", list).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the device is full: the conversations stay in memory for this session
        }
    }

    /** The content of a message in the relay's form (objectName, content), or null for a type not registered. */
    private MessageContent content(JSONObject o) throws ReflectiveOperationException {
        Class<? extends MessageContent> type;
        synchronized (this) {
            type = types.get(o.optString("objectName"));
        }
        return type == null ? null : type.getConstructor(byte[].class)
                .newInstance((Object) o.optString("content").getBytes(StandardCharsets.UTF_8));
    }

    private void stopPolling() {
        generation++;
    }

    private void startPolling() {
        final int gen = ++generation;
        final String pollToken = token;
        new Thread(() -> {
            while (gen == generation) {
                try {
                    JSONObject reply = StandInServer.post("im/poll", StandInServer.json("token", pollToken, "after", lastSeen));
                    if (StandInServer.ok(reply)) {
                        final JSONArray data = reply.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                lastSeen = Math.max(lastSeen, data.getJSONObject(i).getLong("messageId"));
                            }
                            main(() -> {
                                if (gen == generation) {
                                    receive(data, false);
                                }
                            });
                        }
                    } else if (reply.optInt("code") == ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT.getValue()) {
                        return;
                    }
                    Thread.sleep(POLL_MILLIS);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    try {
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }, "im-poll").start();
    }

    /** Decodes a polled batch with the registered types, stores it and hands each message on. */
    private void receive(JSONArray data, boolean offline) {
        List<Message> received = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            lastSeen = Math.max(lastSeen, o.optLong("messageId"));
            try {
                MessageContent content = content(o);
                if (content == null) {
                    continue;
                }
                Conversation.ConversationType ctype = Conversation.ConversationType.valueOf(o.optString("conversationType", "PRIVATE"));
                String sender = o.getString("senderUserId");
                Message m = Message.obtain(ctype == Conversation.ConversationType.PRIVATE ? sender : o.getString("targetId"), ctype, content);
                m.setMessageId(o.getLong("messageId"));
                m.setSenderUserId(sender);
                m.setSentTime(o.getLong("sentTime"));
                int flag = content.getClass().getAnnotation(MessageTag.class).flag();
                if ((flag & 1) != 0) {
                    synchronized (this) {
                        store(m, (flag & 2) != 0);
                    }
                }
                received.add(m);
            } catch (Exception e) {
                // a message that cannot be decoded is skipped
            }
        }
        save();
        for (int i = 0; i < received.size(); i++) {
            tell(received.get(i));
            if (receiveListener != null) {
                receiveListener.onReceived(received.get(i), received.size() - 1 - i, false, offline);
            }
        }
    }

    private void store(Message m, boolean unread) {
        String key = key(m.getConversationType(), m.getTargetId());
        Conv c = conversations.get(key);
        if (c == null) {
            c = new Conv(m.getConversationType(), m.getTargetId());
            conversations.put(key, c);
        }
        int at = c.messages.size();
        while (at > 0 && c.messages.get(at - 1).getSentTime() > m.getSentTime()) {
            at--;
        }
        c.messages.add(at, m);
        if (unread) {
            c.unread++;
        }
    }

    /** Stores the signed-in member's conversations and tells the observers. */
    private void changed(Message received) {
        save();
        tell(received);
    }

    private void tell(final Message received) {
        main(() -> {
            List<MessageObserver> copy;
            synchronized (this) {
                copy = new ArrayList<>(observers);
            }
            for (MessageObserver o : copy) {
                o.onChanged(received);
            }
        });
    }

    private static long time(Conversation c) {
        return c.getLatestMessage() == null ? 0 : c.getLatestMessage().getSentTime();
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + "/" + targetId;
    }

    private static void main(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private static class Conv {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;

        Conv(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    // ------------------------------------------------------------------ callbacks and codes

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus code);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        /** left: messages still to come in this batch; offline: it was waiting on the server at connect. */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    /**
     * Only these two codes exist here, so any other connect failure reports UNKNOWN, whereas the
     * library has a code for each failure.
     */
    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT(31004), UNKNOWN(-1);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR
    }

    /**
     * Only these two codes exist here, so any other send failure reports UNKNOWN, whereas the
     * library has a code for each failure.
     */
    public enum ErrorCode {
        REJECTED_BY_BLACKLIST(405), UNKNOWN(-1);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
