package com.lanvonia.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HexStringTest {

	@Test
	void hexTextToBytesAndBack() throws Exception {
		byte[] bytes = HexString.hexToBuffer("00ff7F10");
		assertArrayEquals(new byte[] { 0, (byte) 0xff, 0x7f, 0x10 }, bytes);
		assertEquals("00ff7f10", HexString.bufferToHex(bytes));
		assertEquals("FF7F", HexString.bufferToHex(bytes, 1, 2, true));
	}

	@Test
	void invalidHexIsRefused() {
		assertFalse(HexString.validHex("abc"));
		assertFalse(HexString.validHex("zz"));
		assertThrows(Exception.class, () -> HexString.hexToBuffer("0g"));
	}

	@Test
	void xmlIsIndented() throws Exception {
		String pretty = XmlFormatter.prettyFormat("<a><b x=\"1\">t</b></a>");
		assertTrue(pretty.contains("\n  <b x=\"1\">t</b>"), pretty);
		assertThrows(Exception.class, () -> XmlFormatter.prettyFormat("not xml"));
	}
}
