/*
 * Contract for a cache key: base string, expiry time, MemInfo factory.
 */
package com.evreno.memcache.util;

/**
 * Memcache key definition
 */
public interface IMemKey {
    public String getKey();
    public int getTime();
    MemInfo<? extends IMemKey> build(Object extAppendKey);
}
