// Stand-in for the chat SDK's contact notice ("RC:ContactNtf"), e.g. the one a friend add sends.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:ContactNtf", flag = MessageTag.ISPERSISTED)
public class ContactNotificationMessage extends NotificationMessage {
	private String operation;
	private String sourceUserId;
	private String targetUserId;
	private String message;

	private ContactNotificationMessage(String operation, String sourceUserId, String targetUserId, String message) {
		this.operation = operation;
		this.sourceUserId = sourceUserId;
		this.targetUserId = targetUserId;
		this.message = message;
	}

	public ContactNotificationMessage(byte[] data) {
		JSONObject o = read(data);
		operation = o.optString("operation", null);
		sourceUserId = o.optString("sourceUserId", null);
		targetUserId = o.optString("targetUserId", null);
		message = o.optString("message", null);
	}

	public static ContactNotificationMessage obtain(String operation, String sourceUserId, String targetUserId, String message) {
		return new ContactNotificationMessage(operation, sourceUserId, targetUserId, message);
	}

	@Override
	public byte[] encode() {
		return write("operation", operation, "sourceUserId", sourceUserId, "targetUserId", targetUserId, "message", message);
	}

	public String getOperation() { return operation; }
	public String getSourceUserId() { return sourceUserId; }
	public String getTargetUserId() { return targetUserId; }
	public String getMessage() { return message; }
}
