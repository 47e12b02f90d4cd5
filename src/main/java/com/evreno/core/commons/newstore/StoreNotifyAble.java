/*
 * Declares two flush operations that each take a property map.
 */
package com.evreno.core.commons.newstore;

import java.util.Map;

public interface StoreNotifyAble {
    
    public void flushAll(Map<String, String> props);

    public void flushRemote(Map<String, String> props);
    
}
