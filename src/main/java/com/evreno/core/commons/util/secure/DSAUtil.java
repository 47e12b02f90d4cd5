package com.evreno.core.commons.util.secure;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class DSAUtil {

    private static final String ALGORITHM = "SHA1withDSA";

    /**
     * Signs the data with a Base64 PKCS#8 private key.
     *
     * @param data
     * @param privateKey
     * @return the Base64 signature
     * @throws Exception
     */
    public static String sign(byte[] data, String privateKey) throws Exception {
        byte[] keyBytes = Base64.getDecoder().decode(privateKey.getBytes(SecureConstant.ENCODING));
        PrivateKey key = KeyFactory.getInstance("DSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initSign(key);
        signature.update(data);
        return new String(Base64.getEncoder().encode(signature.sign()), SecureConstant.ENCODING);
    }

    /**
     * Checks a Base64 signature with a Base64 X.509 public key.
     *
     * @param data
     * @param publicKey
     * @param sign
     * @return
     * @throws Exception
     */
    public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
        byte[] keyBytes = Base64.getDecoder().decode(publicKey.getBytes(SecureConstant.ENCODING));
        PublicKey key = KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(Base64.getDecoder().decode(sign.getBytes(SecureConstant.ENCODING)));
    }
}
