/*
 * Lists a class's bean properties by asking java.beans.Introspector once per class and keeping the
 * copied PropertyDesc array in a static map. getPropertyDesc scans that array for a name, so both
 * methods share the same cache.
 */
package com.evreno.core.commons.util.reflect;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bean properties read through java.beans.Introspector, cached per class.
 */
public class ReflectUtil {

    /**
     * Keyed by class and never cleared, so each introspected class stays cached for the life of
     * the class loader.
     */
    private static final ConcurrentHashMap<Class<?>, PropertyDesc[]> descsMap = new ConcurrentHashMap<Class<?>, PropertyDesc[]>();

    /**
     * every bean property of the class
     *
     * @param clazz
     * @return
     */
    public static PropertyDesc[] getPropertyDescs(Class<?> clazz) {
        PropertyDesc[] descs = descsMap.get(clazz);
        // On a miss the array is built outside any lock; two threads that miss at once may each
        // build one, and the later put replaces the earlier.
        if (descs == null) {
            try {
                BeanInfo info = Introspector.getBeanInfo(clazz);
                // Without a stop class the Introspector also reports the read-only "class"
                // property from Object.getClass.
                PropertyDescriptor[] pds = info.getPropertyDescriptors();
                descs = new PropertyDesc[pds.length];
                for (int i = 0; i < pds.length; i++) {
                    PropertyDescriptor pd = pds[i];
                    descs[i] = new PropertyDesc(pd.getName(), pd.getReadMethod(), pd.getWriteMethod(), pd.getPropertyType());
                }
            } catch (IntrospectionException e) {
                e.printStackTrace();
                // Only a successful build reaches the put below, so a failed class is retried on
                // the next call.
                throw new IllegalArgumentException(e);
            }
            descsMap.put(clazz, descs);
        }
        return descs;
    }

    /**
     * the bean property of that name, or null
     *
     * @param clazz
     * @param name
     * @return
     */
    public static PropertyDesc getPropertyDesc(Class<?> clazz, String name) {
        // A linear scan of the cached array; null when no property has that name.
        for (PropertyDesc desc : getPropertyDescs(clazz)) {
            if (desc.getName().equals(name)) {
                return desc;
            }
        }
        return null;
    }
}
