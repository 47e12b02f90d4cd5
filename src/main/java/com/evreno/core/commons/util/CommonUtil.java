package com.evreno.core.commons.util;

public class CommonUtil {

	/**
	 * The JVM system property of that name, else the default.
	 */
	public static String getProperty(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}
}
