package com.priroria.framework.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

	/**
	 * Now, as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Re-formats date from one pattern to another; a date that doesn't match from (or null) is
	 * given back as it is.
	 */
	public static String formatDate(String date, String from, String to) {
		try {
			return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(date));
		} catch (Exception e) {
			return date;
		}
	}
}
