/*
 * Base password check that stores and compares passwords as plain text. Subclasses override
 * encodePassword to change how the client password is encoded before validatePassword compares it
 * with the stored one. It reports encrypt 0 in toJSONObject, and because shouldIgnoreUsername
 * returns true, the DAO provider passes it an empty username.
 */
package com.fr.privilege.providers.dao;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * 密码校验: 保存的密码与输入的密码加密后相同即通过. 基类不加密.
 */
public class PasswordValidator implements Serializable {

    /**
     * 明文保存的密码
     */
    public static final PasswordValidator EMPTY_PASSWORD_VALIDATOR = new PasswordValidator();

    /**
     * 加密密码, 默认为明文
     */
    public String encodePassword(String clientPassword) {
        return clientPassword;
    }

    /**
     * @param localPassword  保存的密码
     * @param clientPassword 输入的密码
     * @param clientUsername 输入的用户名, shouldIgnoreUsername时为空串
     */
    public boolean validatePassword(String localPassword, String clientPassword, String clientUsername) {
        // Subclasses that only change encodePassword inherit this comparison.
        return ComparatorUtils.equals(localPassword, encodePassword(clientPassword));
    }

    /**
     * 校验时是否不需要用户名
     */
    public boolean shouldIgnoreUsername() {
        return true;
    }

    /**
     * 加密方式: encrypt为0明文, 1自定义类(myencrypt为类名), 2 MD5
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("encrypt", 0);
            jo.put("myencrypt", "");
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        return jo;
    }
}
