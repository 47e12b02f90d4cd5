/*
 * Client factory using Ketama hashing, with the operation timeout fixed at 5000 ms.
 */
package com.evreno.memcache;

import net.spy.memcached.KetamaConnectionFactory;

public class MemCacheConnectionFactory extends KetamaConnectionFactory {
	private int default_timeout = 5000;
	@Override
	public long getOperationTimeout() {
		return this.default_timeout;
	}
}
