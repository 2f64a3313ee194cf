/*
 * Builds RSA public keys from a modulus and exponent and checks SHA1withRSA signatures, with a hex
 * decoder for signatures sent as text.
 */
package com.fr.privilege.filter.core;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

/**
 * 数字签名过滤器用的RSA工具
 */
public class RSAUtils {

    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private RSAUtils() {
    }

    /**
     * 由模和公钥指数生成RSA公钥
     */
    public static PublicKey generateRSAPublicKey(BigInteger modulus, BigInteger exponent) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
    }

    /**
     * 用公钥验证数据的签名
     */
    public static boolean verify(byte[] data, byte[] sign, PublicKey publicKey) throws Exception {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(publicKey);
        signature.update(data);
        // Returns false on a mismatch; a signature that is not well-formed can make verify throw a
        // SignatureException instead.
        return signature.verify(sign);
    }

    /**
     * 十六进制字符串转成字节, 如"0aff"为{10, -1}; 空串、null或含非十六进制字符时为空数组
     * (签名来自请求参数, 空数组的签名验证不通过).
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.length() == 0) {
            return new byte[0];
        }
        // An odd-length string drops its last character: "abc" decodes only "ab", giving one byte.
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return new byte[0];
            }
            // high * 16 + low ranges from 0 to 255, and the byte cast wraps values above 127, so
            // "ff" gives 255 and is stored as -1.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }
}
