package com.evreno.core.commons.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class VerifyUtilTest {

	@Test
	public void validators() {
		assertTrue(VerifyUtil.isPhoneValid("13812345678"));
		assertFalse(VerifyUtil.isPhoneValid("12812345678"));
		assertTrue(VerifyUtil.isMobilePhoneValid("13481234567"));
		assertFalse(VerifyUtil.isMobilePhoneValid("13381234567"));
		assertTrue(VerifyUtil.isCDMAValid("18912345678"));
		assertFalse(VerifyUtil.isCDMAValid("18812345678"));
		assertTrue(VerifyUtil.isUnicomValid("18512345678"));
		assertFalse(VerifyUtil.isUnicomValid("13312345678"));
		assertTrue(VerifyUtil.isTelephone("01012345678"));
		assertFalse(VerifyUtil.isTelephone("00112345678"));
		assertTrue(VerifyUtil.isDomainValid("shop-1"));
		assertFalse(VerifyUtil.isDomainValid("1shop"));
		assertTrue(VerifyUtil.checkFileTyle("a.tar.GZ", "gz", "zip"));
		assertFalse(VerifyUtil.checkFileTyle("a.exe", "gz", "zip"));
	}

	private static File file(String content) throws Exception {
		File file = File.createTempFile("verify", ".bin");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}

	@Test
	public void dangerousFiles() throws Exception {
		assertTrue(VerifyUtil.checkIsDangerousFile(file("PK\u0003\u0004rest")));
		assertTrue(VerifyUtil.checkIsDangerousFile(file("MZ")));
		assertFalse(VerifyUtil.checkIsDangerousFile(file("plain text")));
	}

	@Test
	public void validForXmlKeepsTabAndNewline() {
		assertEquals("a\tb\nc", VerifyUtil.getValidForXml("a\u0001\tb\n\u001fc"));
	}
}
