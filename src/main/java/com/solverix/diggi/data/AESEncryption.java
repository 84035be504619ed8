/*
 * Turns strings into storable text and back. setKey must run before either call, because both use
 * the static key it sets. Apart from that, encrypt and decrypt share only the result fields behind
 * the two getters, which hold the latest output of each and are null before the first call.
 */
package com.solverix.diggi.data;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import com.badlogic.gdx.utils.Base64Coder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Save-file codec: AES/CBC with a key derived (SHA-256, first 16 bytes) from the password given to
 * setKey. The encrypted text is Base64 of a random IV followed by the cipher text. Results are
 * kept in static state and read back with getEncryptedString or getDecryptedString.
 */
public class AESEncryption {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * AES works on 16-byte blocks, and CBC needs an IV of exactly one block.
     */
    private static final int IV_LENGTH = 16;

    private static SecretKeySpec secretKey;
    private static String encryptedString;
    private static String decryptedString;

    public static void setKey(String myKey) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(myKey.getBytes(StandardCharsets.UTF_8));
            // Cutting the 32-byte digest to 16 bytes gives an AES-128 key; the same password
            // always gives the same key.
            secretKey = new SecretKeySpec(Arrays.copyOf(key, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException("Error while setting the key", e);
        }
    }

    public static String encrypt(String strToEncrypt) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each call makes two encryptions of the same text differ;
            // decrypt reads the IV back from the front of the message.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(strToEncrypt.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV followed by the cipher text. Example: "Hello" is 5 UTF-8 bytes,
            // padded to one 16-byte block, so out is 32 bytes and the Base64 text is 44
            // characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            encryptedString = new String(Base64Coder.encode(out));
            return encryptedString;
        } catch (Exception e) {
            // Any failure surfaces as an unchecked IllegalStateException that carries the cause.
            throw new IllegalStateException("Error while encrypting", e);
        }
    }

    public static String decrypt(String strToDecrypt) {
        try {
            byte[] in = Base64Coder.decode(strToDecrypt);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 decoded bytes are the IV; input shorter than that cannot supply one and
            // fails.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(in, 0, IV_LENGTH));
            // Only the bytes after the IV are decrypted, and the cipher checks and strips the
            // padding.
            decryptedString = new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
            return decryptedString;
        } catch (Exception e) {
            throw new IllegalStateException("Error while decrypting", e);
        }
    }

    public static String getEncryptedString() {
        return encryptedString;
    }

    public static String getDecryptedString() {
        return decryptedString;
    }
}
