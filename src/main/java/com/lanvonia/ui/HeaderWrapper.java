package com.lanvonia.ui;

import java.nio.charset.StandardCharsets;

import org.apache.kafka.common.header.Header;

/**
 * A message header typed by the user: its key and its text value, sent as UTF-8.
 */
public class HeaderWrapper implements Header {

	private final String key;
	private final String value;

	public HeaderWrapper(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String key() {
		return key;
	}

	public byte[] value() {
		return null == value ? null : value.getBytes(StandardCharsets.UTF_8);
	}

	public String getValue() {
		return value;
	}
}
