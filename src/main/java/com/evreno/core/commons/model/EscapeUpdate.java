package com.evreno.core.commons.model;

public @interface EscapeUpdate {

	// user update it
	boolean user() default true;
	boolean admin() default false;
}
