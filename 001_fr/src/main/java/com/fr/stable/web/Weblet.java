package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;

/**
 * 网页上的一个模板(报表或表单), 由它建立会话并输出
 */
public interface Weblet {

    /**
     * 建立会话
     *
     * @param req                   请求
     * @param remoteAddress         访问者地址
     * @param parameterMap4Execute  执行用的参数
     * @return 会话
     * @throws Exception 建立出错
     */
    public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap4Execute) throws Exception;

    /**
     * 是否占用会话(要登记到会话表中)
     */
    public boolean isSessionOccupy();

    /**
     * 直接处理请求
     */
    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
