/*
 * Checks passwords whose stored form is a hex digest: the client password is hashed over its UTF-8
 * bytes with the configured algorithm and compared with the stored value, ignoring case.
 * MD5_PASSWORD_VALIDATOR is the shared instance the DAO provider uses for encrypt code 2. Equality
 * and hash code depend only on the algorithm name.
 */
package com.fr.privilege.providers.dao;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 保存的是密码摘要(十六进制)的校验
 */
public class MessageDigestPasswordValidator extends PasswordValidator {

    public static final MessageDigestPasswordValidator MD5_PASSWORD_VALIDATOR = new MessageDigestPasswordValidator("MD5");

    private String algorithm;

    public MessageDigestPasswordValidator(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * 密码的摘要, 小写十六进制; 密码为null时为null
     */
    public String encodePassword(String clientPassword) {
        if (clientPassword == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(clientPassword.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes two lowercase hex digits. Masking after the shift removes sign
                // extension, so byte -85 (0xAB) gives -6 & 0xF = 10, then 11, written as "ab".
                sb.append(Character.forDigit((digest[i] >> 4) & 0xF, 16));
                sb.append(Character.forDigit(digest[i] & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name or a missing charset surfaces here as an unchecked
            // exception.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 摘要的十六进制不区分大小写
     */
    public boolean validatePassword(String localPassword, String clientPassword, String clientUsername) {
        String encoded = encodePassword(clientPassword);
        // A null stored password matches only a null client password. Otherwise the stored hex may
        // be in either case.
        return localPassword == null ? encoded == null : localPassword.equalsIgnoreCase(encoded);
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("encrypt", 2);
            jo.put("myencrypt", "");
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        return jo;
    }

    public boolean equals(Object obj) {
        return obj instanceof MessageDigestPasswordValidator
                && ComparatorUtils.equals(((MessageDigestPasswordValidator) obj).algorithm, algorithm);
    }

    public int hashCode() {
        return algorithm == null ? 0 : algorithm.hashCode();
    }
}
