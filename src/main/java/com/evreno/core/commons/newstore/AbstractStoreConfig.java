/*
 * Supplies default settings for a StoreConfig: three attempts for init and three for reload, a
 * 30-minute reload period, empty failure hooks, and a key fixed at construction. Subclasses still
 * provide buildCache and defaultCache. resetFlag clears the mail flag, and CopyOnWriteStore.build
 * calls it after each buildCache call that does not throw.
 */
package com.evreno.core.commons.newstore;

import java.util.concurrent.TimeUnit;

public abstract class AbstractStoreConfig<T> implements StoreConfig<T>{
	
	/**
	 * 默认的缓存刷新时间，默认30分钟
	 */
	private static final long DEFAULT_RELOAD_PERIOD = TimeUnit.MINUTES.toMillis(30);
	
	/**
	 * 初始化时获取缓存数据的最大尝试次数
	 * @return
	 */
	public int getAllowErrorsForInit() {
		return 3;
	}
	
	/**
	 * 缓存刷新时获取缓存数据的最大尝试次数
	 * @return
	 */
	public int getAllowErrorsForReload() {
		return 3;
	}
	
	/**
	 * 缓存数据更新时间间隔
	 * @return
	 */
	public long getReloadPeriod() {
		// 30 minutes, which is 1,800,000 milliseconds; StoreManager.add uses it as the delay
		// between reloads.
		return DEFAULT_RELOAD_PERIOD;
	}
	
	private volatile boolean sentMail = false;
	
	private final Object sentMailLock = new Object();

	/**
	 * 缓存初始化失败的拓展 hook，默认不做处理
	 */
	public void errorProcessOnInit() {
		
	}
	
	/**
	 * 缓存信息刷新失败的 拓展 hook
	 */
	public void errorProcessOnReload() {
		
	}
		
	//关键key定义，和StoreKey定义一样
	private String key;
	
	protected AbstractStoreConfig(String key) {
		this.key = key;
	}
	public String getKey() {
		return key;
	}
	
	protected boolean sendMailOnError() {
		return true;
	}

	public void resetFlag() {
		sentMail = false;
	}
	
}
