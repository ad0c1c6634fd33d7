// Stand-in for the chat SDK's information notice ("RC:InfoNtf"): stored, not counted as unread.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends NotificationMessage {
	private String message;

	private InformationNotificationMessage(String message) {
		this.message = message;
	}

	public InformationNotificationMessage(byte[] data) {
		JSONObject o = read(data);
		message = o.optString("message", null);
	}

	public static InformationNotificationMessage obtain(String message) {
		return new InformationNotificationMessage(message);
	}

	@Override
	public byte[] encode() {
		return write("message", message);
	}

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}
