// Stand-in for the chat SDK's conversation model: one entry of the client's local conversation list.
package io.rong.imlib.model;

/**
 * Unlike the SDK's Conversation, which also carries fields such as the draft, the pinned-to-top
 * flag and the sent time, this stub keeps only the fields shown here.
 */
public class Conversation {
	public enum ConversationType { NONE, PRIVATE, DISCUSSION, GROUP, CHATROOM }

	private final ConversationType conversationType;
	private final String targetId;
	private String conversationTitle;
	private MessageContent latestMessage;
	private String senderUserId;
	private String senderUserName;
	private long receivedTime;
	private int unreadMessageCount;

	public Conversation(ConversationType conversationType, String targetId) {
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	public ConversationType getConversationType() { return conversationType; }
	public String getTargetId() { return targetId; }
	public String getConversationTitle() { return conversationTitle; }
	public void setConversationTitle(String title) { this.conversationTitle = title; }
	public MessageContent getLatestMessage() { return latestMessage; }
	public void setLatestMessage(MessageContent latestMessage) { this.latestMessage = latestMessage; }
	public String getSenderUserId() { return senderUserId; }
	public void setSenderUserId(String senderUserId) { this.senderUserId = senderUserId; }
	public String getSenderUserName() { return senderUserName; }
	public void setSenderUserName(String senderUserName) { this.senderUserName = senderUserName; }
	public long getReceivedTime() { return receivedTime; }
	public void setReceivedTime(long receivedTime) { this.receivedTime = receivedTime; }
	public int getUnreadMessageCount() { return unreadMessageCount; }
	public void setUnreadMessageCount(int count) { this.unreadMessageCount = count; }
}
