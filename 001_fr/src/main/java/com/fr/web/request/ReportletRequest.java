package com.fr.web.request;

/**
 * 生成报表(Reportlet)时用的请求，提供生成报表所需的参数
 */
public interface ReportletRequest {

    /**
     * 获取指定参数
     * @param name 参数名
     * @return 参数值，没有时返回null
     */
    public Object getParameter(String name);
}
