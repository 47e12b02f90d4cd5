/*
 * Contract for a cache holder: init and reload fill it, handle reacts to notices, and cache reads
 * it.
 */
package com.evreno.core.commons.newstore;

import java.util.Map;

public interface Store<T> {

	public void reload();
	
	public void init();
	
	public void handle(Map<String, String> props);

	public T cache();

	public String printCache();

	public StoreConfig<T> getConfig();
	
}
