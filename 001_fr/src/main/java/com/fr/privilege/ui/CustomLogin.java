/*
 * Login page at a configured address: createURL renders loginPath as a template on each call, so
 * variables in it are filled in whenever LoginUI redirects. The path is stored as one LoginPath
 * child element, which readXML reads and writeXML writes.
 */
package com.fr.privilege.ui;

import com.fr.base.TemplateUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 自定义的登录页, 地址里可以用${servletURL}等变量.
 */
public class CustomLogin extends LoginUI {

    private String loginPath;

    public CustomLogin() {
    }

    public CustomLogin(String loginPath) {
        this.loginPath = loginPath;
    }

    public String getLoginPath() {
        return loginPath;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }

    public String createURL(HttpServletRequest req, HttpServletResponse res) throws Exception {
        return TemplateUtils.render(loginPath);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "LoginPath".equals(reader.getTagName())) {
            loginPath = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A blank path writes no element, so reading that XML back leaves loginPath at whatever it
        // held before, which is null for a new instance.
        if (StringUtils.isNotBlank(loginPath)) {
            writer.startTAG("LoginPath").textNode(loginPath).end();
        }
    }
}
