package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;

/**
 * 按请求建立weblet
 */
public interface WebletCreator {

    /**
     * 由请求建立weblet, 请求不是给这类weblet的时为null
     */
    public Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * 建立嵌入的weblet
     */
    public Weblet createEmbeddedWeblet(String tplPath, Map parameterMap) throws Exception;

    /**
     * 请求中表示模板路径的参数名
     */
    public String[] getCheckParamPath();
}
