// Stand-in for the chat SDK's push notification: a message sent with the push flag, with its push text and sender name.
package io.rong.notification;

import io.rong.imlib.model.Message;

public class PushNotificationMessage extends Message {
	private String pushContent;
	private String senderName;

	public PushNotificationMessage(String pushContent, String senderName) {
		this.pushContent = pushContent;
		this.senderName = senderName;
	}

	public String getPushContent() { return pushContent; }
	public String getSenderName() { return senderName; }
}
