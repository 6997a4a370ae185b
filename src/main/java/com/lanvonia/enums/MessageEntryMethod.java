/*
 * Whether message input is typed as hex or text; UNDEF displays as an empty string.
 */
package com.lanvonia.enums;

public enum MessageEntryMethod {
	UNDEF, HEX, TEXT;

	@Override
	public String toString() {
		if (HEX.equals(this)) {
			return "Hex";
		} else if (TEXT.equals(this)) {
			return "Text";
		}
		return "";
	}

	public boolean isHex() {
		return HEX.equals(this);
	}
}
