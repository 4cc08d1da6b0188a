package com.galvitia.gps.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {

	private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String DISPLAY_FORMAT = "dd MMM yyyy HH:mm";

	/**
	 * Reads the first 19 characters as a server time and writes them in the given pattern. Text
	 * that is no such time comes back unchanged.
	 */
	public static String formatDate(String date, String pattern) {
		try {
			Date parsed = new SimpleDateFormat(SERVER_FORMAT).parse(date.substring(0, 19));
			return new SimpleDateFormat(pattern).format(parsed);
		} catch (Exception e) {
			return date;
		}
	}
}
