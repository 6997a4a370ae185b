/*
 * Holds application-wide names, file names, version numbers and license values, plus one license
 * date check.
 */
package com.lanvonia.common;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Constants and static methods shared by application
 */
public class Constants {
	public static final String APP_NAME = I18NHelper.getString("umessages", "constants_app_name");
	public static final String APP_DIRECTORY_OLD = ".lanvonia";
	public static final String APP_DIRECTORY = ".lanvonia2";
	public static final String SERVERGROUPS_FILE = "servergroups.xml";
	public static final String USER_SETTINGS_FILE = "settings.xml";
	public static final String CONNECTION_SETTINGS_FILE = "connections.xml";
	public static final String BROSER_HISTORY_FILE = "browserhistory.xml";
	public static final String LICENSE_FILE = "license.ktl";
	public static final double LICENSE_VERSION_PREV = 1.0;
	public static final Double LICENSE_VERSION = 2.0;

	public static final String PASSWORD_CHAR_ENCODING = "utf-8";
	public static final int MAX_PASSWORD_LEN_BYTES = 128;
	
	public static final String VERSION_MAJOR = "2";
	public static final String VERSION_MINOR = "0";
	public static final String VERSION_MINOR_MINOR = "1";
	/**
	 * A third part of 0 is left out. With the values shown, 2, 0 and 1 give 2.0.1, while a third
	 * part of 0 would give 2.0.
	 */
	public static final String VERSION_STRING = "0".equalsIgnoreCase(VERSION_MINOR_MINOR) ? VERSION_MAJOR + "." + VERSION_MINOR : VERSION_MAJOR + "." + VERSION_MINOR + "." + VERSION_MINOR_MINOR;
	public static final String BETA_STRING = "";
	public static final String BUILD_DATE = "Feb 07, 2018";

	public static final int TRIAL_PERIOD = 30;
	
	/**
	 * Returns true only when the given date is strictly after a fixed cutoff day. Only year, month
	 * and day are set on a calendar for the current moment, so the cutoff's time of day is the
	 * current time. A null date throws NullPointerException.
	 */
	public static boolean upgradeableLicense(Date supportEndDate) {
		Calendar lastValidSupportEndDate = GregorianCalendar.getInstance();
		lastValidSupportEndDate.set(Calendar.YEAR, 2018);
		lastValidSupportEndDate.set(Calendar.MONTH, Calendar.JANUARY);
		lastValidSupportEndDate.set(Calendar.DAY_OF_MONTH, 1);
		return supportEndDate.after(lastValidSupportEndDate.getTime());
	}
}
