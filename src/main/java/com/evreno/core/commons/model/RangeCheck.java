/*
 * Run-time method annotation giving optional min and max bounds as strings, empty by default, and
 * a notNull flag defaulting to true.
 */
package com.evreno.core.commons.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * for simple data check
 * 
 */

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface RangeCheck {

	String min() default "";

	String max() default "";

	boolean notNull() default true;
}
