package com.evreno.core.commons.newstore;

import com.evreno.core.commons.util.TimeUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A freshly built value replaces the volatile cache field in one write, so readers see either the
 * whole old value or the whole new one.
 */
public class CopyOnWriteStore<T> implements Store<T> {

	private volatile boolean inited = false;
	
	/**
	 * 是否已注册到StoreManager
	 */
	private volatile boolean registered = false;

	/**
	 * 获取缓存，首次调用时注册到StoreManager
	 * 
	 * @return
	 */
	public T cache() {

		// Double-checked so only the first caller registers. StoreManager.add runs init before
		// this returns.
		if (!registered) {
			synchronized (this) {

				if (!registered) {
					StoreManager.getInstance().add(this,  config.getReloadPeriod());
					registered = true;
				}
			}
		}
		return cache;
	}

	private volatile T cache;
	
	/**
	 * 初始化失败后，设置下次重新加载时间
	 */
	private long retryDelayOnInitErr = TimeUtil.MINUTE;
	
	private StoreConfig<T> config;
	
	private String key;
	
	CopyOnWriteStore(StoreConfig<T> config) {
		this.config = config;
		this.key = config.getKey();
	}

	/**
	 * Makes up to allowTimes attempts, one second apart. A thrown exception or a null result
	 * counts as a failure. Returns null if all attempts fail or allowTimes is zero or less. An
	 * interrupt during the pause ends the attempts and stays set on the thread.
	 */
	private T build(int allowTimes) {

		T tmp = null;

		int error = 0;

		while (error < allowTimes) {

			try {
				tmp = config.buildCache();
				config.resetFlag();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (tmp != null) {
				break;
			}

			error++;

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();// 一般不会出现
				Thread.currentThread().interrupt();
				break;
			}
		}

		return tmp;
	}

	public void init() {

		if (!inited) {
			T tmp = build(config.getAllowErrorsForInit());

			// Serves the default and retries init after 60 seconds on a new daemon Timer thread,
			// which ends after that run. inited stays false until a build succeeds.
			if (tmp == null) {
				config.errorProcessOnInit();
				cache = config.defaultCache();
				final Timer timer = new Timer(true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						init();
					}
				}, retryDelayOnInitErr);
			} else {
				cache = tmp;
				inited = true;
			}
		}
	}

	public void reload() {

		T tmp = build(config.getAllowErrorsForReload());

		// A failed reload keeps the previous value.
		if (tmp == null) {
			config.errorProcessOnReload();
		} else {
			cache = tmp;
		}
	}

	public void handle(Map<String, String> props) {
		reload();
	}
	
	public StoreConfig<T> getConfig() {

		return config;
	}

	public String printCache() {

		if (cache == null) {
			return "哥们，还没初始化呢";
		} else {

			return cache.toString();
		}
	}
}
