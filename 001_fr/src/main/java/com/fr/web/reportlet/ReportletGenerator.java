package com.fr.web.reportlet;

import com.fr.web.core.Reportlet;

/**
 * 由reportlet路径生成Reportlet，注册到EngineModuleFactory后依次尝试
 */
public interface ReportletGenerator {

    /**
     * 生成reportlet
     * @param reportletPath 资源路径
     * @return reportlet对象，不能处理此路径时返回null
     */
    public Reportlet generate(String reportletPath);
}
