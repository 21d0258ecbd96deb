/*
 * Checks the two stream encrypters by running plain bytes through encrypt and then decrypt over
 * in-memory streams. AESEncrypter is tested only for a round trip. DESEncrypter is also tested for
 * its output layout, a 16-byte prefix that differs per call, and the false result both methods
 * give when input is cut short or cannot be read.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** Stream encryption. */
public class EncryptionTest
{
	/**
	 * Twenty bytes is not a whole number of 8- or 16-byte blocks, so each round trip also covers a
	 * partial last block.
	 */
	private static final byte[] PLAIN = "twenty bytes of text".getBytes();

	@Test
	public void aesRoundTrip()
	{
		AESEncrypter oAes = new AESEncrypter();
		ByteArrayOutputStream oCipher = new ByteArrayOutputStream();
		oAes.encrypt(new ByteArrayInputStream(PLAIN), oCipher);
		// This only shows the output is not the input unchanged; the decrypt below is what proves
		// it reverses.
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
		assertTrue(oDes.encrypt(new ByteArrayInputStream(PLAIN), oCipher));
		// The 20 plain bytes give 48 bytes in all: the 16-byte prefix compared below, then 32
		// bytes of ciphertext.
		assertEquals(16 + 32, oCipher.size());

		ByteArrayOutputStream oPlain = new ByteArrayOutputStream();
		// A second instance decrypts, so what the stream carries is enough and nothing held by the
		// encrypting instance is needed.
		assertTrue(new DESEncrypter().decrypt(new ByteArrayInputStream(oCipher.toByteArray()), oPlain));
		assertArrayEquals(PLAIN, oPlain.toByteArray());

		// a fresh IV each time
		ByteArrayOutputStream oAgain = new ByteArrayOutputStream();
		oDes.encrypt(new ByteArrayInputStream(PLAIN), oAgain);
		assertFalse(Arrays.equals(Arrays.copyOf(oCipher.toByteArray(), 16), Arrays.copyOf(oAgain.toByteArray(), 16)));
	}

	@Test
	public void desReportsACopyThatFails()
	{
		DESEncrypter oDes = new DESEncrypter();
		ByteArrayOutputStream oCipher = new ByteArrayOutputStream();
		oDes.encrypt(new ByteArrayInputStream(PLAIN), oCipher);
		// the last byte is lost on the way
		byte[] aTruncated = Arrays.copyOf(oCipher.toByteArray(), oCipher.size() - 1);
		// decrypt reports the damaged input by returning false rather than throwing.
		assertFalse(oDes.decrypt(new ByteArrayInputStream(aTruncated), new ByteArrayOutputStream()));

		InputStream oUnreadable = new InputStream()
		{
			@Override
			public int read() throws IOException
			{
				throw new IOException("card removed");
			}
		};
		// An IOException from the source also comes back as false from encrypt.
		assertFalse(oDes.encrypt(oUnreadable, new ByteArrayOutputStream()));
	}
}
