package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.enums.MessageEntryMethod;
import com.lanvonia.model.Partition;

import java.util.Map;

/**
 * Key decoder of topics whose messages have no key: the key is not shown.
 */
public class NoKeyDecoder extends MessageDecoder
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
		return KEY_NO_KEY;
	}

	@Override
	public String decode(Partition partition, long messageOffset, byte[] msgBytes, Map<String, byte[]> headers)
	{
		return "";
	}

	@Override
	public String toString()
	{
		return I18NHelper.getUIString("commonui_no_key");
	}
}
