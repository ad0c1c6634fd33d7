// Stand-in for the chat SDK's client: talks to the stub server's chat relay (its address follows the chat token's
// last '|'), sends, long-polls incoming messages, keeps the local conversation list; callbacks on the main looper.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.*;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.message.*;
import io.rong.notification.PushNotificationMessage;
import okhttp3.*;

/**
 * Unlike the real SDK, which keeps conversations and messages in a local database on the device,
 * this stub holds the conversation list, message history and titles only in in-memory maps, so
 * they are lost when the process ends.
 */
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

	private static final Gson GSON = new Gson();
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
		final RongIMClient c = sInstance;
		final int gen = ++c.generation;
		int bar = token == null ? -1 : token.lastIndexOf('|');
		if (bar < 0) {
			post(callback::onTokenIncorrect);
			return c;
		}
		c.token = token;
		c.base = token.endsWith("/") ? token.substring(bar + 1) : token.substring(bar + 1) + "/";
		c.run(() -> {
			String id = c.call(c.base, token, "connect", new JsonObject()).getAsJsonObject().get("userId").getAsString();
			synchronized (c) {
				if (!(c.base + id).equals(c.account)) {
					// Another user or another relay: start from an empty local store.
					c.account = c.base + id;
					c.lastMessageId = 0;
					c.conversations.clear();
					c.history.clear();
				}
			}
			c.userId = id;
			c.poll(gen, c.base, token);
			return () -> callback.onSuccess(id);
		}, null, e -> {
			if (e == ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR) callback.onTokenIncorrect();
			else callback.onError(e);
		});
		return c;
	}

	/** Stops receiving; the local conversation list stays. */
	public void logout() {
		generation++;
		token = null;
		userId = null;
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
		RongIM kit = RongIM.getInstance();
		final RongIM.OnSendMessageListener listener = kit == null ? null : kit.getSendMessageListener();
		if (listener != null && (message = listener.onSend(message)) == null) return;
		final Message m = message;
		MessageContent content = m.getContent();
		if (content.getUserInfo() == null) content.setUserInfo(userInfo(userId));
		m.setSenderUserId(userId);
		m.setObjectName(content instanceof UnknownMessage ? ((UnknownMessage) content).getObjectName()
				: content.getClass().getAnnotation(MessageTag.class).value());
		if (resultCallback != null) resultCallback.onSuccess(m);
		JsonObject body = json("type", m.getConversationType().name(), "targetId", m.getTargetId(), "objectName", m.getObjectName(),
				"content", new String(content.encode(), StandardCharsets.UTF_8), "push", pushContent != null, "pushContent", pushContent,
				"senderName", content.getUserInfo() == null ? null : content.getUserInfo().getName());
		run(() -> {
			JsonObject r = call("send", body).getAsJsonObject();
			m.setMessageId(r.get("messageId").getAsInt());
			m.setSentTime(r.get("sentTime").getAsLong());
			m.setReceivedTime(m.getSentTime());
			return () -> {
				record(m, true);
				changed();
				if (callback != null) callback.onSuccess(m.getMessageId());
				if (listener != null) listener.onSent(m, null);
			};
		}, m.getConversationType(), e -> {
			if (callback != null) callback.onError(m.getMessageId(), e);
			if (listener != null) {
				RongIM.SentMessageErrorCode code = RongIM.SentMessageErrorCode.UNKNOWN;
				for (RongIM.SentMessageErrorCode x : RongIM.SentMessageErrorCode.values()) if (x.name().equals(e.name())) code = x;
				listener.onSent(m, code);
			}
		});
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
		run(() -> {
			JsonArray old = call("chatroom/join", json("roomId", roomId, "count", count)).getAsJsonObject().getAsJsonArray("messages");
			return () -> {
				callback.onSuccess();
				deliver(old);
			};
		}, ConversationType.CHATROOM, callback::onError);
	}

	public void quitChatRoom(String roomId, OperationCallback callback) {
		operation("chatroom/quit", json("roomId", roomId), ConversationType.CHATROOM, callback);
	}

	public void getChatRoomInfo(String roomId, int count, ChatRoomInfo.ChatRoomMemberOrder order,
								ResultCallback<ChatRoomInfo> callback) {
		run(() -> {
			List<String> members = strings(call("chatroom/members?roomId=" + Uri.encode(roomId) + "&count=" + count, null), "members");
			return () -> callback.onSuccess(new ChatRoomInfo(roomId, members));
		}, ConversationType.CHATROOM, callback::onError);
	}

	public void getBlacklist(GetBlacklistCallback callback) {
		run(() -> {
			String[] ids = strings(call("blacklist", null), "userIds").toArray(new String[0]);
			return () -> callback.onSuccess(ids);
		}, null, callback::onError);
	}

	public void createDiscussion(String name, List<String> userIds, ResultCallback<String> callback) {
		run(() -> {
			String id = call("discussion/create", json("name", name, "userIds", userIds)).getAsJsonObject().get("discussionId").getAsString();
			synchronized (this) {
				titles.put(key(ConversationType.DISCUSSION, id), name);
			}
			return () -> callback.onSuccess(id);
		}, ConversationType.DISCUSSION, callback::onError);
	}

	public void addMemberToDiscussion(String discussionId, List<String> userIds, OperationCallback callback) {
		operation("discussion/add", json("discussionId", discussionId, "userIds", userIds), ConversationType.DISCUSSION, callback);
	}

	/** The user's group memberships on the relay become these groups. */
	public synchronized void syncGroup(List<Group> groups, OperationCallback callback) {
		JsonArray list = new JsonArray();
		for (Group g : groups) {
			list.add(json("id", g.getId(), "name", g.getName()));
			titles.put(key(ConversationType.GROUP, g.getId()), g.getName());
		}
		operation("groups/sync", json("groups", list), ConversationType.GROUP, callback);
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

	private static JsonObject json(Object... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
		return o;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static UserInfo userInfo(String id) {
		RongIM.UserInfoProvider p = RongIM.getUserInfoProvider();
		return p == null || id == null ? null : p.getUserInfo(id);
	}

	private static List<String> strings(JsonElement reply, String field) {
		List<String> list = new ArrayList<>();
		for (JsonElement e : reply.getAsJsonObject().getAsJsonArray(field)) list.add(e.getAsString());
		return list;
	}

	private JsonElement call(String path, JsonObject body) throws IOException {
		return call(base, token, path, body);
	}

	private JsonElement call(String base, String token, String path, JsonObject body) throws IOException {
		if (token == null) throw new Status(401, "not connected");
		Request.Builder b = new Request.Builder().url(base + path).header("X-Chat-Token", token);
		if (body != null) b.post(RequestBody.create(JSON, body.toString()));
		try (Response r = http.newCall(b.build()).execute()) {
			String text = r.body().string();
			if (!r.isSuccessful()) throw new Status(r.code(), text);
			return JsonParser.parseString(text);
		}
	}

	/** Runs job on the worker; its result, or onError with the failure's code, runs on the main looper. */
	private void run(Job job, ConversationType type, OnError onError) {
		worker.execute(() -> {
			Runnable done;
			try {
				done = job.run();
			} catch (Status s) {
				ErrorCode code = s.code == 401 ? ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR
						: s.code == 405 ? ErrorCode.REJECTED_BY_BLACKLIST
						: s.code != 403 ? ErrorCode.UNKNOWN
						: type == ConversationType.DISCUSSION ? ErrorCode.NOT_IN_DISCUSSION
						: type == ConversationType.GROUP ? ErrorCode.NOT_IN_GROUP
						: type == ConversationType.CHATROOM ? ErrorCode.NOT_IN_CHATROOM : ErrorCode.UNKNOWN;
				done = () -> onError.onError(code);
			} catch (IOException | RuntimeException e) {
				done = () -> onError.onError(e instanceof IOException ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.UNKNOWN);
			}
			post(done);
		});
	}

	private void operation(String path, JsonObject body, ConversationType type, OperationCallback callback) {
		run(() -> {
			call(path, body);
			return () -> {
				if (callback != null) callback.onSuccess();
			};
		}, type, e -> {
			if (callback != null) callback.onError(e);
		});
	}

	/** Long-polls the relay for this connection until logout or the next connect. */
	private void poll(int gen, String base, String token) {
		Thread t = new Thread(() -> {
			while (gen == generation) {
				try {
					JsonArray batch = call(base, token, "messages?after=" + lastMessageId + "&wait=25000", null).getAsJsonArray();
					if (gen != generation) break;
					for (JsonElement e : batch) {
						lastMessageId = Math.max(lastMessageId, e.getAsJsonObject().get("messageId").getAsLong());
					}
					if (batch.size() > 0) post(() -> deliver(batch));
				} catch (IOException e) {
					if (e instanceof Status && ((Status) e).code == 401) break;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						break;
					}
				}
			}
		}, "chat-relay-poll");
		t.setDaemon(true);
		t.start();
	}

	/** On the main looper: stores each message, then hands it to the push or the receive listeners. */
	private void deliver(JsonArray batch) {
		int left = batch.size();
		for (JsonElement e : batch) {
			left--;
			Message m = toMessage(e.getAsJsonObject());
			record(m, false);
			if (m instanceof PushNotificationMessage) {
				if (sPushListener != null) sPushListener.onReceivePushMessage((PushNotificationMessage) m);
				continue;
			}
			OnReceiveMessageListener kit = RongIM.getOnReceiveMessageListener();
			if (sReceiveListener != null) sReceiveListener.onReceived(m, left);
			if (kit != null) kit.onReceived(m, left);
		}
		changed();
	}

	private static Message toMessage(JsonObject o) {
		Message m = o.has("push") && o.get("push").getAsBoolean()
				? new PushNotificationMessage(text(o, "pushContent"), text(o, "senderName")) : new Message();
		m.setMessageId(o.get("messageId").getAsInt());
		m.setConversationType(ConversationType.valueOf(text(o, "type")));
		m.setTargetId(text(o, "targetId"));
		m.setSenderUserId(text(o, "senderUserId"));
		m.setObjectName(text(o, "objectName"));
		m.setSentTime(o.get("sentTime").getAsLong());
		m.setReceivedTime(System.currentTimeMillis());
		byte[] data = String.valueOf(text(o, "content")).getBytes(StandardCharsets.UTF_8);
		Class<? extends MessageContent> type;
		synchronized (sTypes) {
			type = sTypes.get(m.getObjectName());
		}
		try {
			m.setContent(type == null ? new UnknownMessage(m.getObjectName(), data) : type.getConstructor(byte[].class).newInstance(data));
		} catch (ReflectiveOperationException e) {
			m.setContent(new UnknownMessage(m.getObjectName(), data));
		}
		return m;
	}

	private static String text(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** Adds a message to its conversation when its type is stored (chat rooms keep none); incoming counted types raise the unread count. */
	private synchronized void record(Message m, boolean outgoing) {
		MessageTag tag = m.getContent().getClass().getAnnotation(MessageTag.class);
		int flag = tag == null ? MessageTag.ISPERSISTED : tag.flag();
		if ((flag & MessageTag.ISPERSISTED) == 0 || m.getConversationType() == ConversationType.CHATROOM) return;
		String key = key(m.getConversationType(), m.getTargetId());
		history.computeIfAbsent(key, k -> new ArrayList<>()).add(m);
		Conversation c = conversations.remove(key);
		if (c == null) c = new Conversation(m.getConversationType(), m.getTargetId());
		conversations.put(key, c);
		UserInfo sender = m.getContent().getUserInfo();
		String senderName = sender != null ? sender.getName()
				: m instanceof PushNotificationMessage ? ((PushNotificationMessage) m).getSenderName() : null;
		c.setLatestMessage(m.getContent());
		c.setSenderUserId(m.getSenderUserId());
		c.setSenderUserName(senderName);
		c.setReceivedTime(m.getReceivedTime());
		if (!outgoing && (flag & MessageTag.ISCOUNTED) != 0) c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
		String title = titles.get(key);
		if (title == null && m.getConversationType() == ConversationType.PRIVATE) {
			UserInfo u = userInfo(m.getTargetId());
			title = u != null ? u.getName() : outgoing ? null : senderName;
		} else if (title == null && m.getConversationType() == ConversationType.GROUP && RongIM.getGroupInfoProvider() != null) {
			Group g = RongIM.getGroupInfoProvider().getGroupInfo(m.getTargetId());
			title = g == null ? null : g.getName();
		}
		c.setConversationTitle(title != null ? title : c.getConversationTitle() != null ? c.getConversationTitle() : m.getTargetId());
	}

	private void changed() {
		for (Runnable r : new ArrayList<>(watchers)) r.run();
	}
}
