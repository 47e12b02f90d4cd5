/*
 * Builds a canonical string from request parameters and signs or verifies it. generateStringToSign
 * sorts the entries by key, URL-encodes each value, joins the pairs with "&", turns "+" into "%20"
 * and appends an optional secret. The MD5, DSA and HmacSHA1 methods hash or sign that string
 * through helper classes; only MD5 uses the secret. Failures are printed and become an empty
 * string or false.
 */
package com.evreno.core.commons.util.secure;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class SignUtil {

    /**
     * 生成签名串
     *
     * @return
     */
    public static String generateStringToSign(Map<String, Object> params, String secureCode) {
        // Null or empty params return "" without encoding anything.
        String strToSign = "";
        if (params != null && params.size() > 0) {
            // The TreeMap orders keys by natural String order, so the caller's map order does not
            // change the signature; keys themselves are not encoded.
            Map<String, Object> orderMap = new TreeMap<String, Object>();
            orderMap.putAll(params);
            try {
                for (String key : orderMap.keySet()) {
                    // With params {b:"x y", a:1} the loop builds "a=1&b=x+y&", because URLEncoder
                    // encodes a space as "+".
                    strToSign += key + "=" + URLEncoder.encode(orderMap.get(key).toString(), SecureConstant.ENCODING);
                    strToSign += "&";
                }
                // This drops the trailing "&". It is only reached when params is non-empty, so at
                // least one pair was added.
                strToSign = strToSign.substring(0, strToSign.length() - 1);
                // 将+号替换为%20
                strToSign = strToSign.replaceAll("\\+", "%20");
                if (StringUtils.isNotEmpty(secureCode)) {
                    // The secret is appended with no separator, so "a=1" with secret "K" becomes
                    // "a=1K".
                    strToSign += secureCode; // 授权码
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as a null value whose toString throws, yields an empty string,
                // and the sign methods then return "" as well.
                strToSign = "";
            }
        }
        return strToSign;
    }

    /**
     * MD5算法生成签名串
     *
     * @param params
     * @param secureCode
     * @return
     */
    public static String signByMD5(Map<String, Object> params, String secureCode) {
        String sign = "";
        // The MD5 input includes secureCode, so both sides must use the same secret to get the
        // same digest.
        String strToSign = generateStringToSign(params, secureCode);
        if (StringUtils.isNotEmpty(strToSign)) {
            sign = MD5Util.encode(strToSign);
        }
        return sign;
    }

    /**
     * DSA算法生成签名串
     *
     * @param params
     * @param privateKey 私钥
     * @return
     */
    public static String signByDSA(Map<String, Object> params, String privateKey) {
        String sign = "";
        // DSA signs the parameter string without any appended secret; the private key is passed to
        // DSAUtil instead.
        String strToSign = generateStringToSign(params, null);
        if (StringUtils.isNotEmpty(strToSign)) {
            try {
                sign = DSAUtil.sign(strToSign.getBytes(SecureConstant.ENCODING), privateKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sign;
    }

    /**
     * DSA算法验证签名串
     *
     * @param params    明文字符
     * @param publicKey 公钥
     * @param sign      签名串
     * @return
     */
    public static boolean verifySignByDSA(Map<String, Object> params, String publicKey, String sign) {
        // Returns false when params or publicKey is empty, or when verification throws; sign is
        // passed to DSAUtil unchecked.
        if (params != null && params.size() > 0 && StringUtils.isNotEmpty(publicKey)) {
            String strToSign = generateStringToSign(params, null);
            try {
                return DSAUtil.verify(strToSign.getBytes(SecureConstant.ENCODING), publicKey, sign);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * HMAC SHA1算法生成签名串
     *
     * @param params
     * @param key
     * @return
     */
    public static String signByHmacSHA1(Map<String, Object> params, String key) {
        String sign = "";
        String strToSign = generateStringToSign(params, null);
        if (StringUtils.isNotEmpty(strToSign)) {
            try {
                // The same parameter string is keyed with key under the "HmacSHA1" algorithm name.
                sign = HmacUtil.sign(strToSign.getBytes(SecureConstant.ENCODING), key, "HmacSHA1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sign;
    }

    /**
     * Signs a one-entry map with DSA and prints whether the embedded public key verifies the
     * result; if signing fails, sign is "" and is still passed to verifySignByDSA.
     */
    public static void main(String[] args) {
        String priKey = "YOUR_DSA_PRIVATE_KEY";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("memberPhone", 106901596781001L);
        String sign = signByDSA(params, priKey);
        String pubKey = "MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGAIu4RUlcQLp49PI0MrbssOY+3uySVnp0TULSv5T4VaHoKzsLHgGTrwOvsGA+V3yCNl2WDu3D84bSLF7liTWgOj+SMOEaPk4VyRTlLXZWGPsf1Mfd921XAbMeVyKDSHHVGbMjBScajf3bXooYQMlyoHiOt/WrCo+mv7efstMM0PGo=";
        System.out.println(verifySignByDSA(params, pubKey, sign));
    }

}
