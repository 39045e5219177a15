/*
 * Round-trips one string of Korean and ASCII characters through CryptoUtil. The same password and
 * salt are used under both key types, and the test checks that the string, byte and stream forms
 * of encrypt and decrypt agree with one another.
 */
package kr.co.mellavik.restrictiontimeservice.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

	@Test
	public void md5AndSha256KeysEncryptAndDecryptBack() throws Exception {
		String text = "restriction 시간 0123456789";
		String[] encrypted = new String[2];
		String[] types = {"MD5", "SHA256"};
		for (int i = 0; i < 2; i++) {
			CryptoUtil crypto = new CryptoUtil("password", "salt", types[i]);
			assertTrue(crypto.init());
			encrypted[i] = crypto.encrypt(text);
			// The byte overload of decrypt must accept whatever covertByte makes of the encrypted
			// string.
			assertEquals(text, crypto.decrypt(CryptoUtil.covertByte(encrypted[i])));
			assertEquals(text, crypto.decrypt(encrypted[i]));

			ByteArrayOutputStream sealed = new ByteArrayOutputStream();
			crypto.encrypt(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), sealed);
			// The stream form writes raw cipher bytes. Once they are Base64-encoded and trimmed,
			// they must equal the string form, so a given key and text always give the same cipher
			// text.
			assertEquals(encrypted[i], CryptoUtil.covertBase64(sealed.toByteArray()).trim());
			ByteArrayOutputStream opened = new ByteArrayOutputStream();
			crypto.decrypt(new ByteArrayInputStream(sealed.toByteArray()), opened);
			assertEquals(text, opened.toString("UTF-8"));
			assertEquals(text, new String(crypto.decrypt(new ByteArrayInputStream(sealed.toByteArray())).readAllBytes(), StandardCharsets.UTF_8));
		}
		// The two key types must give different cipher text for the same password, salt and text.
		assertNotEquals(encrypted[0], encrypted[1]);
	}
}
