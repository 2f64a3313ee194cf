/*
 * Hands every password check to an instance of a user-named PasswordValidator subclass, created by
 * reflection on first use and then cached. The class name is also what toJSONObject reports, with
 * encrypt set to 1.
 */
package com.fr.privilege.providers.dao;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 用户自定义的密码校验: className是一个PasswordValidator子类的类名, 校验交给它的实例.
 */
public class ClassPasswordValidator extends PasswordValidator {

    private String className;
    /**
     * Transient, so after deserialization it is null and getValidator rebuilds it from className.
     */
    private transient PasswordValidator validator;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
        // Dropping the cached instance makes the next call load the newly named class.
        this.validator = null;
    }

    /**
     * 类加载或实例化失败时抛出异常, 不会退回明文校验.
     */
    private PasswordValidator getValidator() {
        if (validator == null) {
            try {
                // The class needs a public no-argument constructor. A loading, instantiation or
                // cast failure leaves the cache empty, so every call throws IllegalStateException
                // again until a working class name is set.
                validator = (PasswordValidator) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Password validator class " + className + " can not be used: " + e.getMessage(), e);
            }
        }
        return validator;
    }

    public String encodePassword(String clientPassword) {
        return getValidator().encodePassword(clientPassword);
    }

    public boolean validatePassword(String localPassword, String clientPassword, String clientUsername) {
        return getValidator().validatePassword(localPassword, clientPassword, clientUsername);
    }

    public boolean shouldIgnoreUsername() {
        return getValidator().shouldIgnoreUsername();
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("encrypt", 1);
            jo.put("myencrypt", className);
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        return jo;
    }
}
