/*
 * Holds what ReflectUtil copies out of one java.beans PropertyDescriptor: the name, getter, setter
 * and type, each set once in the constructor and never changed. A read-only property has a null
 * write method and a write-only one a null read method, so callers must check before invoking
 * either.
 */
package com.evreno.core.commons.util.reflect;

import java.lang.reflect.Method;

/**
 * One bean property: its name, its getter and setter (either may be null) and its type.
 */
public class PropertyDesc {

    private final String name;

    private final Method readMethod;

    private final Method writeMethod;

    private final Class<?> propertyType;

    public PropertyDesc(String name, Method readMethod, Method writeMethod, Class<?> propertyType) {
        this.name = name;
        this.readMethod = readMethod;
        this.writeMethod = writeMethod;
        this.propertyType = propertyType;
    }

    public String getName() {
        return name;
    }

    public Method getReadMethod() {
        return readMethod;
    }

    public Method getWriteMethod() {
        return writeMethod;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }
}
