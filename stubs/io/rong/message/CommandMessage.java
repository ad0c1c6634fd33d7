// Stand-in for the chat SDK's command message ("RC:CmdMsg"): a name and its data, neither stored nor counted.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:CmdMsg", flag = MessageTag.NONE)
public class CommandMessage extends MessageContent {
	private String name;
	private String data;

	private CommandMessage(String name, String data) {
		this.name = name;
		this.data = data;
	}

	public CommandMessage(byte[] bytes) {
		JSONObject o = read(bytes);
		name = o.optString("name", null);
		data = o.optString("data", null);
	}

	public static CommandMessage obtain(String name, String data) {
		return new CommandMessage(name, data);
	}

	@Override
	public byte[] encode() {
		return write("name", name, "data", data);
	}

	public String getName() { return name; }
	public String getData() { return data; }
}
