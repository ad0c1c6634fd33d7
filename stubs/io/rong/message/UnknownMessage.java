// Stand-in for the chat SDK's content of an unregistered object name: keeps the name and the raw body.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class UnknownMessage extends MessageContent {
	private final String objectName;
	private final byte[] data;

	public UnknownMessage(String objectName, byte[] data) {
		this.objectName = objectName;
		this.data = data;
	}

	@Override
	public byte[] encode() {
		return data;
	}

	public String getObjectName() { return objectName; }
}
