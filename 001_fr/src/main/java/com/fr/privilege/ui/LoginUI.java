/*
 * Base for login pages. redirect2LoginUI sends the client to whatever address the subclass's
 * createURL builds from the request and response, so a subclass only has to decide the address.
 * The XML hooks do nothing here and are overridden by subclasses that have settings, and clone is
 * the plain shallow Object copy.
 */
package com.fr.privilege.ui;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录界面: 没有权限需要登录时跳转到createURL给出的地址.
 */
public abstract class LoginUI implements XMLable, Serializable {

    /**
     * 登录页的地址
     */
    public abstract String createURL(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * 跳转到登录页
     */
    public void redirect2LoginUI(HttpServletRequest req, HttpServletResponse res) throws Exception {
        res.sendRedirect(createURL(req, res));
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
