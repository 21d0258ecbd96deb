/*
 * Encrypts and decrypts byte streams with AES, using a key made from the MD5 digest of a fixed
 * passphrase. The constructor builds the key and both ciphers, and the stream methods then wrap
 * callers' streams in those ciphers. The ciphers and key are static, so every instance shares
 * them, and each new instance re-initialises them for all.
 */
package com.cymelia.xeroxprintback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypter {
    
    private static Cipher AES_EncryptCipher;
    private static Cipher AES_DecryptCipher;
    private static SecretKey secretKey;

    
    public static final String TAG = "smsfwd";

    private final String sPassPhrase ="YOUR_PASSPHRASE"; 
    
    /**
     * Plain "AES" leaves the mode and padding to the provider's default.
     */
    private static String CIPHER_TRANSFORMATION = "AES";
    private static String CIPHER_ALGORITHM = "AES";
    private static String MESSAGEDIGEST_ALGORITHM = "MD5";
    
    byte[] buf = new byte[1024];
        
    public AESEncrypter() {
        //use MD5 of the passphrase as the key to encrypt and decrypt
        try {
            // An MD5 digest is always 16 bytes, so the key is AES-128.
            final byte[] passwordKey = encodeDigest(sPassPhrase);
            secretKey = new SecretKeySpec(passwordKey, CIPHER_ALGORITHM);

            AES_EncryptCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            AES_EncryptCipher.init(javax.crypto.Cipher.ENCRYPT_MODE, secretKey);

            AES_DecryptCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            AES_DecryptCipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey);
        } catch (Exception e) {
        }
    }
    
    private byte[] encodeDigest(String plainText) {

        MessageDigest md = null;
        byte[] digest = null;

        try {
            md = MessageDigest.getInstance(MESSAGEDIGEST_ALGORITHM);
            digest = md.digest(plainText.getBytes());
        } catch (NoSuchAlgorithmException e) {
        }
        return digest;
    }
    /**
     * encrypt
     */
    public boolean encrypt(InputStream in, OutputStream out) {
        try {
            // The final cipher block is written only when cout is closed, and closing it also
            // closes out.
            OutputStream cout = new CipherOutputStream(out, AES_EncryptCipher);
            while (true) {
                // Reads at most 1024 bytes per pass into the per-instance buffer, and stops when
                // read returns -1.
                int n= in.read(buf);
                if (n < 0) {
                    break;
                }
                cout.write(buf, 0, n);
            }
            in.close();
            cout.flush();
            cout.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }
    
    public OutputStream GetEncryptStream(OutputStream out)
    {
        // The caller must close the returned stream, or the last block is never written.
        return new CipherOutputStream(out, AES_EncryptCipher);            
    }
    
    /**
     * decrypt
     */
    public boolean decrypt(InputStream in, OutputStream out) {
        try {
            InputStream cin = new CipherInputStream(in, AES_DecryptCipher);
            while (true) {
                // Bytes come out already decrypted, and the last block is released only at end of
                // input.
                int n= cin.read(buf);
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
            }
            cin.close();
            out.flush();
            // Closes the caller's output as well, so it cannot be written to after decrypt
            // returns.
            out.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }
    
    public InputStream GetDecryptStream(InputStream in)
    {
        return new CipherInputStream(in, AES_DecryptCipher);    
    }
    
}
