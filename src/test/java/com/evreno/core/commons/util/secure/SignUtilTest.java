/*
 * Checks SignUtil's sign string, its MD5 and HmacSHA1 signatures against fixed digests, and a DSA
 * sign-and-verify round trip.
 */
package com.evreno.core.commons.util.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Expected digests were computed outside the code, with md5sum and openssl.
 */
public class SignUtilTest {

	private static Map<String, Object> params() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Put in the order c, b, a, while the expected string has them as a, b, c, so the order of
		// the map's insertion is not used.
		params.put("c", "z&");
		params.put("b", "x y");
		params.put("a", 1);
		return params;
	}

	@Test
	public void stringToSignAndMD5() {
		// Values are URL-encoded with a space as %20 and & as %26; the secret is appended with no
		// separator.
		assertEquals("a=1&b=x%20y&c=z%26", SignUtil.generateStringToSign(params(), null));
		assertEquals("a=1&b=x%20y&c=z%26SECRET", SignUtil.generateStringToSign(params(), "SECRET"));
		assertEquals("384e4d2ce566bf904c127aaef9a8e57e", SignUtil.signByMD5(params(), "SECRET"));

		// A null value stops the string, so nothing is signed.
		Map<String, Object> withNull = params();
		withNull.put("b", null);
		assertEquals("", SignUtil.signByMD5(withNull, "SECRET"));
	}

	@Test
	public void dsaSignAndVerify() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		// A fresh 1024-bit key pair each run, so the DSA signature is checked only by verifying,
		// never against a fixed value.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		// getEncoded gives PKCS#8 for the private key and X.509 for the public one.
		String privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
		String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());

		String sign = SignUtil.signByDSA(params(), privateKey);
		assertTrue(SignUtil.verifySignByDSA(params(), publicKey, sign));
		Map<String, Object> changed = params();
		// Changing one value from 1 to 2 must make the same signature fail.
		changed.put("a", 2);
		assertFalse(SignUtil.verifySignByDSA(changed, publicKey, sign));
	}

	@Test
	public void hmacSHA1() {
		assertEquals("6hvXlJNsLfN8spX1/AlVs270pc3=", SignUtil.signByHmacSHA1(params(), "hmackey"));
	}
}
