package com.fr.web.reportlet;

import com.fr.general.FRLogManager;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.stable.Actor;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 内部嵌入模版小应用.
 * 
 */
public class EmbeddedTplReportlet extends FixedPolicyReportlet {
    
    private String tplPath;
    
    private Map parameterMap;
    
    /**
     * 构造函数.
     * @param tplPath 模板路径
     * @param policy 指定的用户
     */
    public EmbeddedTplReportlet(String tplPath, Actor policy) {
        this(tplPath, policy, new HashMap());
    }
    
    /**
     * 构造函数.
     * @param tplPath 模板路径
     * @param policy 指定的用户
     * @param parameterMap 参数map
     */
    public EmbeddedTplReportlet(String tplPath, Actor policy, Map parameterMap) {
        super(policy);
        this.setTplPath(tplPath);
        this.setParameterMap(parameterMap);
    }

    /**
     * @see com.fr.web.core.Reportlet#createSessionIDInfor(javax.servlet.http.HttpServletRequest, java.lang.String, java.util.Map)
     * @param req 请求
     * @param remoteAddress 远程地址
     * @param parameterMap4Execute 参数MAP
     * @return SessionProvider
     * @throws WebletException AEX
     * 
     */
    public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap4Execute) throws WebletException {
        parameterMap4Execute.putAll(getParameterMap());

    	return super.createSessionIDInfor(req, remoteAddress, parameterMap4Execute);
    }

    /**
     *  @see com.fr.web.core.Reportlet#createReport(com.fr.web.request.ReportletRequest)
     * @param req 请求
     * @return 模板对象
     * @throws WebletException AEX
     * 
     */
    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        try {
            InputStream in = EmbeddedTplReportlet.class.getResourceAsStream(tplPath);
            
            FRLogManager.declareResourceReadStart(tplPath);
            
            WorkBook tpl;
            
            try {
                tpl = new WorkBook();
                
                tpl.readStream(in);
                
                in.close();
            } catch (Exception e) {
                throw FRLogManager.createLogPackedException(e);
            }finally{
                FRLogManager.declareResourceReadEnd();
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignore) {
                    }
                }
            }
            
            return tpl;
        } catch (Exception e) {
            throw new WebletException(e.getMessage(), e);
        }
    }
    
    
    /**
     * 设置模板路径.
     * 
     * @param tplPath the tplPath to set
     */
    public void setTplPath(String tplPath) {
        this.tplPath = tplPath;
    }

    /**
     * 设置参数MAP.
     * @param parameterMap the parameterMap to set
     * 
     */
    public void setParameterMap(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    /**
     * 获取参数MAP.
     * @return the parameterMap
     * 
     */
    public Map getParameterMap() {
        return parameterMap;
    }	
}
