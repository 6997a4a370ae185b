/*
 * Turns a byte range into two-digit hex text, lowercase unless asked otherwise, and parses
 * even-length hex text back into bytes, rejecting any other input with a localized exception.
 */
package com.lanvonia.common;

/**
 * Bytes as hex text and back.
 */
public class HexString {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String bufferToHex(byte[] buffer) {
		return bufferToHex(buffer, 0, buffer.length, false);
	}

	public static String bufferToHex(byte[] buffer, int offset, int length, boolean upperCase) {
		StringBuilder hex = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++) {
			// The shift and mask take the high and low four bits, so byte -1 gives ff and byte 10
			// gives 0a; masking after the shift drops the sign-extended bits.
			hex.append(DIGITS[(buffer[i] >> 4) & 0x0f]).append(DIGITS[buffer[i] & 0x0f]);
		}
		return upperCase ? hex.toString().toUpperCase() : hex.toString();
	}

	public static boolean validHex(String text) {
		return null != text && text.length() % 2 == 0 && text.matches("[0-9a-fA-F]*");
	}

	public static byte[] hexToBuffer(String text) throws Exception {
		if (!validHex(text))
			throw I18NHelper.createException("umessages", "hexstring_invalid_hex", text);
		byte[] buffer = new byte[text.length() / 2];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
		}
		return buffer;
	}
}
