// Stand-in for the chat SDK's chat-room info: the room id and its members' user ids.
package io.rong.imlib.model;

import java.util.List;

public class ChatRoomInfo {
	public enum ChatRoomMemberOrder { RC_CHAT_ROOM_MEMBER_DESC }

	private final List<String> members;

	public ChatRoomInfo(String chatRoomId, List<String> members) {
		this.members = members;
	}

	public List<String> getMemberInfo() { return members; }
}
