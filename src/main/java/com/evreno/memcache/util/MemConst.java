package com.evreno.memcache.util;

public class MemConst {
	/**
	 * one second
	 */
	public static final int second = 1;

	/**
	 * one minute
	 */
	public static final int minute = 60;

	/**
	 * one hour
	 */
	public static final int hour = minute * 60;

	/**
	 * one day
	 */
	public static final int day = hour * 24;
}
