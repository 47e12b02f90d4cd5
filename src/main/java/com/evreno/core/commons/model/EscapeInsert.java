/*
 * Marker annotation for methods, kept at run time so reflection can find it.
 */
package com.evreno.core.commons.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface EscapeInsert {
}
