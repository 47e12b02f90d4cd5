package com.evreno.core.commons.util.secure;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil {

    /**
     * The Base64 MAC of the data, the key taken as the text's bytes.
     *
     * @param data
     * @param key
     * @param algorithm for example HmacSHA1
     * @return
     * @throws Exception
     */
    public static String sign(byte[] data, String key, String algorithm) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key.getBytes(SecureConstant.ENCODING), algorithm));
        return new String(Base64.getEncoder().encode(mac.doFinal(data)), SecureConstant.ENCODING);
    }
}
