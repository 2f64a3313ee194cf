package com.fr.web.reportlet;

import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WebClassTemplateWorkBook;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.util.Map;

/**
 * Web java 编码的Web Reportlet.
 */
public class WebClassReportlet extends Reportlet {

    private Reportlet reportlet;

    private String classPath;

    /**
     * 构造函数.
     * @param classPath 类路径
     * @param reportlet 计算逻辑组
     */
    public WebClassReportlet(String classPath, Reportlet reportlet) {
        this.classPath = classPath;
        this.reportlet = reportlet;
    }

    /**
     * 设置模板路径.
     * @param tplPath 模板路径
     */
    public void setTplPath(String tplPath) {
        this.classPath = tplPath;
    }

    /**
     * 设置参数MAP.
     * @param map 参数MAP
     * @unused 
     */
    public void setParameterMap(Map map) {
    }

    /**
     * 计算模板对象
     * @param req 请求.
     * @return 模板对象
     * @exception WebletException 出现异常
     */
    public TemplateWorkBook createReport(ReportletRequest req)
            throws WebletException {

    	TemplateWorkBook tpl = reportlet.createReport(req);

        if (tpl != null) {
            return new WebClassTemplateWorkBook(classPath, tpl);
        } else {
            return null;
        }
    }
}
