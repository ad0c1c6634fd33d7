// Stand-in for the chat SDK's voice message ("RC:VcMsg"); the app only tells it apart, so its body is kept as is.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:VcMsg")
public class VoiceMessage extends MessageContent {
	private final JSONObject body;

	public VoiceMessage(byte[] data) {
		body = read(data);
	}

	@Override
	public byte[] encode() {
		return body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}
}
