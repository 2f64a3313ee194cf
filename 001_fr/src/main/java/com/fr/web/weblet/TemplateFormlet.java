package com.fr.web.weblet;

import com.fr.base.FRContext;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 服务端表单 PS: 会有异常产生
 *
 */
public class TemplateFormlet extends Formlet {
	public TemplateFormlet(String tplPath) {
		this.tplPath = tplPath;
    }

	/**
	 * 为具体的实现类产生Form对象
	 * 
	 * @param req 请求
	 * @return form 表单
	 * @throws Exception
	 */
	protected Form createForm(HttpServletRequest req) throws Exception {
		return FormIO.readForm(FRContext.getCurrentEnv(), tplPath);
	}
	
	/**
	 * 忽略参数表
	 */
	public void setParameterMap(Map map) {
		
	}
}
