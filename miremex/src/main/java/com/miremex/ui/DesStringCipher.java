/*
 * Encrypts and decrypts strings with DES and carries the ciphertext as Base64 text. Both
 * constructors set up one cipher in encrypt mode and one in decrypt mode from the same key. The
 * no-argument constructor uses the fixed key in keyBytes, while the other takes a caller's key.
 * encrypt turns UTF-8 bytes into Base64 ciphertext, and decrypt reverses each step. Checked
 * failures inside either method are logged through ErrorHandlingUtils and yield null rather than
 * an exception.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesStringCipher {
    /**
     * Two ciphers, one per direction, so neither has to be re-initialised to switch mode; doFinal
     * resets each one, so it can be reused on the next call.
     */
    private Cipher encryptor;
    private Cipher decryptor;
    /**
     * Fixed 8-byte key for the no-argument constructor; DESKeySpec reads exactly eight bytes from
     * it.
     */
    private static final byte[] keyBytes = {0x40, 0x05, 0x02, 0x7F,
                                            0x29, 0x39, 0x06, 0x70};

    /**
     * Checked exceptions from key or cipher setup are logged, not thrown, so this constructor
     * always returns.
     */
    public DesStringCipher() {
        try {
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            SecretKey key = factory.generateSecret(desKeySpec);

            encryptor = Cipher.getInstance("DES");
            decryptor = Cipher.getInstance("DES");

            encryptor.init(Cipher.ENCRYPT_MODE, key);
            decryptor.init(Cipher.DECRYPT_MODE, key);

        } catch(NoSuchAlgorithmException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch(InvalidKeyException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch(InvalidKeySpecException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch(NoSuchPaddingException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }

    /**
     * Unlike the no-argument constructor, setup failures propagate to the caller; the key must
     * suit DES or init throws InvalidKeyException.
     */
    public DesStringCipher(SecretKey key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        encryptor = Cipher.getInstance("DES");
        decryptor = Cipher.getInstance("DES");

        encryptor.init(Cipher.ENCRYPT_MODE, key);
        decryptor.init(Cipher.DECRYPT_MODE, key);
    }
    
    /** Encrypt strings in String, Encrypted string is converted to the BASE64Encode style */
    public String encrypt(String str){
        byte[] utf8;
        String enc = null;
        try {
            utf8 = str.getBytes("UTF8");
            byte[] enc1 = encryptor.doFinal(utf8);
            // The basic encoder emits one line with no breaks, which decrypt's MIME decoder also
            // accepts.
            enc = new String(Base64.getEncoder().encode(enc1), "UTF8");
        } catch(BadPaddingException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch(IllegalBlockSizeException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch(UnsupportedEncodingException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        // Null when any caught exception occurred.
        return enc;
    }
    
    /** Decrypt string which is encrypted by the function above. */
    public String decrypt(String str) {
        byte[] dec;
        String result = null;
        try {
        	// The MIME decoder skips line separators and other non-Base64 characters, so wrapped
        	// text still decodes.
        	dec = Base64.getMimeDecoder().decode(str.getBytes("UTF8"));
            byte[] utf8result = decryptor.doFinal(dec);
            result = new String(utf8result, "UTF8");
        } catch(BadPaddingException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch(IllegalBlockSizeException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch(IOException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        return result;
    }
}
