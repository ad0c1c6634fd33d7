// Stand-in for the chat SDK's rich content message ("RC:ImgTextMsg"); the app only tells it apart, so its body is kept as is.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:ImgTextMsg")
public class RichContentMessage extends MessageContent {
	private final JSONObject body;

	public RichContentMessage(byte[] data) {
		body = read(data);
	}

	@Override
	public byte[] encode() {
		return body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}
}
