// Stand-in for the chat SDK's client: connects to the stub server's chat relay (its address comes after the
// last '|' of the chat token), sends, long-polls incoming messages and keeps the local conversation list.
// Callbacks run on the main looper.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.UnknownMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationMessage;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RongIMClient {
    public enum ErrorCode {
        UNKNOWN, RC_NET_UNAVAILABLE, RC_CONN_USER_OR_PASSWD_ERROR, REJECTED_BY_BLACKLIST,
        NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class GetBlacklistCallback extends ResultCallback<String[]> {
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages of the same batch are still to come. */
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final RongIMClient sInstance = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> sTypes = new HashMap<>();
    private static OnReceiveMessageListener sReceiveListener;
    private static OnReceivePushMessageListener sPushListener;

    static {
        for (Class<? extends MessageContent> c : List.of(TextMessage.class, ImageMessage.class, LocationMessage.class,
                VoiceMessage.class, RichContentMessage.class, CommandMessage.class,
                InformationNotificationMessage.class, ContactNotificationMessage.class)) {
            registerMessageType(c);
        }
    }

    private final OkHttpClient http = new OkHttpClient.Builder().readTimeout(40, TimeUnit.SECONDS).build();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "chat-relay");
        t.setDaemon(true);
        return t;
    });
    private final List<Runnable> watchers = new ArrayList<>();
    // Keyed by type + "|" + targetId; insertion order = oldest activity first.
    private final LinkedHashMap<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> history = new HashMap<>();
    private final Map<String, String> titles = new HashMap<>();
    private volatile String token;
    private volatile String base;
    private volatile String userId;
    private volatile int generation;
    private String account;
    private long lastMessageId;

    private static class Status extends IOException {
        final int code;

        Status(int code, String body) {
            super(code + " " + body);
            this.code = code;
        }
    }

    private interface Job {
        /** Runs on the worker; returns what to run on the main looper. */
        Runnable run() throws IOException;
    }

    private interface OnError {
        void onError(ErrorCode code);
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) throw new IllegalArgumentException("no @MessageTag on " + type);
        synchronized (sTypes) {
            sTypes.put(tag.value(), type);
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
        sPushListener = listener;
    }

    /** onSuccess(userId); onTokenIncorrect when the relay doesn't know the token; onError when it can't be reached. */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        return sInstance;
    }

    /** Stops receiving; the local conversation list stays. */
    public void logout() {
    }

    public void disconnect() {
        logout();
    }

    public String getCurrentUserId() {
        return userId;
    }

    public void sendMessage(ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, SendMessageCallback callback, ResultCallback<Message> resultCallback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback, resultCallback);
    }

    /** A non-null pushContent sends the message flagged as a push. */
    public void sendMessage(Message message, String pushContent, String pushData, SendMessageCallback callback,
                            ResultCallback<Message> resultCallback) {
    }

    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>(conversations.values());
        Collections.reverse(list);
        return list;
    }

    public synchronized int getTotalUnreadCount() {
        int n = 0;
        for (Conversation c : conversations.values()) n += c.getUnreadMessageCount();
        return n;
    }

    public synchronized boolean clearMessagesUnreadStatus(ConversationType type, String targetId) {
        Conversation c = conversations.get(key(type, targetId));
        if (c != null) c.setUnreadMessageCount(0);
        return c != null;
    }

    /** The stored messages of a conversation, oldest first, at most count of the latest. */
    public synchronized List<Message> getLatestMessages(ConversationType type, String targetId, int count) {
        List<Message> all = history.get(key(type, targetId));
        if (all == null) return new ArrayList<>();
        return new ArrayList<>(all.subList(Math.max(0, all.size() - count), all.size()));
    }

    /** Joins the room; the old messages it hands back go to the receive listeners after onSuccess. */
    public void joinChatRoom(String roomId, int count, OperationCallback callback) {
    }

    public void quitChatRoom(String roomId, OperationCallback callback) {
    }

    public void getChatRoomInfo(String roomId, int count, ChatRoomInfo.ChatRoomMemberOrder order,
                                ResultCallback<ChatRoomInfo> callback) {
    }

    public void getBlacklist(GetBlacklistCallback callback) {
    }

    public void createDiscussion(String name, List<String> userIds, ResultCallback<String> callback) {
    }

    public void addMemberToDiscussion(String discussionId, List<String> userIds, OperationCallback callback) {
    }

    public void syncGroup(List<Group> groups, OperationCallback callback) {
    }

    /** The conversation screen's refresh hook: run on the main looper after the local lists change. */
    public void addWatcher(Runnable watcher) {
        watchers.add(watcher);
    }

    public void removeWatcher(Runnable watcher) {
        watchers.remove(watcher);
    }

    private static String key(ConversationType type, String targetId) {
        return type + "|" + targetId;
    }
}
