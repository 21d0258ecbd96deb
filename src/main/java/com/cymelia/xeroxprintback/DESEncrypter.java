package com.cymelia.xeroxprintback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES in CBC mode with PKCS5 padding. Every stream starts with a fresh random 16-byte IV in clear,
 * followed by the ciphertext.
 */
public class DESEncrypter 
{
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final SecureRandom oRandom = new SecureRandom();
	/**
	 * Generated once per process and held only in memory. Data can be decrypted only while the
	 * same key is held.
	 */
	private static SecretKey oSecretKey = null;
	private Cipher ecipher;
	private Cipher dcipher;
	/**
	 * Shared by encrypt and decrypt, so one instance must not run both at once.
	 */
	byte[] buf = new byte[1024];
	
	DESEncrypter() 
	{		
	    try
	    {
			// Locked so that two first instances can't each make a key and lose one
			synchronized (DESEncrypter.class)
			{
				if (oSecretKey == null)
				{
					// Create an AES key
				  
					KeyGenerator keygen;
					keygen = KeyGenerator.getInstance("AES");
					keygen.init(128);
					oSecretKey = keygen.generateKey();
				}
			}
	      
			//Setup the cipher.
			ecipher = Cipher.getInstance(TRANSFORMATION);
			dcipher = Cipher.getInstance(TRANSFORMATION);
	    }
	    catch(Exception e)
	    {

	    }
	}

	/**
	 * The IV is written to out before any ciphertext, because initDecryptCipher reads those first
	 * 16 bytes back.
	 */
	private Cipher initEncryptCipher(OutputStream out) throws IOException
	{
		byte[] iv = new byte[IV_LENGTH];
		oRandom.nextBytes(iv);
		Cipher oCipher;
		try
		{
			oCipher = Cipher.getInstance(TRANSFORMATION);
			oCipher.init(Cipher.ENCRYPT_MODE, oSecretKey, new IvParameterSpec(iv));
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(e.toString());
		}
		out.write(iv);
		ecipher = oCipher;
		return(oCipher);
	}

	private Cipher initDecryptCipher(InputStream in) throws IOException
	{
		byte[] iv = new byte[IV_LENGTH];
		int off = 0;
		// read may return fewer bytes than asked, so loop until all 16 arrive. A stream shorter
		// than 16 bytes throws.
		while (off < iv.length)
		{
			int n = in.read(iv, off, iv.length - off);
			if (n < 0)
			{
				throw new IOException("Unexpected end of stream");
			}
			off += n;
		}
		Cipher oCipher;
		try
		{
			oCipher = Cipher.getInstance(TRANSFORMATION);
			oCipher.init(Cipher.DECRYPT_MODE, oSecretKey, new IvParameterSpec(iv));
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(e.toString());
		}
		dcipher = oCipher;
		return(oCipher);
	}
  
	/**
	 * Closes both streams. Output is the IV plus padded ciphertext: 20 plain bytes give 16 + 32 =
	 * 48 bytes, and 32 give 16 + 48 = 64. An IOException ends the copy and returns false.
	 */
	public boolean encrypt(InputStream in, OutputStream out)
	{
		OutputStream out1 = null;
		
		int numRead = 0;
		try
		{
			out1 = new CipherOutputStream(out, initEncryptCipher(out));
	       
			// Read in the cleartext bytes and write to out to encrypt
	       
			while ((numRead = in.read(buf)) >= 0) 
			{
				out1.write(buf, 0, numRead);
			}
			in.close();
			out1.flush();
			out1.close();
		} 
		catch (IOException e)
		{
			return false;
		}
		return true;
	}
  
	/**
	 * The IV is already written when this returns. The caller must close the stream to emit the
	 * final padded block.
	 */
	public OutputStream GetEncryptStream(OutputStream out)
	{
		try
		{
			return(new CipherOutputStream(out, initEncryptCipher(out)));
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}
  
	/**
	 * Closes both streams. An IOException, such as bad padding or a truncated input, ends the copy
	 * and returns false; out may then hold partial data.
	 */
	public boolean decrypt(InputStream in, OutputStream out)
	{
		InputStream in1 = null;
	    
		int numRead = 0;
		try 
		{
			in1 = new CipherInputStream(in, initDecryptCipher(in));
	      
			// Read in the decrypted bytes and write the cleartext to out
	    
			while ((numRead = in1.read(buf)) >= 0) 
			{
				out.write(buf, 0, numRead);
			}
	      
			in1.close();
			out.flush();
			out.close();
		} catch (IOException e) 
		{
			return false;
		}
		return true;
	}

	/**
	 * The IV has already been read from in when this returns.
	 */
	public InputStream GetDecryptStream(InputStream in)
	{
		try
		{
			return(new CipherInputStream(in, initDecryptCipher(in)));
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}
}
