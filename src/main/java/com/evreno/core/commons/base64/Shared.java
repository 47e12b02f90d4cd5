/*
 * Holds the standard Base64 alphabet, in index order, and the padding character.
 */
package com.evreno.core.commons.base64;

class Shared {
    static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    static char pad = '=';
}
