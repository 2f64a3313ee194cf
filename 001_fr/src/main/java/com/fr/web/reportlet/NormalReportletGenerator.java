/*
 * Turns a reportlet path into a Reportlet. A name with no '/' or '\\' that does not end in ".cpt"
 * (checked case-insensitively) is loaded as a class, and anything else becomes a
 * TemplateReportlet. One shared instance is created lazily on the first getInstance call.
 */
package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.general.GeneralUtils;
import com.fr.web.core.Reportlet;

/**
 * reportlet生成器
 * 
 */
public class NormalReportletGenerator implements ReportletGenerator {
    private static NormalReportletGenerator instance = null;

    /**
     * 单例模式
     * @return 单例
     * 
     */
    public static NormalReportletGenerator getInstance() {
        if (instance == null) {
            instance = new NormalReportletGenerator();
        }

        return instance;
    }

    /**
     * 构造函数.
     * 
     */
    private NormalReportletGenerator() {
        super();
    }


    /**
     *  生成reportlet.
     * @param reportletPath 资源路径
     * @return reportlet对象
     * 
     */
    public Reportlet generate(String reportletPath) {
        // For example, "com.x.MyReportlet" is loaded as a class, while "demo.cpt" and "a/b" both
        // become template reportlets.
        if (!reportletPath.contains("/")
        		&& !reportletPath.contains("\\")
                && !reportletPath.toLowerCase().endsWith(".cpt")) {// 不包含路径符号信息且不以.cpt结尾认为是类
            try {
            	Class clazz = GeneralUtils.classForName(reportletPath);
            	
            	// Returns null when the class is not found or is not a Reportlet subtype.
            	// newInstance needs an accessible no-argument constructor; any failure is logged
            	// and null is returned.
            	if(clazz == null || !Reportlet.class.isAssignableFrom(clazz)){
            		return null;
            	}
            	
            	Object obj = clazz.newInstance();
            	
                return new WebClassReportlet(reportletPath, (Reportlet) obj);
            } catch (Exception e) {// 当reportlet实在查不到时
                FRContext.getLogger().error(getClass().getName() + ":" +
                    e.getMessage());

                return null;
            }
        } else {
            return new TemplateReportlet(reportletPath);
        }
    }
}
