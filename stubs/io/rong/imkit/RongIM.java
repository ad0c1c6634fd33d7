// Stand-in for the chat UI kit's entry point: init, connect, listeners and providers, message templates,
// input extensions and opening the conversation screen (ConversationActivity). Chat work is done by RongIMClient.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

public class RongIM {
	public enum SentMessageErrorCode { UNKNOWN, NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM, REJECTED_BY_BLACKLIST }

	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		interface LocationCallback {
			void onSuccess(LocationMessage message);

			void onFailure(String msg);
		}
	}

	public interface OnSendMessageListener {
		/** Returns the message to send (null cancels it). */
		Message onSend(Message message);

		/** errorCode is null when the send succeeded. */
		boolean onSent(Message message, SentMessageErrorCode errorCode);
	}

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface GroupInfoProvider {
		Group getGroupInfo(String groupId);
	}

	private static RongIM sInstance;
	private static LocationProvider sLocationProvider;
	private static UserInfoProvider sUserInfoProvider;
	private static GroupInfoProvider sGroupInfoProvider;
	private static RongIMClient.OnReceiveMessageListener sReceiveListener;
	static ConversationBehaviorListener sBehaviorListener;
	static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> sTemplates = new HashMap<>();
	static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> sExtensions = new HashMap<>();
	private OnSendMessageListener mSendListener;

	public static void init(Context context) {
		RongContext.init(context);
		if (sInstance == null) sInstance = new RongIM();
	}

	/** Null until init. */
	public static RongIM getInstance() {
		return sInstance;
	}

	public RongIMClient getRongIMClient() {
		return RongIMClient.getInstance();
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		RongIMClient.connect(token, callback);
	}

	public void logout() {
		RongIMClient.getInstance().logout();
	}

	/** The template's @ProviderTag names the content class it renders. */
	public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
		ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
		if (tag == null) throw new IllegalArgumentException("no @ProviderTag on " + provider.getClass());
		sTemplates.put(tag.messageContent(), provider);
	}

	public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
		sExtensions.put(type, providers);
	}

	public static void setLocationProvider(LocationProvider provider) {
		sLocationProvider = provider;
	}

	public static LocationProvider getLocationProvider() {
		return sLocationProvider;
	}

	/**
	 * The cache flag is ignored here, so each message row drawn asks the provider again. The kit
	 * keeps the provider's answers when the flag is true.
	 */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) {
		sUserInfoProvider = provider;
	}

	public static UserInfoProvider getUserInfoProvider() {
		return sUserInfoProvider;
	}

	/**
	 * As with user info, the cache flag is dropped here. The kit caches group info when it is
	 * true.
	 */
	public static void setGroupInfoProvider(GroupInfoProvider provider, boolean cache) {
		sGroupInfoProvider = provider;
	}

	public static GroupInfoProvider getGroupInfoProvider() {
		return sGroupInfoProvider;
	}

	/** Gets every arriving message that is not a push, next to RongIMClient's own receive listener. */
	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		sReceiveListener = listener;
	}

	public static RongIMClient.OnReceiveMessageListener getOnReceiveMessageListener() {
		return sReceiveListener;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		sBehaviorListener = listener;
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
		mSendListener = listener;
	}

	public OnSendMessageListener getSendMessageListener() {
		return mSendListener;
	}

	public void sendMessage(Message message, String pushContent, String pushData, RongIMClient.SendMessageCallback callback) {
		RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback, null);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		// The kit opens the app's own conversation activity through a view intent whose data URI
		// carries the type, target and title. This stub starts its ConversationActivity with plain
		// extras instead.
		Intent intent = new Intent(context, ConversationActivity.class)
				.putExtra("conversationType", type.name()).putExtra("targetId", targetId).putExtra("title", title);
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void startPrivateChat(Context context, String userId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, userId, title);
	}

	/** Creates the discussion on the relay, then opens its conversation screen. */
	public void createDiscussionChat(final Context context, List<String> userIds, final String title) {
		RongIMClient.getInstance().createDiscussion(title, userIds, new RongIMClient.ResultCallback<String>() {
			@Override
			public void onSuccess(String discussionId) {
				startConversation(context, Conversation.ConversationType.DISCUSSION, discussionId, title);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
	}
}
