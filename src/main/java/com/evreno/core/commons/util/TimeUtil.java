package com.evreno.core.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time constants in milliseconds, and date parsing.
 */
public class TimeUtil {

	public static final long MINUTE = 60 * 1000L;

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" text; a text that does not fit throws
	 * IllegalArgumentException.
	 */
	public static Date parse(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
	}
}
