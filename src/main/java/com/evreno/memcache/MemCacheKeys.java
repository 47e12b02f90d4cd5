/*
 * Defines named pool keys and second-based duration constants for expiry values. MemCacheManager
 * matches pool names against these keys.
 */
package com.evreno.memcache;

public class MemCacheKeys {
	// pool
	public static MemCacheKeys pool_default = new MemCacheKeys("default");
	public static MemCacheKeys pool_localhost = new MemCacheKeys("localhost");
	
	// time
	public static long second = 1;
	public static long minute = second*60;
	public static long hour = minute*60;
	public static long day = hour*24;
	public static long month = day*30;
	/**
	 * A month is taken as 30 days, so a year is 360 days, or 31,104,000 seconds.
	 */
	public static long year = month*12;
	
	private String pool_name;
	
	protected MemCacheKeys(String pool_name){
		this.pool_name=pool_name;
	}
	
	public String getPoolName() {
		return this.pool_name;
	}	
}
