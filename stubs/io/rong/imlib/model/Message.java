// Stand-in for the chat SDK's message model (non-final: the push notification message extends it).
package io.rong.imlib.model;

public class Message {
	private Conversation.ConversationType conversationType;
	private String targetId;
	private int messageId;
	private String senderUserId;
	private String objectName;
	private MessageContent content;
	private long sentTime;
	private long receivedTime;

	/**
	 * Only target, type and content are set here; id, sender, object name and times stay 0 or null
	 * until set, and the SDK's direction, status and extra fields are absent.
	 */
	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message m = new Message();
		m.targetId = targetId;
		m.conversationType = type;
		m.content = content;
		return m;
	}

	public Conversation.ConversationType getConversationType() { return conversationType; }
	public void setConversationType(Conversation.ConversationType type) { this.conversationType = type; }
	public String getTargetId() { return targetId; }
	public void setTargetId(String targetId) { this.targetId = targetId; }
	public int getMessageId() { return messageId; }
	public void setMessageId(int messageId) { this.messageId = messageId; }
	public String getSenderUserId() { return senderUserId; }
	public void setSenderUserId(String senderUserId) { this.senderUserId = senderUserId; }
	public String getObjectName() { return objectName; }
	public void setObjectName(String objectName) { this.objectName = objectName; }
	public MessageContent getContent() { return content; }
	public void setContent(MessageContent content) { this.content = content; }
	public long getSentTime() { return sentTime; }
	public void setSentTime(long sentTime) { this.sentTime = sentTime; }
	public long getReceivedTime() { return receivedTime; }
	public void setReceivedTime(long receivedTime) { this.receivedTime = receivedTime; }
}
