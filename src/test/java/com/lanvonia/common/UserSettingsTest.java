/*
 * Checks that UserSettings writes its settings to XML and reads them back, and how the date in the
 * settings element's encoding attribute sets evalExpired.
 */
package com.lanvonia.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class UserSettingsTest {

	private static UserSettings readBack(String encoding) throws Exception {
		UserSettings settings = new UserSettings();
		String xml = settings.toXml();
		// Replaces the settings element's encoding attribute with the given text, so a fresh
		// UserSettings reads back just that value.
		xml = xml.replaceFirst("<settings encoding=\"[^\"]*\"", "<settings encoding=\"" + encoding + "\"");
		UserSettings read = new UserSettings();
		read.fromXML(xml);
		return read;
	}

	private static String encode(Date date) {
		// Writes the date's milliseconds XORed with Long.MAX_VALUE. For example, 0 milliseconds
		// becomes 9223372036854775807.
		return "" + (date.getTime() ^ Long.MAX_VALUE);
	}

	@Test
	void settingsAreSavedAndReadBack() throws Exception {
		UserSettings settings = new UserSettings();
		settings.settings.put(UserSettings.KEY_STORM_ROOT, new Setting(UserSettings.KEY_STORM_ROOT, "/storm", true, 4, true));
		settings.settings.put(UserSettings.KEY_ZOOKEEPER_TIMEOUT, new Setting(UserSettings.KEY_ZOOKEEPER_TIMEOUT, 2500, true, 1, true));
		settings.setFile(UserSettings.KEY_DATAEXPORT_DEST_DIR, "/tmp/export");

		UserSettings read = new UserSettings();
		read.fromXML(settings.toXml());

		assertEquals("/storm", read.getStringSetting(UserSettings.KEY_STORM_ROOT));
		assertEquals(2500, read.getIntSetting(UserSettings.KEY_ZOOKEEPER_TIMEOUT));
		// This setting was never set here, so 1000 is the default that is read back.
		assertEquals(1000L, read.getLongSetting(UserSettings.KEY_DATAEXPORT_MESSAGE_COUNT));
		assertEquals("/tmp/export", read.getFile(UserSettings.KEY_DATAEXPORT_DEST_DIR).getPath());
		assertFalse(read.evalExpired);
	}

	@Test
	void evaluationExpiresAfterThirtyDaysOrOnABadDate() throws Exception {
		Calendar cal = Calendar.getInstance();
		// Twenty-nine days ago is still within the period. Two more days back, 31 in all, is past
		// it.
		cal.add(Calendar.DATE, -29);
		assertFalse(readBack(encode(cal.getTime())).evalExpired);
		cal.add(Calendar.DATE, -2);
		assertTrue(readBack(encode(cal.getTime())).evalExpired);
		// A date one day in the future and text that is not a number both count as expired.
		assertTrue(readBack(encode(new Date(System.currentTimeMillis() + 86_400_000L))).evalExpired);
		assertTrue(readBack("not a date").evalExpired);
	}
}
