/*
 * Builds a pair of DES ciphers once from a key, so text can be encrypted to lowercase hex and read
 * back. Only an instance made with the same key can decrypt what another encrypted.
 */
package com.fr.general;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import java.nio.charset.StandardCharsets;

/**
 * DES加密, 密文写成十六进制文字
 */
public class DesWithHex {

    /**
     * 没有指定密钥时用的密钥
     */
    private static final String DEFAULT_KEY = "DesWithHex";

    private final Cipher encryptCipher;
    private final Cipher decryptCipher;

    public DesWithHex() throws Exception {
        this(DEFAULT_KEY);
    }

    public DesWithHex(String key) throws Exception {
        SecretKey secretKey = SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(to8Bytes(key.getBytes(StandardCharsets.UTF_8))));
        encryptCipher = Cipher.getInstance("DES");
        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
        decryptCipher = Cipher.getInstance("DES");
        decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
    }

    /**
     * 密钥取前8个字节, 不够时补0
     */
    private static byte[] to8Bytes(byte[] bytes) {
        byte[] result = new byte[8];
        // Shorter keys are padded with zero bytes and longer ones are cut, so two keys sharing
        // their first eight UTF-8 bytes give the same cipher.
        System.arraycopy(bytes, 0, result, 0, Math.min(bytes.length, 8));
        return result;
    }

    /**
     * 加密成十六进制文字
     */
    public String encrypt(String text) throws Exception {
        byte[] bytes = encryptCipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0 to 255, and a leading 0 below 16 keeps every
            // byte at two digits: byte -1 becomes ff, 5 becomes 05.
            int v = bytes[i] & 0xFF;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    /**
     * 解密encrypt写的十六进制文字
     */
    public String decrypt(String hex) throws Exception {
        // The halved length reads two digits per byte, so an odd trailing digit is ignored.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(decryptCipher.doFinal(bytes), StandardCharsets.UTF_8);
    }
}
