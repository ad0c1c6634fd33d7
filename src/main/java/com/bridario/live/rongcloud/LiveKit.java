/*
 * Shared static state for the live room's chat. init() must run first: it keeps the application
 * context, registers the two custom message types and installs a receive listener that passes on
 * only chat-room messages for the room in sRoomId. joinChatRoom sets that id and quitChatRoom
 * clears it. Arriving messages and messages this client sent successfully both go through
 * dispatch(), which fills in missing sender info and posts the same Message to every registered
 * Handler.
 */
package com.bridario.live.rongcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.rongcloud.ui.message.AnnouncementMessage;
import com.bridario.live.rongcloud.ui.message.GiftMessage;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * The live room's chat: the current user, the joined chat room, and the Handlers its messages go
 * to (what 0 for one that arrived, 1 for one this client sent; obj the Message). It uses the chat
 * client that the IM module's login connected.
 */
public class LiveKit {
    private static final String TAG = "LiveKit";
    /**
     * Values of Message.what for the Handlers: MESSAGE_ARRIVED comes from the receive listener,
     * MESSAGE_SENT from a successful sendMessage.
     */
    public static final int MESSAGE_ARRIVED = 0;
    public static final int MESSAGE_SENT = 1;
    private static Context sContext;
    private static UserInfo sCurrentUser;
    private static String sRoomId;
    private static final List<Handler> sHandlers = new ArrayList<>();

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        RongIMClient.registerMessageType(GiftMessage.class);
        RongIMClient.registerMessageType(AnnouncementMessage.class);
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                // While no room is joined sRoomId is null and equals() is false, so every message
                // is dropped until joinChatRoom runs again.
                if (message.getConversationType() != Conversation.ConversationType.CHATROOM
                        || !message.getTargetId().equals(sRoomId)) {
                    return false;
                }
                dispatch(MESSAGE_ARRIVED, message);
                return true;
            }
        });
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setCurrentUser(UserInfo user) {
        sCurrentUser = user;
    }

    public static UserInfo getCurrentUser() {
        return sCurrentUser;
    }

    /**
     * Opens the live room: dataJson is the room (Zoom JSON), targetJson the host's publish address
     * ({"url":…}), play 0 for a viewer and 1 for the host.
     */
    public static void StartActive(Activity activity, String dataJson, String targetJson, int play, int screenOrientation) {
        Intent intent = new Intent(activity, LiveShowActivity.class);
        // The room JSON travels under KEY_TARGETID and the publish address under KEY_URL.
        intent.putExtra(LiveShowActivity.KEY_TARGETID, dataJson);
        intent.putExtra(LiveShowActivity.KEY_URL, targetJson);
        intent.putExtra(LiveShowActivity.KEY_FLAG, play);
        intent.putExtra(LiveShowActivity.KEY_ORIENTATION, screenOrientation);
        activity.startActivity(intent);
    }

    public static void addEventHandler(Handler handler) {
        // A handler added twice is kept once, so it never gets a message twice, and a single
        // removeEventHandler call drops it.
        if (!sHandlers.contains(handler)) sHandlers.add(handler);
    }

    public static void removeEventHandler(Handler handler) {
        sHandlers.remove(handler);
    }

    public static void joinChatRoom(String roomId, int defMessageCount, RongIMClient.OperationCallback callback) {
        // The id is set before the join call, so messages arriving while the join is in progress
        // already pass the filter; it stays set even if the join fails.
        sRoomId = roomId;
        RongIMClient.getInstance().joinChatRoom(roomId, defMessageCount, callback);
    }

    public static void quitChatRoom(RongIMClient.OperationCallback callback) {
        String roomId = sRoomId;
        // Cleared before the quit call, so the listener drops this room's messages at once; the
        // old id is still the one passed to quit.
        sRoomId = null;
        RongIMClient.getInstance().quitChatRoom(roomId, callback);
    }

    /** Sends content, signed with the current user, to the joined room. */
    public static void sendMessage(final MessageContent content) {
        // The sender's user info travels inside the content, so receivers can show a name without
        // looking it up.
        content.setUserInfo(sCurrentUser);
        final Message message = Message.obtain(sRoomId, Conversation.ConversationType.CHATROOM, content);
        RongIMClient.getInstance().sendMessage(message, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer messageId) {
                // Sender id and sent time are filled in only when the client left them unset (null
                // or 0), so MESSAGE_SENT handlers always get both.
                if (message.getSenderUserId() == null) {
                    message.setSenderUserId(RongIMClient.getInstance().getCurrentUserId());
                }
                if (message.getSentTime() == 0) message.setSentTime(System.currentTimeMillis());
                dispatch(MESSAGE_SENT, message);
            }

            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                // A failed send is only logged; no handler hears of it.
                Log.e(TAG, "send to " + message.getTargetId() + " failed: " + errorCode);
            }
        }, null);
    }

    private static void dispatch(int what, Message message) {
        MessageContent content = message.getContent();
        if (content != null && content.getUserInfo() == null) {
            // With no user info, the sender id serves as both id and name, with no portrait;
            // ChatListAdapter then shows the id as the name.
            content.setUserInfo(new UserInfo(message.getSenderUserId(), message.getSenderUserId(), null));
        }
        // Loops over a copy, so the handler list can change meanwhile without disturbing the loop;
        // every handler gets the same Message object as obj.
        for (Handler handler : new ArrayList<>(sHandlers)) {
            handler.obtainMessage(what, message).sendToTarget();
        }
    }
}
