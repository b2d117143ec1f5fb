/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, exchanging ciphertext as
 * Base64 text. The constructor must run first. It reuses the Base64 key stored by
 * NoteWebsiteCacheManager or, when none exists, generates a 256-bit key and stores it, so later
 * instances share that key. Each encrypt or decrypt call re-initialises the one Cipher with that
 * key and a fixed IV, so text encrypted by one instance decrypts in another.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

import android.content.Context;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NoteWebsiteAesCrypt {

    final Cipher cipher;
    IvParameterSpec ivParameterSpec;
    String strEncrypt, strDecrypt;
    SecretKey secretKey = null;

    public NoteWebsiteAesCrypt(Context context) throws Exception {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // An unfilled block-sized array, 16 bytes for AES, serves as the IV for every call.
        byte[] iv = new byte[cipher.getBlockSize()];
        this.ivParameterSpec = new IvParameterSpec(iv);

        if (NoteWebsiteCacheManager.getMasterKey(context) == null) {
            secretKey = saveWebSecretKey(context);
        } else {
            secretKey = getWebSecretKey(NoteWebsiteCacheManager.getMasterKey(context));
        }
    }

    private SecretKey getWebSecretKey(String encodedKey) {
        // decode the base64 encoded string
        byte[] decodedKey = Base64.decode(encodedKey, Base64.DEFAULT);
        // rebuild key using SecretKeySpec
        return new SecretKeySpec(decodedKey, 0, decodedKey.length, "AES");
    }

    private SecretKey saveWebSecretKey(Context context) throws NoSuchAlgorithmException {
        secretKey = generateWebSecretKey();
        // get base64 encoded version of the key
        String encodedKey = Base64.encodeToString(secretKey.getEncoded(), Base64.DEFAULT);
        // Stored before returning, so the next instance finds this key instead of generating
        // another.
        NoteWebsiteCacheManager.setMasterKey(context, encodedKey);
        return secretKey;
    }

    public String txtToDecrypt(String encryptedText) throws Exception {
        cipher.init(Cipher.DECRYPT_MODE, this.secretKey, ivParameterSpec);
        // Base64.DEFAULT output contains line breaks, which DEFAULT decoding accepts.
        byte[] decodedValue = Base64.decode(encryptedText, Base64.DEFAULT);
        byte[] decryptedVal = cipher.doFinal(decodedValue);
        strDecrypt = new String(decryptedVal, "UTF-8");
        return strDecrypt;
    }

    public String txtToEncrypt(String originalText) throws Exception {
        // Re-initialising resets the shared Cipher, so calls on one instance must not overlap
        // across threads.
        cipher.init(Cipher.ENCRYPT_MODE, this.secretKey, ivParameterSpec);
        byte[] encryptedValue = cipher.doFinal(originalText.getBytes());
        strEncrypt = Base64.encodeToString(encryptedValue, Base64.DEFAULT);
        return strEncrypt;
    }

    public static SecretKey generateWebSecretKey() throws NoSuchAlgorithmException {

        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);

        final KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256, random);
        return generator.generateKey();
    }

}
