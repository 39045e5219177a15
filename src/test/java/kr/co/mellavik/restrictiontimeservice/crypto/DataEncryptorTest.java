/*
 * Checks DataEncryptor's hex digests of "abc" for MD5 and SHA-1 against their widely known values,
 * and checks that any other name, even SHA-256, which Java supports, throws
 * NoSuchAlgorithmException.
 */
package kr.co.mellavik.restrictiontimeservice.crypto;

import static org.junit.Assert.assertEquals;

import java.security.NoSuchAlgorithmException;

import org.junit.Test;

public class DataEncryptorTest {

	@Test
	public void givesMd5AndSha1HexAndRefusesOthers() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DataEncryptor.encrypt(DataEncryptor.MD5, "abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DataEncryptor.encrypt(DataEncryptor.SHA1, "abc"));
		try {
			DataEncryptor.encrypt("SHA-256", "abc");
			throw new AssertionError("SHA-256 accepted");
		} catch (NoSuchAlgorithmException expected) {
		}
	}
}
