/*
 * Turns text into DES ciphertext carried as Base64 and back, with the DES key derived from a
 * caller's key string, while a second pair of methods hands the work to DesWithHex. The encrypt
 * path runs UTF-8 bytes through getEncCode and then a MIME encoder, and the decrypt path reverses
 * this through getDesCode. Each public method logs any exception and returns an empty string.
 */
package com.fr.general;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import java.util.Base64;

public class DesUtils {

	public static String getEncString(String strMing, String keyStr) {
		// Wraps output into lines of at most 76 characters joined by a newline; 64 cipher bytes
		// give 88 characters, so one line of 76, a newline, then 12.
		Base64.Encoder base64en = Base64.getMimeEncoder(76, "\n".getBytes());
		byte[] byteMing = null;
		byte[] byteMi = null;
		String strMi = "";
		try {
			byteMing = strMing.getBytes("UTF8");
			byteMi = getEncCode(byteMing, keyStr);
			// If getEncCode failed it returned null, so this throws and the method returns the
			// empty string.
			strMi = base64en.encodeToString(byteMi);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		} finally {
			base64en = null;
			byteMing = null;
			byteMi = null;
		}
		return strMi;
	}

	private static byte[] getEncCode(byte[] byteS, String keyStr) {
		byte[] byteFina = null;
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("DES");			
			Key key = getKey(keyStr);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byteFina = cipher.doFinal(byteS);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		} finally {
			cipher = null;
		}
		return byteFina;
	}

	// Derives the DES key from a random generator seeded with the key string
	private static Key getKey(String strKey) {
		KeyGenerator _generator = null;
		try {
			_generator = KeyGenerator.getInstance("DES");
			SecureRandom _random = SecureRandom.getInstance("SHA1PRNG");
			// Encryption and decryption each rebuild the key here from the string's
			// platform-default bytes, so a round trip needs both calls to yield the same key.
			_random.setSeed(strKey.getBytes());
			_generator.init(_random);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		// If setup threw, _generator may still be null, and the exception from this line reaches
		// the caller's catch.
		return _generator.generateKey();
	}

	public static String getDesString(String strMi, String keyStr) {
		// The MIME decoder skips the line breaks that getEncString inserts.
		Base64.Decoder base64De = Base64.getMimeDecoder();
		byte[] byteMing = null;
		byte[] byteMi = null;
		String strMing = "";
		try {
			byteMi = base64De.decode(strMi);
			byteMing = getDesCode(byteMi, keyStr);
			strMing = new String(byteMing, "UTF-8");
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		} finally {
			base64De = null;
			byteMing = null;
			byteMi = null;
		}
		return strMing;
	}

	private static byte[] getDesCode(byte[] byteD, String keyStr) {
		byte[] byteFina = null;
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, getKey(keyStr));
			byteFina = cipher.doFinal(byteD);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		} finally {
			cipher = null;
		}
		return byteFina;
	}

	/**
	 * 加密
	 * 
	 * @param str
	 * @return String
	 */
	public static String encodeWithHex(String str) {
		try {
			DesWithHex des = new DesWithHex();
			return des.encrypt(str);
		} catch (Exception e) {
             FRLogger.getLogger().error(e.getMessage());
		}
		// Reached only when DesWithHex throws; dncodeWithHex mirrors this for decryption.
		return "";
	}

	/**
	 * 解密
	 * 
	 * @param str
	 * @return String
	 */
	public static String dncodeWithHex(String str) {
		try {
			DesWithHex des = new DesWithHex();
			return des.decrypt(str);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		return "";
	}

}
