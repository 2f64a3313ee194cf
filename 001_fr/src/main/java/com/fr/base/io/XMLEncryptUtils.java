/*
 * Encrypts and decrypts template text with a DES key built from a shared key string, and marks
 * encrypted content with the XML_TAG prefix. The key string is loaded when the class initializes
 * and again on each environment change. It comes from license data when present and otherwise from
 * a password-encoded resource file, and KEY also records whether the two copies agree. Stream
 * methods serve export and loading, and the file methods rewrite .cpt and .frm files in place
 * while walking folders recursively. Each transform checks for an empty key and for the marker
 * first.
 */
package com.fr.base.io;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;


/**
* 模板加密的工具类， 加解密基本方法
*/
public class XMLEncryptUtils {
    /**
     * Placed in front of the Base64 ciphertext; the methods here use its presence to tell
     * encrypted content from plain content.
     */
    public static final String XML_TAG = "<FREncrypted>";
    public static final String KEY_NAME = "encryption.key";
    /**
     * Holds the current key string plus whether the license key matched the local file; readKey
     * and setKEY each replace it as a whole.
     */
    private static XMLEncryptKey KEY;
    static {
        XMLEncryptUtils.readKey();
        // A new environment may have a different resources folder, so the key is loaded again from
        // that environment.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                readKey();
            }
        });
    }

    public static boolean isCptEncoded() {
        // An empty key string means templates are written and read as plain text.
        return StringUtils.isNotEmpty(KEY.toString());
    }

    public static boolean checkVaild(String inputKey){
    	// The caller's key arrives password-encoded, the same form setKEY stores on disk, and is
    	// decoded before the comparison.
    	return ComparatorUtils.equals(CodeUtils.passwordDecode(inputKey), KEY.toString());
    }
    
    private static void readKey() {
        try {
            String key_in_lic = XMLEncryptUtils.readKeyFromLic();
            String key_in_local = XMLEncryptUtils.readKeyFromLocal();
            // With no license key, the local key is used and counts as matched. Otherwise the
            // license key is used, and it counts as matched only if the local file holds the same
            // text. Any exception leaves KEY as it was.
            if (StringUtils.isEmpty(key_in_lic)) {
                XMLEncryptUtils.KEY = new XMLEncryptKey(key_in_local, true);
            } else {
                XMLEncryptUtils.KEY = new XMLEncryptKey(key_in_lic, ComparatorUtils.equals(key_in_lic, key_in_local));
            }
        } catch (Exception e) {

        }
    }

    private static String readKeyFromLocal() throws Exception {
        // A missing key bean gives an empty string, which turns encryption off when there is no
        // license key either.
        InputStream in = FRContext.getCurrentEnv().readBean(KEY_NAME, "resources");
        if (in == null) {
            return "";
        }
        return CodeUtils.passwordDecode(XMLEncryptUtils.readStreamAsString(in));

    }

    private static String readKeyFromLic() throws Exception {
        byte[] bytes = StableUtils.getBytes();
        if (bytes != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The license bytes decode into JSON text; a missing KEY field gives an empty string.
            StableUtils.decode(bytes, out);
            JSONObject jo = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            return jo.has("KEY") ? jo.getString("KEY") : "";
        }
        return "";
    }

    public static void setKEY(String new_key) {
        // The in-memory key changes first and is always marked as matched, so later exports
        // encrypt with it even if saving it below fails.
        XMLEncryptUtils.KEY = new XMLEncryptKey(new_key, true);
        try {
            Env env = FRContext.getCurrentEnv();
            // An empty key deletes the key file instead of storing an empty value; otherwise the
            // key is written password-encoded, the form readKeyFromLocal decodes.
            if (StringUtils.isEmpty(new_key)) {
                File keyFile = new File(StableUtils.pathJoin(new String[]{env.getPath(), "resources",
                        XMLEncryptUtils.KEY_NAME}));
                StableUtils.deleteFile(keyFile);
            } else {
                OutputStream os = env.writeBean(KEY_NAME,
                        "resources");
                XMLEncryptUtils.writeToOutputStream(CodeUtils
                        .passwordEncode(new_key), os);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    public static String getKEY() {
        return KEY.toString();
    }
    public static File getReportletFolder() {
        Env env = FRContext.getCurrentEnv();
        return new File(StableUtils.pathJoin(new String[]{env.getPath(), "reportlets"}));
    }

    // 密钥
    /**
	 * 生成密钥
	 * @param strKey 密钥名称
	 * @return 密钥
	 */
    private static Key getKey(String strKey) {
        Key _key = null;
        KeyGenerator _generator = null;
        try {
            _generator = KeyGenerator.getInstance("DES");
            // 同一密码得到同一密钥: SHA1PRNG在设种子后只由种子决定
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            // getBytes uses the platform default charset, so a non-ASCII key string can give
            // different keys on machines with different default encodings.
            random.setSeed(strKey.getBytes());
            _generator.init(random);
        } catch (Exception e) {
            e.printStackTrace();
        }
        _key = _generator.generateKey();
        return _key;
    }

	/**
	 * 进行DES加密并BASE64编码
	 * @param strMing 编码的内容
	 * @param keyStr 密钥
	 * @return 编码字符串
	 */
    public static String getEncString(String strMing, String keyStr) {
        byte[] byteMi = null;
        byte[] byteMing = null;
        String strMi = "";
        // MIME Base64 breaks the output into 76-character lines joined by \n. For example, 100
        // ciphertext bytes encode to 136 characters, split 76 + 60 around one newline. Any failure
        // returns the empty string.
        java.util.Base64.Encoder base64en = java.util.Base64.getMimeEncoder(76, "\n".getBytes());
        try {
            byteMing = strMing.getBytes("UTF8");
            byteMi = getEncCode(byteMing, keyStr);
            strMi = base64en.encodeToString(byteMi);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            base64en = null;
            byteMing = null;
            byteMi = null;
        }
        return strMi;
    }
	/**
	 * 进行BASE64解码并DES解密
	 * @param strMi 编码过的内容
	 * @param keyStr 密钥
	 * @return 解码字符串
	 */
    public static String getDesString(String strMi, String keyStr) {
        // The MIME decoder skips the newline separators that getEncString inserts.
        java.util.Base64.Decoder base64De = java.util.Base64.getMimeDecoder();
        byte[] byteMing = null;
        byte[] byteMi = null;
        String strMing = "";
        try {
            byteMi = base64De.decode(strMi);
            byteMing = getDesCode(byteMi, keyStr);
            // If decryption fails, getDesCode returns null and the String constructor throws. The
            // caught exception leaves the result empty, which callers treat as failure.
            strMing = new String(byteMing, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            base64De = null;
            byteMing = null;
            byteMi = null;
        }
        return strMing;
    }

    private static byte[] getEncCode(byte[] byteS, String keyStr) {
        byte[] byteFina = null;
        Cipher cipher;
        try {
            // Plain "DES" uses the provider's default mode and padding; getDesCode must use the
            // same transformation to reverse it.
            cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(keyStr));
            byteFina = cipher.doFinal(byteS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cipher = null;
        }
        return byteFina;
    }

    private static byte[] getDesCode(byte[] byteD, String keyStr) {
        Cipher cipher;
        byte[] byteFina = null;
        try {
            cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, getKey(keyStr));
            byteFina = cipher.doFinal(byteD);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cipher = null;
        }

        return byteFina;
    }

    public static void encodeAllFile(File parentFolder){
        File[] files = parentFolder.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, and this branch then ends
        // quietly.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // 递归目录下的文件
                encodeAllFile(files[i]);
            } else {
                // Only .cpt and .frm templates are changed; other files in the tree are left
                // alone.
                if (files[i].getName().endsWith(".cpt") || files[i].getName().endsWith(".frm")) {
                    // 对文件进行操作
                    encodeSingleFile(files[i]);
                }
            }
        }
    }

    public static void decodeAllFile(File parentFolder){
        File[] files = parentFolder.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {

            if (files[i].isDirectory()) {
                decodeAllFile(files[i]);
            } else {
                if (files[i].getName().endsWith(".cpt") || files[i].getName().endsWith(".frm")) {
                    decodeSingleFile(files[i]);
                }
            }
        }
    }

    public static void decodeSingleFile(File file) {
        String fileContent = XMLEncryptUtils.readFileAsString(file);
        // A file without the marker is treated as already plain, and nothing can be decrypted
        // without a key.
        if (fileContent.indexOf(XML_TAG) == -1 || StringUtils.isEmpty(KEY.toString())) {
            return;
        }
        fileContent = fileContent.replaceAll(XML_TAG, "");
        String strDes = XMLEncryptUtils.getDesString(fileContent, KEY.toString());
        // An empty result means decryption failed, so the file is left as it was and not
        // overwritten.
        if (StringUtils.isEmpty(strDes)) {
            return;
        }
        XMLEncryptUtils.writeToFile(strDes, file);
    }

    public static InputStream decodeInputStream(InputStream in) {
        try {
            if (StringUtils.isEmpty(KEY.toString())) {
                return in;
            }
            String fileContent = XMLEncryptUtils.readStreamAsString(in);
            // The whole stream has been read by now, so plain content is wrapped again. Untagged
            // content passes through only when the key matched; otherwise it also goes to
            // decryption.
            if (fileContent.indexOf(XML_TAG) == -1 && KEY.isMatchedInlic()) {
                return new ByteArrayInputStream(fileContent.getBytes("UTF-8"));
            }
            fileContent = fileContent.replaceAll(XML_TAG, "");
            String strDes = XMLEncryptUtils.getDesString(fileContent, KEY.toString());
            return new ByteArrayInputStream(strDes.getBytes("UTF-8"));
        } catch (Exception e) {
            FRContext.getLogger().error(Inter.getLocText("ECP_decode_failed") + e.getMessage());
            return in;
        }
    }

    public static InputStream encodeInputStream(InputStream in) {
        try {

            if (StringUtils.isEmpty(KEY.toString())) {
                return in;
            }
            String fileContent = XMLEncryptUtils.readStreamAsString(in);
            // Content that already has the tag is never encrypted twice, and a key that does not
            // match the local copy leaves content plain. In both cases the consumed stream is
            // wrapped again as UTF-8.
            if (fileContent.indexOf(XML_TAG) != -1 || !KEY.isMatchedInlic()) {
                return new ByteArrayInputStream(fileContent.getBytes("UTF-8"));
            }
            // The result is the marker followed by the Base64 ciphertext lines, the layout that
            // decodeInputStream strips and reverses.
            fileContent = XML_TAG + XMLEncryptUtils.getEncString(fileContent, KEY.toString());
            return new ByteArrayInputStream(fileContent.getBytes("UTF-8"));
        } catch (Exception e) {
            FRContext.getLogger().error(Inter.getLocText("ECP_encode_failed") + e.getMessage());
            return in;
        }
    }

    public static void encodeSingleFile(File file) {
        String fileContent = XMLEncryptUtils.readFileAsString(file);
        // Unlike encodeInputStream, this does not check whether the key matched; it only needs a
        // key and an untagged file.
        if (fileContent.indexOf(XML_TAG) != -1 || StringUtils.isEmpty(KEY.toString())) {
            return;
        }
        fileContent = XML_TAG + XMLEncryptUtils.getEncString(fileContent, KEY.toString());
        XMLEncryptUtils.writeToFile(fileContent, file);
    }

    private static void writeToOutputStream(String fileContent, OutputStream fos){
         BufferedWriter bw = null;
        try {
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            bw = new BufferedWriter(osw);
            bw.write(fileContent);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        } finally {
            // Closing the BufferedWriter flushes it and also closes the wrapped stream; errors on
            // close are ignored.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
        }
    }
    private static void writeToFile(String fileContent, File file) {
        try {
            // FileOutputStream truncates the file when it opens, so the old content is gone as
            // soon as this succeeds.
            FileOutputStream fos = new FileOutputStream(file);
            writeToOutputStream(fileContent, fos);
        } catch (FileNotFoundException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    private static String readFileAsString(File file){
        try {
            return readStreamAsString(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            FRContext.getLogger().error(e.getMessage());
            return "";
        }
    }

    private static String readStreamAsString(InputStream in) {
        try {
            // Content is read as UTF-8, the same charset the write methods use.
            return Utils.inputStream2String(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

}
