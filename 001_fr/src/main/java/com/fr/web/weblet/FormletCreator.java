/*
 * Turns a request into a form weblet based on its formlet parameter, and builds weblets for
 * templates embedded in the jar. A value ending in .frm or .form is treated as a template path;
 * anything else is taken as a class name that must be a Formlet with a no-argument constructor.
 */
package com.fr.web.weblet;

import com.fr.base.FRContext;
import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据参数模板个数出Formlet对象, 例如: TemplateFormlet 等
 *
 */
public class FormletCreator implements WebletCreator {

    private static FormletCreator instance = null;
    private static final String[] CHECKPARAMPATH = new String[]{"formlet"};

	/**
	 * 获取单例
	 */
	public static FormletCreator getInstance() {
		if(instance == null) {
			instance = new FormletCreator();
		}
		
		return instance;
	}
	
	private FormletCreator() {
		
	}
	
	/**
	 * 根据请求产生相应的Weblet
	 * 
	 */
	public Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String formlet = WebUtils.getHTTPRequestParameter(req, "formlet");

		// A missing or empty parameter means this creator does not handle the request.
		if(StringUtils.isEmpty(formlet)) {
			return null;
		}

		if (formlet.endsWith(".frm") || formlet.endsWith(".form")) {
            return new TemplateFormlet(formlet);
		} else {
            try {
                // For example pkg.MyFormlet is loaded, instantiated and wrapped so its form keeps
                // the class path; a class that cannot be loaded, is not a Formlet or fails to
                // instantiate yields null, with the exception logged.
                Class clazz = GeneralUtils.classForName(formlet);

                if (clazz == null || !Formlet.class.isAssignableFrom(clazz)) {
                    return null;
                }

                Object obj = clazz.newInstance();

                if (!(obj instanceof Formlet)) {
                    return null;
                }

                return new WebClassFormlet(formlet, (Formlet) obj);
            } catch (Exception e) {
                FRContext.getLogger().error(getClass().getName() + ":" + e.getMessage());
                return null;
            }
		}
	}
	
	/**
	 * 根据缓存中的模板生成Formlet
	 * 
	 * @param tplPath 模板路径
	 * @param parameterMap  参数表
	 */
	public Weblet createEmbeddedWeblet(String tplPath, Map parameterMap) throws Exception {
		//此处认为路径一定是嵌入jar内的.frm
		if (tplPath != null && tplPath.endsWith(".frm")) {
            // Only .frm paths are accepted here; null or other extensions give null.
            return new EmbeddedTplFormlet(tplPath, parameterMap);
		} else {
			return null;
		}
	}
	
    /**@see WebletCreator#getCheckParamPath()
     */
    public String[] getCheckParamPath() {
        return CHECKPARAMPATH;
    }

}
