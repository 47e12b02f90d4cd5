/*
 * Reads, writes and checks JavaBean properties by reflection, using the PropertyDesc descriptors
 * that ReflectUtil returns for a class. fieldsList caches the names of readable properties per
 * class and exclusion set in a shared static map. readValue and writeValue find the getter or
 * setter through readMethod or writeMethod and invoke it; they print and swallow any failure.
 * trimModel trims every String property that has both accessors. checkRange enforces the bounds
 * that a RangeCheck annotation on a getter declares, and throws IllegalArgumentException on the
 * first property that fails.
 */
package com.evreno.core.commons.util.reflect;

import com.evreno.core.commons.dto.MultiInsert;
import com.evreno.core.commons.model.RangeCheck;
import com.evreno.core.commons.util.TimeUtil;
import com.evreno.core.commons.verify.VerifyUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ModelUtil
 */
public class ModelUtil {

    /**
     * Cache shared by all callers: the key is the class name, plus the exclusion set's text when
     * one is given, and the value is the list of property names. Two threads that miss on the same
     * key at once may both build the list, and the later put replaces the earlier.
     */
    private static final ConcurrentHashMap<String, String[]> fieldsMap = new ConcurrentHashMap<String, String[]>();

    /**
     * get field list
     *
     * @param clazz
     * @param ban
     * @return
     */
    public static String[] fieldsList(Class<? extends Object> clazz, Set<String> ban) {
        //get key
        String key = clazz.getName();
        // For a HashSet ban of {"id"} on class a.User the key becomes "a.User.[id]", so a null ban
        // ("a.User") and an empty set ("a.User.[]") get separate entries.
        if (ban != null) {
            key += "." + ban.toString();
        }
        // The array returned is the cached instance itself, so a caller that changes its elements
        // changes what every later caller with the same key receives.
        String[] fs = fieldsMap.get(key);
        if (fs == null) {
            //find field
            PropertyDesc[] pds = ReflectUtil.getPropertyDescs(clazz);
            List<String> list = new ArrayList<String>();
            // get names
            for (PropertyDesc pd : pds) {
                // Only properties with a getter are listed; write-only properties are left out.
                Method read = pd.getReadMethod();
                if (read != null) {
                    String name = pd.getName();
                    // A null ban means nothing is excluded.
                    if ((name != null) && ((ban == null) || (!ban.contains(name)))) {
                        list.add(name);
                    }
                }
            }

            fs = list.toArray(new String[list.size()]);
            fieldsMap.put(key, fs);
        }

        return fs;
    }

    /**
     * Returns null when ReflectUtil has no descriptor for the name or when the property has no
     * getter.
     */
    public static Method readMethod(final Class<?> clazz, final String name)
            throws SecurityException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        PropertyDesc pd = ReflectUtil.getPropertyDesc(clazz, name);
        return (pd != null) ? pd.getReadMethod() : null;
    }

    /**
     * A null result can mean there is no getter, the getter returned null, or the call failed (for
     * example a null vo), since every exception is printed and turned into null.
     */
    public static Object readValue(Object vo, String name) {
        try {
            Method method = readMethod(vo.getClass(), name);
            if (method == null) return null;

            return method.invoke(vo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when there is no descriptor or the property has no setter.
     */
    public static Method writeMethod(final Class<?> clazz, final String name)
            throws SecurityException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        PropertyDesc pd = ReflectUtil.getPropertyDesc(clazz, name);
        return (pd != null) ? pd.getWriteMethod() : null;
    }

    /**
     * Does nothing when there is no setter; a failed call, such as a value of the wrong type for
     * the setter, is printed and swallowed.
     */
    public static void writeValue(Object vo, String name, Object value) {
        try {
            Method method = writeMethod(vo.getClass(), name);
            if (method != null) {
                method.invoke(vo, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * trim all String value
     *
     * @param vo    - JavaBean Object
     * @param escape - escape property name
     */
    public static void trimModel(Object vo, String... escape) {

        // One try covers the whole loop, so an exception on one property stops the pass: earlier
        // properties stay trimmed and later ones are not touched.
        try {
            // With no escape names the set is empty and every property is a candidate.
            Set<String> bans = new HashSet<String>(Arrays.asList(escape));
            PropertyDesc[] pds = ReflectUtil.getPropertyDescs(vo.getClass());
            for (PropertyDesc pd : pds) {
                String name = pd.getName();
                // Excluded names are skipped before the getter is even called.
                if (bans.contains(name)) {
                    continue;
                }
                Method read = pd.getReadMethod();
                if (read == null) {
                    continue;
                }
                Object value = read.invoke(vo);
                // Null values and values of any type other than String are left as they are.
                if ((value == null) || (!(value instanceof String))) {
                    continue;
                }

                Method write = pd.getWriteMethod();
                if (write == null) {
                    continue;
                }
                // For example " abc " is written back as "abc"; the setter is called even when the
                // value had no spaces to trim.
                write.invoke(vo, ((String) value).trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each property is dispatched on its declared type: Date, or a primitive or boxed int, long,
     * float, double, byte or short. Properties of any other type are ignored. For a matching type,
     * only a RangeCheck placed on the getter counts. notNull rejects a null value, and min and max
     * are inclusive bounds given as strings, where an empty string means no bound. A violation
     * throws IllegalArgumentException with no message, and the first failing property ends the
     * check.
     */
    public static void checkRange(Object vo) {
        PropertyDesc[] descs = ReflectUtil.getPropertyDescs(vo.getClass());
        for (PropertyDesc desc : descs) {
            Class<?> type = desc.getPropertyType();
            // Date bounds are parsed by TimeUtil.parse and compared in epoch milliseconds, so a
            // date equal to min or max passes.
            if (type == Date.class) {
                Method getter = desc.getReadMethod();
                RangeCheck rangeCheck = getter.getAnnotation(RangeCheck.class);
                if (rangeCheck != null) {
                    try {
                        Date date = (Date) getter.invoke(vo);
                        // Without notNull, a null value passes, because both bound checks require
                        // a non-null value.
                        if (rangeCheck.notNull() && date == null) {
                            throw new IllegalArgumentException();
                        }
                        String min = rangeCheck.min();
                        String max = rangeCheck.max();
                        if (date != null && !VerifyUtil.isEmpty(min)) {
                            Date minDate = TimeUtil.parse(min);
                            if (minDate.getTime() > date.getTime()) {
                                throw new IllegalArgumentException();
                            }
                        }
                        if (date != null && !VerifyUtil.isEmpty(max)) {
                            Date maxDate = TimeUtil.parse(max);
                            if (date.getTime() > maxDate.getTime()) {
                                throw new IllegalArgumentException();
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    }
                }
            } else if (type == Integer.class || type == int.class) {
                Method getter = desc.getReadMethod();
                RangeCheck rangeCheck = getter.getAnnotation(RangeCheck.class);
                if (rangeCheck != null) {
                    try {
                        Integer value = (Integer) getter.invoke(vo);
                        if (rangeCheck.notNull() && value == null) {
                            throw new IllegalArgumentException();
                        }
                        String min = rangeCheck.min();
                        String max = rangeCheck.max();
                        if (value != null && !VerifyUtil.isEmpty(min)) {
                            // With min "10" and max "20", the values 10 and 20 pass and 9 fails. A
                            // non-numeric bound makes valueOf throw NumberFormatException, which
                            // extends IllegalArgumentException and escapes uncaught from this
                            // method.
                            if (Integer.valueOf(min) > value) {
                                throw new IllegalArgumentException();
                            }
                        }
                        if (value != null && !VerifyUtil.isEmpty(max)) {
                            if (value > Integer.valueOf(max)) {
                                throw new IllegalArgumentException();
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    }
                }
            } else if (type == Long.class || type == long.class) {
                Method getter = desc.getReadMethod();
                RangeCheck rangeCheck = getter.getAnnotation(RangeCheck.class);
                if (rangeCheck != null) {
                    try {
                        Long value = (Long) getter.invoke(vo);
                        if (rangeCheck.notNull() && value == null) {
                            throw new IllegalArgumentException();
                        }
                        String min = rangeCheck.min();
                        String max = rangeCheck.max();
                        if (value != null && !VerifyUtil.isEmpty(min)) {
                            if (Long.valueOf(min) > value) {
                                throw new IllegalArgumentException();
                            }
                        }
                        if (value != null && !VerifyUtil.isEmpty(max)) {
                            if (value > Long.valueOf(max)) {
                                throw new IllegalArgumentException();
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    }
                }
            } else if (type == Float.class || type == float.class) {
                Method getter = desc.getReadMethod();
                RangeCheck rangeCheck = getter.getAnnotation(RangeCheck.class);
                if (rangeCheck != null) {
                    try {
                        Float value = (Float) getter.invoke(vo);
                        if (rangeCheck.notNull() && value == null) {
                            throw new IllegalArgumentException();
                        }
                        String min = rangeCheck.min();
                        String max = rangeCheck.max();
                        if (value != null && !VerifyUtil.isEmpty(min)) {
                            if (Float.valueOf(min) > value) {
                                throw new IllegalArgumentException();
                            }
                        }
                        if (value != null && !VerifyUtil.isEmpty(max)) {
                            if (value > Float.valueOf(max)) {
                                throw new IllegalArgumentException();
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    }
                }
            } else if (type == Double.class || type == double.class) {
                Method getter = desc.getReadMethod();
                RangeCheck rangeCheck = getter.getAnnotation(RangeCheck.class);
                if (rangeCheck != null) {
                    try {
                        Double value = (Double) getter.invoke(vo);
                        if (rangeCheck.notNull() && value == null) {
                            throw new IllegalArgumentException();
                        }
                        String min = rangeCheck.min();
                        String max = rangeCheck.max();
                        if (value != null && !VerifyUtil.isEmpty(min)) {
                            if (Double.valueOf(min) > value) {
                                throw new IllegalArgumentException();
                            }
                        }
                        if (value != null && !VerifyUtil.isEmpty(max)) {
                            if (value > Double.valueOf(max)) {
                                throw new IllegalArgumentException();
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    }
                }
            } else if (type == Byte.class || type == byte.class) {
                Method getter = desc.getReadMethod();
                RangeCheck rangeCheck = getter.getAnnotation(RangeCheck.class);
                if (rangeCheck != null) {
                    try {
                        Byte value = (Byte) getter.invoke(vo);
                        if (rangeCheck.notNull() && value == null) {
                            throw new IllegalArgumentException();
                        }
                        String min = rangeCheck.min();
                        String max = rangeCheck.max();
                        if (value != null && !VerifyUtil.isEmpty(min)) {
                            if (Byte.valueOf(min) > value) {
                                throw new IllegalArgumentException();
                            }
                        }
                        if (value != null && !VerifyUtil.isEmpty(max)) {
                            if (value > Byte.valueOf(max)) {
                                throw new IllegalArgumentException();
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    }
                }
            } else if (type == Short.class || type == short.class) {
                Method getter = desc.getReadMethod();
                RangeCheck rangeCheck = getter.getAnnotation(RangeCheck.class);
                if (rangeCheck != null) {
                    try {
                        Short value = (Short) getter.invoke(vo);
                        if (rangeCheck.notNull() && value == null) {
                            throw new IllegalArgumentException();
                        }
                        String min = rangeCheck.min();
                        String max = rangeCheck.max();
                        if (value != null && !VerifyUtil.isEmpty(min)) {
                            if (Short.valueOf(min) > value) {
                                throw new IllegalArgumentException();
                            }
                        }
                        if (value != null && !VerifyUtil.isEmpty(max)) {
                            if (value > Short.valueOf(max)) {
                                throw new IllegalArgumentException();
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
    }

    /**
     * Runs trimModel on a MultiInsert whose table name was set with spaces around it, then ends
     * the JVM with System.exit.
     */
    public static void main(String[] args) {
        MultiInsert<Object> insert = new MultiInsert<Object>();
        insert.setTableName(" abc ");
        ModelUtil.trimModel(insert);
        System.exit(0);
    }

}
