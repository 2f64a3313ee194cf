/*
 * Static helpers for reportlet code: reading a template's parameters as JSON, building embedded
 * reportlets and formlets, and running a weblet. Errors are always logged. getTplParameters then
 * falls back to an empty array, while webletDealWith rethrows the error as a RuntimeException.
 */
package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.io.TemplateWorkBookIO;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.Actor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Weblet;
import com.fr.web.platform.TransmitParameters;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reportlet工具类
 */
public class ReportletUtils {

    /**
     *  获取模板参数.
     * @param bookPath 模板路径
     * @return 参数JSONArray
     */
    public static JSONArray getTplParameters(String bookPath) {
        // Starts empty, so a read failure, a null template, or a template with no parameters all
        // return an empty array rather than null.
        JSONArray parametersJSONA = new JSONArray();
        TemplateWorkBook tpl = null;
        try {
            tpl = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), bookPath);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        
        if (tpl == null) {
            return parametersJSONA;
        }
        
        Parameter[] parameters = tpl.getParameters();
        
        if (parameters.length > 0) {
            // Parameters are turned into JSON through TransmitParameters. If building the JSON
            // fails, the empty array made at the start is returned.
            TransmitParameters taskParameters = new TransmitParameters(parameters);
            
            try {
                parametersJSONA = taskParameters.createJSON();// 构建JSON
            } catch (JSONException e) {// 只记录出错
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        
        return parametersJSONA;
    }
    
    /**
     * 创建EmbeddedReportLet.
     * @param path 模板路径
     * @param policy 用户
     * @param parameterMap 参数map
     * @return embedded小应用
     */
    public static EmbeddedTplReportlet createEmbeddedReportlet(String path, Actor policy, Map parameterMap){
    	return new EmbeddedTplReportlet(path, policy, parameterMap);
    }
    
    /**
     * Uses the two-argument EmbeddedTplReportlet constructor, which supplies a new empty HashMap
     * as the parameter map.
     */
    public static EmbeddedTplReportlet createEmbeddedReportlet(String path, Actor policy){
    	return new EmbeddedTplReportlet(path, policy);
    }
    
    /**
     * 创建EmbeddedFormlet.
     * @param path 模板路径
     * @param parameterMap 参数map
     * @return embedded小应用
     */
    public static Weblet createEmbeddedFormlet(String path, Map parameterMap){
    	// The weblet is created by name through StableFactory, so what comes back depends on what
    	// is registered under "EmbeddedTplFormlet".
    	return StableFactory.createWeblet("EmbeddedTplFormlet", path, parameterMap);
    }
    
    public static Weblet createEmbeddedFormlet(String path){
    	return StableFactory.createWeblet("EmbeddedTplFormlet", path);
    }
    
    /**
     * 处理weblet
     * @param req		the request being serviced
     * @param res		the response to be created
     * @param weblet 	weblet对象
     */
    public static void webletDealWith(HttpServletRequest req,
            HttpServletResponse res, Weblet weblet){
        try {
			weblet.dealWeblet(req, res);
		} catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // The exception is logged first and then wrapped unchecked, so a caller that also logs
            // it will record it twice.
            throw new RuntimeException(e);
		}
    }
}
