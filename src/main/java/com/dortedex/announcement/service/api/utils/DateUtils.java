package com.dortedex.announcement.service.api.utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class DateUtils {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Reads a yyyy-MM-dd date as the start of that day when startOfDay is true, else as its last
	 * second, so a range that starts and ends on one day covers the whole day.
	 */
	public static Timestamp convertStringToDate(String date, boolean startOfDay) {
		// A null date becomes "null 00:00:00" and makes Timestamp.valueOf throw
		// IllegalArgumentException, as any malformed date does. The time is read in the JVM's
		// default zone.
		return Timestamp.valueOf(date + (startOfDay ? " 00:00:00" : " 23:59:59"));
	}

	/**
	 * Writes the date part as yyyy-MM-dd; null stays null.
	 */
	public static String convertTimestampToString(Timestamp timestamp) {
		// A new SimpleDateFormat is made per call because the class is not thread-safe.
		return timestamp != null ? new SimpleDateFormat(DATE_FORMAT).format(timestamp) : null;
	}
}
