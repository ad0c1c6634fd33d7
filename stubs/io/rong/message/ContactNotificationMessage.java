// Stand-in for the chat SDK's contact notice ("RC:ContactNtf"), e.g. the one a friend add sends.
package io.rong.message;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:ContactNtf", flag = MessageTag.ISPERSISTED)
public class ContactNotificationMessage extends NotificationMessage {
	private String message;

	public ContactNotificationMessage(byte[] data) {
		message = read(data).optString("message", null);
	}

	@Override
	public byte[] encode() {
		return write("message", message);
	}

	public String getMessage() { return message; }
}
