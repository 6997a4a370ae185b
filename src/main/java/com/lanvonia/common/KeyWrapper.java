package com.lanvonia.common;

/**
 * The key bytes of a read message; null when the message has no key.
 */
public class KeyWrapper {

	private byte[] message;

	public KeyWrapper(byte[] message) {
		this.message = message;
	}

	public byte[] getMessage() {
		return message;
	}

	public int getLength() {
		return null == message ? 0 : message.length;
	}

	public boolean isEmpty() {
		return getLength() < 1;
	}
}
