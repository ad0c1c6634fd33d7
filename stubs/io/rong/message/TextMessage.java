// Stand-in for the chat SDK's text message ("RC:TxtMsg").
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:TxtMsg")
public class TextMessage extends MessageContent {
	private String content;
	private String extra;

	private TextMessage(String text) {
		this.content = text;
	}

	public TextMessage(byte[] data) {
		JSONObject o = read(data);
		content = o.optString("content", null);
		extra = o.optString("extra", null);
	}

	public static TextMessage obtain(String text) {
		return new TextMessage(text);
	}

	@Override
	public byte[] encode() {
		return write("content", content, "extra", extra);
	}

	public String getContent() { return content; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }
}
