/*
 * Decoder that shows a message body as hex text, in uppercase unless it is constructed with false.
 * It reports HEX as its entry method and "byte_array" as its key.
 */
package com.lanvonia.ui;

import com.lanvonia.common.HexString;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.enums.MessageEntryMethod;
import com.lanvonia.model.Partition;

import java.util.Map;

public class ByteArrayDecoder extends MessageDecoder
{
	protected boolean	upperCase;

	public ByteArrayDecoder()
	{
		this(true);
	}

	public ByteArrayDecoder(boolean upperCase)
	{
		this.upperCase = upperCase;
	}

	@Override
	public boolean isString()
	{
		return false;
	}

	@Override
	public MessageEntryMethod getMessageEntryMethod()
	{
		return MessageEntryMethod.HEX;
	}

	@Override
	public String key()
	{
		return "byte_array";  //$NON-NLS-1$
	}

	@Override
	public String decode(Partition partition, long messageOffset, byte[] msgBytes, Map<String, byte[]> headers)
	{
		// A null or empty body returns an empty string without reaching the hex conversion.
		// Otherwise the whole array from offset 0 is converted, and the partition, offset and
		// headers have no effect on the result.
		if (null == msgBytes || msgBytes.length < 1)
			return ""; //$NON-NLS-1$

		return HexString.bufferToHex(msgBytes, 0, msgBytes.length, upperCase);
	}

	@Override
	public String toString()
	{
		return I18NHelper.getUIString("commonui_byte_array"); //$NON-NLS-1$
	}
}
