package com.lanvonia.common;

/**
 * The value bytes of a read message.
 */
public class MessageWrapper {

	private byte[] message;

	public MessageWrapper(byte[] message) {
		this.message = message;
	}

	public byte[] getMessage() {
		return message;
	}

	public int getLength() {
		return null == message ? 0 : message.length;
	}
}
