/*
 * Lets callers work with MemInfo keys on a MemCacheManager supplied by subclasses: each public
 * method resolves the key's string and forwards it to a private helper or straight to the manager.
 * Storing null deletes the key instead, and each delete that succeeds then calls afterDelete.
 * Failures in get, set, replace, delete and bulk get are printed and swallowed, so reads yield
 * null or an empty map, while incr and decr let exceptions reach the caller.
 */
package com.evreno.memcache.util;

import com.evreno.memcache.MemCacheManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

public abstract class MemLogic <T extends Enum<T> & IMemKey> {
    /**
     * Called on every operation rather than held here, so the subclass controls which manager is
     * used.
     */
    public abstract MemCacheManager getMgr();

    /**
     * Subclass hook receiving the resolved string key, suffix included, of an entry deleted
     * through this class.
     */
    public abstract void afterDelete(final String key);
    
    private Object getFromCache(final String key) {
        try {
            return getMgr().get(key);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private void setToCache(final String key, final Object value, final int expiry) {
        try {
            // A null value removes the entry instead of storing null, which also triggers
            // afterDelete.
            if (value == null) {
                this.delFromCache(key);
            } else {
                getMgr().set(key, value, expiry);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void setToCache(final String key, final Object value, final Date expiryDate) {
        try {
            if (value == null) {
                this.delFromCache(key);
            } else {
                getMgr().set(key, value, expiryDate);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void replaceToCache(final String key, final Object value) {
        try {
            if (value == null) {
                this.delFromCache(key);
            } else {
                getMgr().replace(key, value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void delFromCache(final String key) {
        try {
            getMgr().delete(key);
            // Reached only if delete did not throw; an exception from delete or from the hook is
            // printed and swallowed.
            afterDelete(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * counter
     * @param key 
     * @param num 
     * @return long 
     */
    public long incr(final MemInfo<T> key,final long num) {
        // No try/catch here, so manager exceptions propagate, and the returned value is whatever
        // the manager reports.
        return getMgr().incr(key.getRealKey(), num);
    }
    
    public long decr(final MemInfo<T> key,final long num) {
        return getMgr().decr(key.getRealKey(), num);
    }

    /**
     * set to cache
     * @param key
     * @param value
     */
    public void setToCache(MemInfo<T> key,final Object value) {
        // Expiry comes from the key's enum constant through MemInfo.getTime.
        this.setToCache(key.getRealKey(), value, key.getTime());
    }
    
    /**
     * set to cache
     * @param key
     * @param value
     * @param expiry 
     */
	public void setToCache(MemInfo<T> key,final Object value, final int expiry) {
		this.setToCache(key.getRealKey(), value, expiry);
    }
    
	/**
	 * set to cache
	 * @param key
	 * @param value
	 * @param expiryDate 
	 */
	public void setToCache(MemInfo<T> key,final Object value,final Date expiryDate) {
        this.setToCache(key.getRealKey(), value, expiryDate);
    }

	/**
	 * replace to cache
	 * @param key
	 * @param value
	 */
	public void replaceToCache(MemInfo<T> key,final Object value) {
        this.replaceToCache(key.getRealKey(), value);
    }

    /**
     * delete from cache 
     * @param key
     */
	public void delFromCache(MemInfo<T> key) {
        this.delFromCache(key.getRealKey());
    }

    /**
     * get from cache
     * @param <R>
     * @param key
     * @return object 
     */
	@SuppressWarnings("unchecked")
	public <R> R getFromCache(MemInfo<T> key) {
        R object = null;
        try {
            // The cast to R is unchecked, so a mismatched type only shows up where the caller uses
            // the result; a miss and a failed read both return null.
            object = (R) this.getFromCache(key.getRealKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
    
    /**
     * get bulk from cache 
     * @param keys keys
     * @return map
     */
    public Map<String, Object> getBulk(final MemInfo<T>... keys) {
        Map<String, Object> map = null;
        // Strings line up by index with the given keys; duplicates are passed through as they are.
        final String[] strs = new String[keys.length];
        for (int i = 0; i < strs.length; i++) {
            strs[i] = keys[i].getRealKey();
        }
        try {
            map = getMgr().getBulk(strs);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A failed call or a null reply both become Collections.emptyMap, which is immutable, so
        // callers cannot add to the result.
        if (map == null) {
            map = Collections.emptyMap();
        }
        return map;
    }
    
	/**
	 * get bulk from cache 
	 * @param keys
	 * @return map
	 */
    public Map<String, Object> getBulk(final Collection<MemInfo<T>> keys) {
        Map<String, Object> map = null;
        final Collection<String> strs = new ArrayList<String>();
        // Same flow as the varargs form, but it collects the strings in a list; a null collection
        // throws here, outside the try.
        for (MemInfo<T> key :keys) {
            strs.add(key.getRealKey());
        }
        try {
            map = getMgr().getBulk(strs);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (map == null) {
            map = Collections.emptyMap();
        }
        return map;
    }
}
