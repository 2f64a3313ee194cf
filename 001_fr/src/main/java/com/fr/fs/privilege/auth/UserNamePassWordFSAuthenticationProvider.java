/*
 * Checks a login against the user store and, on success, fills the Authentication object with the
 * authenticated flag, a root flag for the super manager and one Authority per role name.
 * authenticate looks the user up either by name and password or by name alone, depending on
 * needPassword, then hands the found user to addAuthorities, which reads the user's custom roles
 * and company role names from UserCache.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.UserControl;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Set;

/**
 * 使用用户名和密码来验证权限的
 *
 */
public class UserNamePassWordFSAuthenticationProvider extends AbstractAuthenticationProvider {

    /**
     * When true the lookup needs a matching password; when false any existing user name passes.
     * The shared INSTANCE carries one flag, so calling setNeedPassword on it changes the check for
     * every caller of getInstance.
     */
    private boolean needPassword = true;//默认为true

    private final static UserNamePassWordFSAuthenticationProvider INSTANCE = new UserNamePassWordFSAuthenticationProvider();

    private UserNamePassWordFSAuthenticationProvider(){}

    /**
     * 验证属性
     */
    @Override
    public boolean authenticate(Authentication authentication) throws Exception {
        // A null principal or credential stays null rather than becoming the text "null", and is
        // passed to UserControl as is.
        String username = authentication.getPrincipal() != null ? authentication.getPrincipal().toString() : null;
        String password = authentication.getCredentials() != null ? authentication.getCredentials().toString() : null;
        User user = null;
        if(needPassword){
            user = UserControl.getInstance().getUser(username, password);//获取用户
        }else{
            user = UserControl.getInstance().getByUserName(username);//获取用户
        }
        // An unknown user, or a wrong password when needPassword is set, returns false before any
        // field of the authentication is touched.
        if(user == null) {
            return false;
        }
        authentication.setAuthenticated(true);
        if(user.getId() == UserControl.getInstance().getSuperManagerID()){
            authentication.setRoot(true);//拥有最高权限
        }
        //添加到身份鉴权属性和其他性质的一些信息  包括角色权限
        Authority[] authorities = addAuthorities(user);
        authentication.setAuthorities(authorities);
        return true;
    }

    /**
     * 添加鉴权属性
     */
    private Authority[] addAuthorities(User user) throws Exception {
        Authority[] result;
        long userId = user.getId();
        Set<CustomRole> customRoles = UserCache.getSRoles(userId);// 获取角色
        Set<String> companyRoleNames = UserCache.getAllCompanyRoleNames(userId);

        int index = 0;
        // The array is sized to hold both sets; custom roles fill it first, then company roles, so
        // a name present in both sets appears twice.
        result = new Authority[customRoles.size() + companyRoleNames.size()];
        Iterator customRoleIterator = customRoles.iterator();
        while(customRoleIterator.hasNext()) {
            CustomRole customRole = (CustomRole) customRoleIterator.next();
            String roleName = customRole.getRolename();
            result[index] = new Authority(roleName);
            index ++;
        }

        Iterator companyRoleIterator = companyRoleNames.iterator();
        while(companyRoleIterator.hasNext()){
            String roleName = companyRoleIterator.next().toString();
            result[index] = new Authority(roleName);
            index ++;
        }

        return result;

    }

    @Override
    public int uType() {
        return 3;
    }

    @Override
    public void readXML(XMLableReader reader) {

    }

    @Override
    public void writeXML(XMLPrintWriter writer) {

    }

    public boolean isNeedPassword() {
        return needPassword;
    }

    public void setNeedPassword(boolean needPassword) {
        this.needPassword = needPassword;
    }

    public static UserNamePassWordFSAuthenticationProvider getInstance(){
        return INSTANCE;
    }

    public UserNamePassWordFSAuthenticationProvider(boolean needPassword) {
        this.needPassword = needPassword;
    }
}
