/*
 * Keeps one Store per key in a static map and creates a CopyOnWriteStore on the first request. A
 * later request with the same key gets the first store, and its new config is ignored. Lookups by
 * StoreKey use its name as the key, and a string that valueOfEx maps to null gives null.
 */
package com.evreno.core.commons.newstore;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class StoreFactory {
	
	private static ConcurrentMap<String, Store> stores = new ConcurrentHashMap<String, Store>(); 

	public static <T> Store<T> createCopyOnWriteStore(StoreConfig<T> config) {
		String key=config.getKey();
		Store<T> store = stores.get(key);
		if (store == null) {
			
			// The second check under the lock stops two threads that both missed the first lookup
			// from each creating a store.
			synchronized (stores) {

				if (stores.containsKey(key)) {
					store = stores.get(key);
				} else {
					store = new CopyOnWriteStore<T>(config);
					stores.put(key, store);
				}
			}
		}
		
		return store;
	}
	
	public static <T> Store<T> getCopyOnWriteStoreByStoreKey(StoreKey key) {
		return stores.get(key.name());
	}
	
	public static <T> Store<T> getCopyOnWriteStoreByStoreKey(String key) {
		StoreKey storeKey =  StoreKey.valueOfEx(key);
		if(storeKey!=null) {
			return stores.get(storeKey.name());
		}else {
		return null;
		}
	}
}
