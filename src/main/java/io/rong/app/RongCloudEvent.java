/*
 * One shared instance fills every SDK role: init registers it as the user and group info provider
 * and as the conversation behaviour listener, and setOtherListener adds the message listeners.
 * Each incoming callback reads mMessageListener into a local once, so the same listener is used
 * for the whole call even if it is replaced meanwhile. When no listener is registered, received
 * and push messages are reported as not handled.
 */
package io.rong.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.app.database.UserInfos;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.notification.PushNotificationMessage;

/**
 * Hands the chat SDK's received, sent and push messages to the one registered MessageListener,
 * answers the SDK's user and group info from RongClientContext, and turns a tap on a portrait in a
 * conversation into showUserHomeTarget with homeActivityClass brought forward.
 */
public class RongCloudEvent implements RongIMClient.OnReceiveMessageListener, RongIM.OnSendMessageListener,
        RongIMClient.OnReceivePushMessageListener, RongIM.ConversationBehaviorListener,
        RongIM.UserInfoProvider, RongIM.GroupInfoProvider {

    /**
     * Must be set before a portrait tap can open anything; while it is null the tap is reported as
     * not handled.
     */
    public static Class<?> homeActivityClass;
    /**
     * Written with the tapped user's id just before homeActivityClass is started, so that activity
     * can read it.
     */
    public static String showUserHomeTarget;

    private static final RongCloudEvent mRongCloudInstance = new RongCloudEvent();
    private MessageListener mMessageListener;

    public interface MessageListener {
        void onSent(Message message);

        boolean onReceived(Message message, int count);

        boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage);
    }

    public static void init(Context context) {
        RongIM.setUserInfoProvider(mRongCloudInstance, true);
        RongIM.setGroupInfoProvider(mRongCloudInstance, true);
        RongIM.setConversationBehaviorListener(mRongCloudInstance);
    }

    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }

    /**
     * Registers the message listeners; called once a connect has succeeded.
     */
    public void setOtherListener() {
        RongIM.setOnReceiveMessageListener(this);
        RongIM.getInstance().setSendMessageListener(this);
        RongIMClient.setOnReceivePushMessageListener(this);
    }

    public void setMessageListener(MessageListener listener) {
        mMessageListener = listener;
    }

    public void removeMessageListener(MessageListener listener) {
        // Clears only when the given listener is still the current one, so a stale caller cannot
        // remove a newer registration.
        if (mMessageListener == listener) {
            mMessageListener = null;
        }
    }

    @Override
    public boolean onReceived(Message message, int left) {
        MessageListener listener = mMessageListener;
        return listener != null && listener.onReceived(message, left);
    }

    @Override
    public Message onSend(Message message) {
        // Every outgoing message is passed on unchanged.
        return message;
    }

    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {
        MessageListener listener = mMessageListener;
        if (listener != null) {
            listener.onSent(message);
        }
        // The listener is told of every sent message whatever errorCode holds, and the result is
        // false in every case.
        return false;
    }

    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
        MessageListener listener = mMessageListener;
        return listener != null && listener.onReceivePushMessage(pushNotificationMessage);
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        if (userInfo == null || homeActivityClass == null) {
            return false;
        }
        showUserHomeTarget = userInfo.getUserId();
        Intent intent = new Intent(context, homeActivityClass);
        // REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
        // another one, and NEW_TASK allows starting it from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        UserInfos user = RongClientContext.getInstance().getUserInfoById(userId);
        // Builds the SDK's UserInfo from the stored user: an unknown id gives null, and a missing
        // portrait gives a null URI.
        return user == null ? null : new UserInfo(user.getUserid(), user.getUsername(),
                user.getPortrait() == null ? null : Uri.parse(user.getPortrait()));
    }

    @Override
    public Group getGroupInfo(String groupId) {
        // Answered only from RongClientContext's in-memory group map; nothing is fetched here.
        return RongClientContext.getInstance().getGroupMap().get(groupId);
    }
}
