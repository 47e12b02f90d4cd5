package com.evreno.core.commons.newstore;

import java.util.Map;

/**
 * The store keys: a store config's key is the name of one of these.
 */
public enum StoreKey implements StoreNotifyAble {

	test;

	/**
	 * The constant of that name, or null where there is none (valueOf throws).
	 */
	public static StoreKey valueOfEx(String name) {
		for (StoreKey key : values()) {
			if (key.name().equals(name)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Reloads the store here and tells the other processes.
	 */
	public void flushAll(Map<String, String> props) {
		StoreManager.getInstance().notify(name(), props, StoreKey.class);
	}

	/**
	 * Tells the other processes only.
	 */
	public void flushRemote(Map<String, String> props) {
		StoreManager.getInstance().notify(name(), props, StoreKey.class, false);
	}
}
