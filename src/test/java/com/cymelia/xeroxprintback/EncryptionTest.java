package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** J23: stream encryption. */
public class EncryptionTest
{
	private static final byte[] PLAIN = "twenty bytes of text".getBytes();

	@Test
	public void aesRoundTrip()
	{
		AESEncrypter oAes = new AESEncrypter();
		ByteArrayOutputStream oCipher = new ByteArrayOutputStream();
		oAes.encrypt(new ByteArrayInputStream(PLAIN), oCipher);
		assertFalse(Arrays.equals(PLAIN, oCipher.toByteArray()));
		ByteArrayOutputStream oPlain = new ByteArrayOutputStream();
		oAes.decrypt(new ByteArrayInputStream(oCipher.toByteArray()), oPlain);
		assertArrayEquals(PLAIN, oPlain.toByteArray());
	}

	@Test
	public void desWritesTheIvThenThePaddedCiphertext()
	{
		DESEncrypter oDes = new DESEncrypter();
		ByteArrayOutputStream oCipher = new ByteArrayOutputStream();
		oDes.encrypt(new ByteArrayInputStream(PLAIN), oCipher);
		assertEquals(16 + 32, oCipher.size());

		ByteArrayOutputStream oPlain = new ByteArrayOutputStream();
		new DESEncrypter().decrypt(new ByteArrayInputStream(oCipher.toByteArray()), oPlain);
		assertArrayEquals(PLAIN, oPlain.toByteArray());

		// a fresh IV each time
		ByteArrayOutputStream oAgain = new ByteArrayOutputStream();
		oDes.encrypt(new ByteArrayInputStream(PLAIN), oAgain);
		assertFalse(Arrays.equals(Arrays.copyOf(oCipher.toByteArray(), 16), Arrays.copyOf(oAgain.toByteArray(), 16)));
	}
}
