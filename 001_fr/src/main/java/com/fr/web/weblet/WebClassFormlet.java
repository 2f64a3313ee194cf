/*
 * Wraps a Formlet instance created from a class name, delegating form creation to it and tagging
 * the resulting form with that class path; parameter maps are ignored.
 */
package com.fr.web.weblet;

import com.fr.form.main.Form;
import com.fr.form.main.WebClassForm;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 以类无参构造函数产生的Formlet
 *
 */
public class WebClassFormlet extends Formlet {
	private Formlet formlet;
    private String classPath;

	public WebClassFormlet(String classPath, Formlet formlet) {
		this.formlet = formlet;
		this.classPath = classPath;
    }

	/**
	 * 将webClass中的Formlet解析成为具体的form
	 * 
	 * @param req HttpServletRequest
	 * @return form 表单
	 * @throws Exception
	 */
	protected Form createForm(HttpServletRequest req) throws Exception {
		Form form = formlet.createForm(req);

		// A null form from the delegate is passed through unwrapped.
		if(form == null) {
			return null;
		}
		
		return new WebClassForm(form, classPath);
	}


	
	/**
	 * 忽略参数表
	 */
	public void setParameterMap(Map map) {
		
	}
}
