/*
 * Holds a user's login name, password and remember flag, and moves them to and from browser
 * cookies. analysisCookies fills the fields from request cookies. dealBrowserCookies writes them
 * back with a two-week lifetime when remember is set, and otherwise calls removeCookies to replace
 * the password and remember cookies. The password cookie carries two extra leading characters
 * before Base64 encoding, and analysisCookies strips them after decoding.
 */
package com.fr.fs.web;

import com.fr.base.Base64;
import com.fr.fs.web.service.FSLoadLoginAction;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;

import java.io.Serializable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用户信息保存器
 */

public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    // 用户名
    private String userName = null;
    // 密码
    private String password = null;
    // 记住密码 记住否
    private boolean remember = false;
    // 默认为两周（秒）
    private int cookieLife = 14 * 24 * 60 * 60;

    /**
     * 用户信息
     */
    public UserInfo() {
    }

    /**
     * 用户信息
     * @param req 请求
     * @throws Exception 抛错
     */
    public UserInfo(HttpServletRequest req) throws Exception {
        analysisCookies(req);
    }

    /**
     * 用户信息
     * @param username 用户名
     * @param password 密码
     * @param remember 记住否
     */
    public UserInfo(String username, String password, boolean remember) {
        this.userName = username;
        this.password = password;
        this.remember = remember;
    }

    /**
     * 分析cookies
     * @param req 请求
     * @return 分析否
     * @throws Exception 抛错
     */
    public boolean analysisCookies(HttpServletRequest req) throws Exception {
        Cookie[] cookies = req.getCookies();
        // 判断cookies是否为空或不足3个 如果是则返回false
        if (cookies == null || cookies.length < 3) {
            // Fewer than three cookies, whatever their names, ends the read before any field is
            // set.
            return false;
        }
        //依次获取所有cookie读取相关值到userInfo中 name为 username, password
        String cp = null;
        for (int i = 0, len = cookies.length; i < len; i++) {
            String name = cookies[i].getName();
            // Cookie names match in any letter case, and a later cookie with the same name
            // overwrites an earlier one.
            if (name.equalsIgnoreCase(FSLoadLoginAction.USERNAME)) {
                userName = CodeUtils.cjkDecode(cookies[i].getValue());
            } else if (name.equalsIgnoreCase(FSLoadLoginAction.PASSWORD)) {
                cp = cookies[i].getValue();
                try {
                    // An empty value is kept as is; otherwise it is Base64-decoded and its first
                    // two characters dropped. If Math.random() gave 0.4817 when writing, the
                    // cookie held the encoding of "48abc" and this yields "abc". If decoding or
                    // substring fails, the raw cookie value becomes the password.
                    password = StringUtils.isEmpty(cp) ? cp : new String(Base64.decode(cp)).substring(2);
                } catch (Exception e) {
                    password = cp;
                }
            } else if (name.equalsIgnoreCase(FSLoadLoginAction.REMEMBER)) {
                remember = Boolean.valueOf(cookies[i].getValue()).booleanValue();
            }
        }
        // 判断相关信息是否有空置 如果存在则返回false
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
            // Fields read so far stay set even when false is returned.
            return false;
        }
        return true;
    }

    /**
     * 处理浏览器cookies
     * @param res 回应
     * @throws Exception 错误
     */
    public void dealBrowserCookies(HttpServletResponse res) throws Exception {
        // 设置cookies以及相关参数
        Cookie[] cks = new Cookie[] {
            new Cookie(FSLoadLoginAction.USERNAME, CodeUtils.cjkEncode(userName)),
            new Cookie(FSLoadLoginAction.PASSWORD, Base64.encode((String.valueOf(Math.random()).substring(2, 4) + password).getBytes())),
            new Cookie(FSLoadLoginAction.REMEMBER, String.valueOf(remember))
        };
        // When remember is off, none of the three new cookies is sent; the username cookie is left
        // as the browser already has it.
        if (!remember) {
            removeCookies(res);
            return;
        }
        // All three cookies get the same max age, by default 14 × 24 × 60 × 60 = 1209600 seconds.
        int age = cookieLife;
        for (int i = 0; i < 3; i++) {
            cks[i].setMaxAge(age);
            res.addCookie(cks[i]);
        }
    }

    /**
     * 移除cookies
     * @param res 回应
     */
    public void removeCookies(HttpServletResponse res) {
        Cookie[] cks = new Cookie[] {
            new Cookie(FSLoadLoginAction.PASSWORD, StringUtils.EMPTY),
            new Cookie(FSLoadLoginAction.REMEMBER, "false")
        };
        for (int i = 0; i < 2; i++) {
            // A max age of -1 makes these session cookies, which the browser drops when it closes
            // instead of keeping them.
            cks[i].setMaxAge(-1);
            res.addCookie(cks[i]);
        }
    }

    /**
     * 获取用户名
     * @return 用户名
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 设置用户名
     * @param name 名字
     */
    public void setUserName(String name) {
        this.userName = name;
    }

    /**
     * 密码
     * @return 密码
     */
    public String getPassword() {
        return password;
    }

    /**
     * 设置密码
     * @param pass 密码
     */
    public void setPassword(String pass) {
        this.password = pass;
    }

    /**
     * 记住密码
     * @param remember 记住密码
     */
    public void setRemember(boolean remember) {
        this.remember = remember;
    }
}
