/*
 * Supplies what a Store needs: its key, reload period, attempt limits, builder, fallback value and
 * failure hooks.
 */
package com.evreno.core.commons.newstore;

public interface StoreConfig<T> {

	public String getKey();

	public long getReloadPeriod();
		
	public int getAllowErrorsForInit();

	public int getAllowErrorsForReload();

	public T buildCache() throws Exception;
	
	public T defaultCache();

	public void errorProcessOnInit();

	public void errorProcessOnReload();
	
	public void resetFlag();
}
