package com.fr.privilege.ui;

import com.fr.base.TemplateUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * java默认使用的跳转到loginui的页面, 未使用跳转到第三方做处理
 */
public class EmbeddedLogin extends LoginUI {

    /**
     * 获取登录页url
     * 
     * @param req 请求
     * @param res 响应
     * @return 登录地址
     * @throws Exception 异常
     */
    @Override
    public String createURL(HttpServletRequest req, HttpServletResponse res) throws Exception {
        return TemplateUtils.render("${servletURL}?op=fr_auth&cmd=ah_loginui&_=" + System.currentTimeMillis());
    }
}
