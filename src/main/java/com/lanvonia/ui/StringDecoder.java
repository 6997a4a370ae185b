/*
 * A message decoder that turns key or value bytes into UTF-8 text and marks entry as text. key()
 * gives the identifier KEY_STRING and toString gives the translated label.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.enums.MessageEntryMethod;
import com.lanvonia.model.Partition;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Shows a key or value as UTF-8 text.
 */
public class StringDecoder extends MessageDecoder
{
	@Override
	public boolean isString()
	{
		return true;
	}

	@Override
	public MessageEntryMethod getMessageEntryMethod()
	{
		return MessageEntryMethod.TEXT;
	}

	@Override
	public String key()
	{
		return KEY_STRING;
	}

	@Override
	public String decode(Partition partition, long messageOffset, byte[] msgBytes, Map<String, byte[]> headers)
	{
		// A null array, e.g. a message without a key, decodes to empty text, and invalid UTF-8
		// sequences become replacement characters instead of failing.
		return null == msgBytes ? "" : new String(msgBytes, StandardCharsets.UTF_8);
	}

	@Override
	public String toString()
	{
		return I18NHelper.getUIString("commonui_string");
	}
}
