/*
 * Names the character encoding used by the signing code.
 */
package com.evreno.core.commons.util.secure;

public class SecureConstant {
    public static final String ENCODING = "UTF-8";
}
