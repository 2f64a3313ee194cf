/*
 * Authenticates users against two named table data sets: a user set that must hold a row whose
 * username and password columns match, and an optional role set whose matching rows give the
 * user's roles. authenticate checks the system manager first, then scans the user rows, leaving
 * the password comparison to the configured PasswordValidator, and on success calls
 * findAuthorities. The provider keeps no rows between calls; each call builds its data models
 * again. readXML and writeXML persist the two configs as attributes and the validator as an
 * encrypt code.
 */
package com.fr.privilege.providers.dao;

import com.fr.base.TableData;
import com.fr.data.impl.NameTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 用数据集认证: 用户数据集里用户名列和密码列对上即通过,
 * 角色数据集里用户名列为该用户的行的角色列即该用户的角色.
 */
public class DaoAuthenticationProvider extends AbstractAuthenticationProvider {

    private UserConfig userConfig = new UserConfig();
    private RoleConfig roleConfig = new RoleConfig();
    /**
     * Never null: the setter and readXML both fall back to the plain-text validator.
     */
    private PasswordValidator passwordValidator = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public RoleConfig getRoleConfig() {
        return roleConfig;
    }

    public void setRoleConfig(RoleConfig roleConfig) {
        this.roleConfig = roleConfig;
    }

    public PasswordValidator getPasswordValidator() {
        return passwordValidator;
    }

    public void setPasswordValidator(PasswordValidator passwordValidator) {
        this.passwordValidator = passwordValidator == null ? PasswordValidator.EMPTY_PASSWORD_VALIDATOR : passwordValidator;
    }

    public int uType() {
        return 0;
    }

    public boolean authenticate(Authentication authentication) throws Exception {
        // Runs before the null check because isRootManager handles null itself, so a manager login
        // succeeds even when no user table data is configured.
        if (isRootManager(authentication)) {
            return true;
        }
        if (authentication == null || authentication.getPrincipal() == null) {
            return false;
        }
        // An incomplete user config is a configuration error and throws, while a missing column
        // below only fails this login.
        if (!isValid(userConfig)) {
            throw new Exception("The user table data of the authentication is not set.");
        }
        String username = authentication.getPrincipal().toString();
        String password = authentication.getCredentials() == null ? null : authentication.getCredentials().toString();
        DataModel model = createDataModel(userConfig.tableDataName);
        int userCol = columnIndex(model, userConfig.usernameField);
        int pwCol = columnIndex(model, userConfig.authenticationField);
        if (userCol < 0 || pwCol < 0) {
            return false;
        }
        // Validators that ignore the username, such as the plain-text default, receive an empty
        // string instead.
        String clientUsername = passwordValidator.shouldIgnoreUsername() ? StringUtils.EMPTY : username;
        // The scan does not stop at a username match: with rows (a, 1) and (a, 2), password 2
        // fails on the first row and succeeds on the second.
        for (int r = 0, rows = model.getRowCount(); r < rows; r++) {
            if (ComparatorUtils.equals(username, toString(model.getValueAt(r, userCol)))
                    && passwordValidator.validatePassword(toString(model.getValueAt(r, pwCol)), password, clientUsername)) {
                authentication.setAuthenticated(true);
                // Roles are looked up only after the password matches, so a failed login never
                // reads the role table data.
                authentication.setAuthorities(findAuthorities(username));
                return true;
            }
        }
        return false;
    }

    /**
     * 用户的角色, 没有设置角色数据集时没有角色
     */
    private Authority[] findAuthorities(String username) throws Exception {
        // Without a complete role config the user authenticates with no roles instead of failing.
        if (!isValid(roleConfig)) {
            return new Authority[0];
        }
        DataModel model = createDataModel(roleConfig.tableDataName);
        int userCol = columnIndex(model, roleConfig.usernameField);
        int roleCol = columnIndex(model, roleConfig.authenticationField);
        // LinkedHashSet drops duplicate roles while keeping the order in which rows list them.
        // Null and empty cells are skipped.
        Set roles = new LinkedHashSet();
        if (userCol >= 0 && roleCol >= 0) {
            for (int r = 0, rows = model.getRowCount(); r < rows; r++) {
                if (ComparatorUtils.equals(username, toString(model.getValueAt(r, userCol)))) {
                    String role = toString(model.getValueAt(r, roleCol));
                    if (StringUtils.isNotEmpty(role)) {
                        roles.add(role);
                    }
                }
            }
        }
        return toAuthorities(roles);
    }

    /**
     * 角色数据集里角色列的所有不同的值
     */
    public Authority[] listAuthorities() throws Exception {
        if (!isValid(roleConfig)) {
            return new Authority[0];
        }
        DataModel model = createDataModel(roleConfig.tableDataName);
        // Only the role column is needed here. The username column of the role config is not read.
        int roleCol = columnIndex(model, roleConfig.authenticationField);
        Set roles = new LinkedHashSet();
        if (roleCol >= 0) {
            for (int r = 0, rows = model.getRowCount(); r < rows; r++) {
                String role = toString(model.getValueAt(r, roleCol));
                if (StringUtils.isNotEmpty(role)) {
                    roles.add(role);
                }
            }
        }
        return toAuthorities(roles);
    }

    /**
     * Copies the set in its iteration order into an Authority array, and an empty set gives an
     * empty array.
     */
    private static Authority[] toAuthorities(Set roles) {
        List list = new ArrayList();
        for (Object role : roles) {
            list.add(new Authority((String) role));
        }
        return (Authority[]) list.toArray(new Authority[list.size()]);
    }

    /**
     * Takes RoleConfig too, since it extends UserConfig. All three names must be non-empty.
     */
    private static boolean isValid(UserConfig config) {
        return config != null && StringUtils.isNotEmpty(config.tableDataName)
                && StringUtils.isNotEmpty(config.usernameField) && StringUtils.isNotEmpty(config.authenticationField);
    }

    private static DataModel createDataModel(String tableDataName) throws Exception {
        TableData tableData = new NameTableData(tableDataName);
        return tableData.createDataModel(null);
    }

    /**
     * Returns the first column whose name equals columnName, or -1 when none does. Callers treat
     * -1 as no data rather than an error.
     */
    private static int columnIndex(DataModel model, String columnName) throws Exception {
        for (int i = 0, len = model.getColumnCount(); i < len; i++) {
            if (ComparatorUtils.equals(model.getColumnName(i), columnName)) {
                return i;
            }
        }
        return -1;
    }

    private static String toString(Object value) {
        return value == null ? null : value.toString();
    }

    public void readXML(XMLableReader reader) {
        // Called once per element. Each recognised child replaces its field wholesale, and unknown
        // tags are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("UserConfig".equals(tagName)) {
                userConfig = new UserConfig();
                userConfig.readAttr(reader);
            } else if ("RoleConfig".equals(tagName)) {
                roleConfig = new RoleConfig();
                roleConfig.readAttr(reader);
            } else if ("PasswordValidator".equals(tagName)) {
                // The encrypt codes match writeXML: 1 is a custom class named by myencrypt, 2 is
                // MD5, and anything else or a missing attribute is plain text.
                int encrypt = reader.getAttrAsInt("encrypt", 0);
                if (encrypt == 1) {
                    ClassPasswordValidator cpv = new ClassPasswordValidator();
                    cpv.setClassName(reader.getAttrAsString("myencrypt", null));
                    passwordValidator = cpv;
                } else if (encrypt == 2) {
                    passwordValidator = MessageDigestPasswordValidator.MD5_PASSWORD_VALIDATOR;
                } else {
                    passwordValidator = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (userConfig != null) {
            userConfig.writeXML(writer, "UserConfig");
        }
        if (roleConfig != null) {
            roleConfig.writeXML(writer, "RoleConfig");
        }
        writer.startTAG("PasswordValidator");
        // Any validator that is neither a ClassPasswordValidator nor a
        // MessageDigestPasswordValidator is written as 0 and reads back as the plain-text one.
        if (passwordValidator instanceof ClassPasswordValidator) {
            writer.attr("encrypt", 1);
            // A null class name is left out, so readXML finds the attribute absent and sets null
            // again.
            if (((ClassPasswordValidator) passwordValidator).getClassName() != null) {
                writer.attr("myencrypt", ((ClassPasswordValidator) passwordValidator).getClassName());
            }
        } else if (passwordValidator instanceof MessageDigestPasswordValidator) {
            writer.attr("encrypt", 2);
        } else {
            writer.attr("encrypt", 0);
        }
        writer.end();
    }

    /**
     * 用户数据集: 数据集名, 用户名列和密码列
     */
    public static class UserConfig implements Serializable {
        /**
         * Public fields read directly by the provider. Null means unset and fails isValid.
         */
        public String tableDataName;
        public String usernameField;
        public String authenticationField;

        public UserConfig() {
        }

        public UserConfig(String tableDataName, String usernameField, String authenticationField) {
            this.tableDataName = tableDataName;
            this.usernameField = usernameField;
            this.authenticationField = authenticationField;
        }

        void readAttr(XMLableReader reader) {
            tableDataName = reader.getAttrAsString("tableDataName", null);
            usernameField = reader.getAttrAsString("usernameField", null);
            authenticationField = reader.getAttrAsString("authenticationField", null);
        }

        /**
         * Null fields are skipped, so they read back as null through readAttr's defaults.
         */
        void writeXML(XMLPrintWriter writer, String tag) {
            writer.startTAG(tag);
            if (tableDataName != null) {
                writer.attr("tableDataName", tableDataName);
            }
            if (usernameField != null) {
                writer.attr("usernameField", usernameField);
            }
            if (authenticationField != null) {
                writer.attr("authenticationField", authenticationField);
            }
            writer.end();
        }
    }

    /**
     * 角色数据集: 数据集名, 用户名列和角色列(authenticationField)
     */
    public static class RoleConfig extends UserConfig {

        public RoleConfig() {
        }

        /**
         * The role column is stored in authenticationField, which findAuthorities and
         * listAuthorities read as the role column.
         */
        public RoleConfig(String tableDataName, String usernameField, String roleField) {
            super(tableDataName, usernameField, roleField);
        }
    }
}
