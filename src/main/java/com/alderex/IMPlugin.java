/*
 * Bridges a Cordova web view to the RongCloud IM client. execute dispatches JavaScript actions
 * (host configuration, login, opening home or chat screens, status query, theme) to helper
 * classes. The plugin also acts as a message listener and pushes each incoming message into the
 * page through window.pushIMMessage. It registers as listener on resume and unregisters on pause
 * and destroy. Status snapshots from makeStatusInfos go either to window.pushStatusChanged on
 * resume or back to the caller of getStatus.
 */
package com.alderex;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import io.rong.app.RongClientContext;
import io.rong.app.RongCloudEvent;
import io.rong.app.RongCloudManager;
import io.rong.app.ZXLTheme;
import io.rong.app.database.UserInfos;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.NotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationMessage;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPlugin extends CordovaPlugin implements RongCloudEvent.MessageListener {

	/**
	 * Created when the plugin is constructed, so posted runnables run on that thread's looper;
	 * incoming messages are turned into JSON there, not on the listener's calling thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * Tenant from the last login action; chatTo appends it to bare ids, and while it is empty ids
	 * pass through unchanged.
	 */
	String _TenantId = "";

	/**
	 * Case-insensitive linear search that returns the index of the first match in dest, or -1; for
	 * example "ChatTo" against execute's action list gives 4, which is the switch case used.
	 */
	public int findIndexOf(String src, String... dest) {
		int iRet = -1;
		int icount = dest.length;
		for (int i = 0; i < icount; i++) {
			if (src.compareToIgnoreCase(dest[i]) == 0) {
				iRet = i;
				break;
			}
		}
		return iRet;
	}

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
        int actionIndex = -1;
        Log.i("IMPlugin","execute action:"+action);
		// Known actions are handled here; unknown ones fall through to super.execute.
		if ((actionIndex = findIndexOf(action, "config","loginWithPwd",
				"loginWithAuthToken", "showHome", "chatTo", "getStatus","setTheme")) > -1) {
			switch (actionIndex) {
			case 0: {
				String host = args.optString(0);
				if (!TextUtils.isEmpty(host)) {
					if (host.charAt(host.length() - 1) != '/') {
						host = host + "/";
					}
					host = host + "im/";
					RongClientContext.getInstance().setHOST(host);
				}
			}
			    break;
            case 1: {// loginWithPwd
				_TenantId = args.optString(0);
				String sUserId = args.optString(1);
				String sPwd = args.optString(2);
				RongClientContext.getInstance().loginWithPwd(_TenantId, sUserId, sPwd);
				// Success is reported as soon as the login call returns, so the callback carries
				// no login result.
				callbackContext.success();
				}
				break;
			case 2: {// loginWithAuthToken
				_TenantId = args.optString(0);
				String sUserId = args.optString(1);
				String sAuthToken = args.optString(2);
				RongClientContext.getInstance().loginWithAuthToken(_TenantId, sUserId,sAuthToken);
				callbackContext.success();
				break;
			}
			case 3: {// showHome
				RongCloudEvent.homeActivityClass = cordova.getActivity().getClass();
				RongCloudManager.startHomeActivity(cordova.getActivity());
			}
			    break;
			case 4: {// chatTo
				
				String sUserId = args.optString(0);//与我通话者的ID或者是群聊的ID
				// Qualifies bare ids with the tenant: "alice" with tenant "t1" becomes "alice@t1",
				// while an id already containing @ or an empty tenant leaves the id as given.
				if (!TextUtils.isEmpty(sUserId)&& !TextUtils.isEmpty(_TenantId)&& sUserId.indexOf("@") < 0) {
					sUserId = sUserId + "@" + _TenantId;
				}
				String sUserName=args.optString(1);//与我通话用户的名字或者是群聊的名字
				RongCloudEvent.homeActivityClass = cordova.getActivity().getClass();
				RongCloudManager.chatTo(cordova.getActivity(), sUserId,sUserName);
			}
				break;
            case 5: {// getStatus
				// Without an IM instance the caller receives an empty object; otherwise it gets
				// totalUnreadCount and the conversation list.
				JSONObject j = new JSONObject();
				if (RongIM.getInstance() != null) {
					j = makeStatusInfos(true);
				}
				callbackContext.success(j);
			}
				break;
            case 6:{//设置主题
                // A theme argument that fails to read or configure is silently ignored; this case
                // then falls into default, which only breaks.
                if (args.length()>0){
                    try {
                        JSONObject theme=args.getJSONObject(0);
                        ZXLTheme.config(theme);
                    }catch(java.lang.Exception ex){

                    }
                }
            }
            default:
                break;
			}
		}
		// Every known action returns true, including config, showHome, chatTo and setTheme, which
		// never invoke the callback; unknown actions go to the base class.
		return actionIndex > -1 || super.execute(action, args, callbackContext);
	}

	private String formatTime(long time) {
		// java.sql.Time holds the full millisecond timestamp, so the pattern prints both date and
		// time, using the device's default time zone.
		Time when = new Time(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(Calendar.getInstance().getTimeZone());
		return format.format(when);
	}

	public void onResume(boolean multitasking) {
		super.onResume(multitasking);
		RongCloudEvent.getInstance().setMessageListener(this);
		if (RongClientContext.getInstance().isLogined()) {
			pushStatusChanged();
		}
		// The pending target is consumed once; finally clears it even if showUserHome throws, so
		// it is not replayed on the next resume.
		if (RongCloudEvent.showUserHomeTarget != null) {
			try {
				showUserHome(RongCloudEvent.showUserHomeTarget);
			} finally {
				RongCloudEvent.showUserHomeTarget = null;
			}
		}
	}

	public void showUserHome(String userId) {
		if (userId != null) {
			try {
				Intent intent = new Intent();
				// Only the part before @ reaches the page, so "alice@t1" is delivered as "alice";
				// quote() turns it into a valid JavaScript string literal.
				String[] idParts = userId.split("@");
				// Starts the Cordova activity's own class, bringing the web view forward before
				// the page is told which user to show.
				intent.setClass(this.cordova.getActivity(), this.cordova.getActivity().getClass());
				this.cordova.getActivity().startActivity(intent);
				makeStatusInfos(false);
				String sJavaScript = "window.pushShowUserHome(" + JSONObject.quote(idParts[0]) + ");";
				webView.sendJavascript(sJavaScript);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void pushStatusChanged() {
		try {
			JSONObject j = makeStatusInfos(false);
			String sJavaScript = "window.pushStatusChanged(" + j.toString()+ ");";
			webView.sendJavascript(sJavaScript);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onPause(boolean multitasking) {
		super.onPause(multitasking);
		RongCloudEvent.getInstance().removeMessageListener(this);
	}

	public void onSent(Message message) {
	}

	public boolean onReceived(Message message, int count) {
		pushMessageToWebView(message);
		return false;
	}

	/**
	 * Push notifications take the same path as messages; doPushMessageToWebView checks for this
	 * type to use its sender name and push text.
	 */
	public boolean onReceivePushMessage(
			PushNotificationMessage pushNotificationMessage) {
		pushMessageToWebView(pushNotificationMessage);
		return true;
	}

	/**
	 * Media and rich messages map to fixed bracketed labels and text messages to their own text.
	 * Notifications and any other type give null: makeStatusInfos then drops the conversation,
	 * while doPushMessageToWebView substitutes a generic text.
	 */
	private String getMessageText(MessageContent content) {
		String sContent = null;
		if (content instanceof ImageMessage) {
			sContent = "[图片]";
		} else if (content instanceof LocationMessage) {
			sContent = "[位置]";
		} else if (content instanceof VoiceMessage) {
			sContent = "[语音]";
		} else if (content instanceof RichContentMessage) {
			sContent = "[消息]";
		} else if (content instanceof TextMessage) {
			TextMessage msg = (TextMessage) content;
			sContent = msg.getContent();
		} else if (content instanceof NotificationMessage) {
			sContent = null;
		}
		return sContent;
	}

	/**
	 * Builds {totalUnreadCount, conversations[]}. Each entry holds the type ordinal as a string,
	 * sender id, resolved sender name, title, formatted time and display text. Conversations whose
	 * latest message maps to null are left out, and with no client the object is empty.
	 */
	private JSONObject makeStatusInfos(boolean hasConvasaction)throws JSONException {
		JSONObject j = new JSONObject();
		if (RongIM.getInstance() != null
				&& RongIM.getInstance().getRongIMClient() != null) {
			int iTotalUnreadCount = RongIM.getInstance().getRongIMClient()
					.getTotalUnreadCount();
			j.put("totalUnreadCount", iTotalUnreadCount);
			List<Conversation> conversations = RongIM.getInstance().getRongIMClient()
					.getConversationList();
			if (conversations != null) {
				JSONArray jConversations = new JSONArray();
				Iterator<Conversation> iter = conversations.iterator();
				while (iter.hasNext()) {
					Conversation item = iter.next();
					String sContent = getMessageText(item.getLatestMessage());
					if (sContent != null) {
						JSONObject jItem = new JSONObject();
						jItem.put("conversationType", String.valueOf(item
								.getConversationType().ordinal()));
						jItem.put("senderUserId", item.getSenderUserId());
						jItem.put("senderUserName", validateUserName(item.getSenderUserId(),item.getSenderUserName()));
						jItem.put("title", item.getConversationTitle());
						jItem.put("receivedTime",
								formatTime(item.getReceivedTime()));
						jItem.put("content", sContent);
						jConversations.put(jItem);
					}
				}
				j.put("conversations", jConversations);
			}
		}
		return j;
	}

	/**
	 * Treats two nulls as equal and otherwise compares ignoring case.
	 */
	private boolean sameText(String s1, String s2) {
		return ((s1 == null && s2 == null) || (s1 != null && s2 != null && s1
				.compareToIgnoreCase(s2) == 0));
	}

	/**
	 * Fills a missing name: the current user gets the fixed label for oneself, others get the name
	 * from the local UserInfos lookup, or "" when none is found. A non-empty name is returned
	 * unchanged, and an empty id returns the name as given.
	 */
	private String validateUserName(String userId, String userName) {
		if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId)) {
			if (sameText(RongIMClient.getInstance().getCurrentUserId(), userId)) {
				userName = "我";
			} else {
				UserInfos userInfo = RongClientContext.getInstance()
						.getUserInfoById(userId);
				if (userInfo != null) {
					userName = userInfo.getUsername();
				} else {
					userName = "";
				}
			}
		}
		return userName;
	}

	private void doPushMessageToWebView(Message message) {
		JSONObject j = new JSONObject();
		try {
			int iTotalUnreadCount = RongIM.getInstance().getRongIMClient()
					.getTotalUnreadCount();
			j.put("totalUnreadCount", iTotalUnreadCount);
			// Unlike status entries, which use the ordinal, the type is sent here in its
			// toString() form.
			j.put("conversationType", message.getConversationType().toString());
			j.put("senderUserId", message.getSenderUserId());
			j.put("targetUserId", message.getTargetId());

			if (message instanceof PushNotificationMessage) {
				PushNotificationMessage pushMessage = (PushNotificationMessage) message;
				j.put("senderUserName",validateUserName(message.getSenderUserId(),pushMessage.getSenderName()));
				j.put("content", pushMessage.getPushContent());
			} else {
				j.put("senderUserName",validateUserName(message.getSenderUserId(),""));
				String sContent = getMessageText(message.getContent());
				if (sContent != null) {
					j.put("content", sContent);
				} else {
					j.put("content", "新的消息");
				}
			}
			j.put("receivedTime", formatTime(message.getReceivedTime()));

			String sJavaScript = "window.pushIMMessage(" + j.toString() + ");";
			webView.sendJavascript(sJavaScript);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	public void pushMessageToWebView(final Message message) {
		mHandler.post(new Runnable() {
			// 重写方法
			public void run() {
				doPushMessageToWebView(message);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Unregisters before the base teardown so the listener does not keep a destroyed plugin.
		RongCloudEvent.getInstance().removeMessageListener(this);
		super.onDestroy();
	}
}
