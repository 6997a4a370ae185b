package com.lanvonia.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/**
	 * Uses a 24-hour clock in the JVM default time zone.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * The argument is milliseconds since the epoch.
	 */
	public static String dateString(long l) {
		return dateString(new Date(l));
	}
	
	/**
	 * A null date gives an empty string.
	 */
	public static String dateString(Date d) {
		if (null == d) {
			return "";
		}
		return dateFormat.format(d);
	}
	
	public static boolean safeEquals(Date s1, Date s2) {
		// Okay if both are null or reference equal
		if (s1 == s2) {
			return true;
		}
		
		// If only one argument is null, then they
		// aren't equals
		if (s1 == null ^ s2 == null) {
			return false;
		}
		
		return s1.equals(s2);
	}
}
