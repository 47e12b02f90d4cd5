/*
 * Pairs an enum cache key with the string actually stored in the cache, formed by appending an
 * optional suffix to the enum's key. Equality and hashing use only that string, so instances from
 * different enum constants that produce the same string are equal. Expiry is read from the enum on
 * each call.
 */
package com.evreno.memcache.util;

public class MemInfo<T extends Enum<T> & IMemKey> {
    private final T key;
    
    private final String realKey;
    
    public String getRealKey() {
        return this.realKey;
    }
    
    public int getTime() {
        return this.key.getTime();
    }
    
	private MemInfo(T key,Object ext) {
		this.key = key;
		// Example: key "user_" with ext 42 gives "user_42"; a null ext leaves the enum's key
		// unchanged.
		this.realKey = ext != null ? this.key.getKey() + ext : this.key.getKey();
	}
	
	public static <E extends Enum<E> & IMemKey> MemInfo<E> build (E key,Object ext) {
		return new MemInfo<E>(key, ext);
	}
	
	@Override
	public String toString() {
		return this.realKey;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((realKey == null) ? 0 : realKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		@SuppressWarnings("rawtypes")
        MemInfo other = (MemInfo) obj;
		if (realKey == null) {
			if (other.realKey != null)
				return false;
		} else if (!realKey.equals(other.realKey))
			return false;
		return true;
	}
}
