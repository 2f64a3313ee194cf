package com.fr.web.core;

import com.fr.base.io.IOFile;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.script.CalculatorMap;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表单Session信息
 *
 */
public class FormSessionIDInfor extends WidgetSessionIDInfor{
	private static final long serialVersionUID = -4118782575551871808L;
	private Form form2Show;
    private Authentication currentAuthentication;
	

	/**
	 * The constructor.
	 * @param remoteAddr remote address
	 * @param form to show
	 * @param bookPath path for book
	 * @param para create paramater map
	 * @param au authentication
	 */
	public FormSessionIDInfor(String remoteAddr, Form form,
			String bookPath, Map para, Authentication au) {
		this.remoteAddress = remoteAddr;
		this.form2Show = form;
		this.bookPath = bookPath;
		// The raw parameter map is wrapped by CalculatorMap.create, and all later lookups go
		// through the wrapper.
		parameterMap4Execute = CalculatorMap.create(para);
		this.currentAuthentication = au;
	}
	/**
	 * get Form to show.
	 * @return Form to show.
	 */
	public Form getForm2Show() {
		return form2Show;
	}

	/**
	 * 获取data source
	 * @return TableDataSource
	 */
	public TableDataSource getTableDataSource() {
		return getForm2Show();
	}
	
	/**
	 * get title
	 * @return web page title
	 */
	public String getWebTitle() {
		// A WEBTITLE parameter overrides the cached title on every call.
		Object obj = parameterMap4Execute.get("WEBTITLE");
		if (obj != null) { 
			webTitle = obj.toString();// 设置 Title
		}
		// 1. 如果参数中设置了 WEBTITLE，取WEBTITLE
		// 2. 设置为工作簿名称
		if (webTitle == null && StringUtils.isNotBlank(bookPath)) {
			File f = new File(bookPath);
			String name = f.getName();
			int dot = -1;
			if ((dot = name.lastIndexOf('.')) != -1) { //remove the dot append.
				name = name.substring(0, dot);		
			}
			webTitle = name;		
		}
		return webTitle;
	}

	/**
	 * get title
	 * @return web page title
	 */
	public String getFormPath() {
		// The FORMLET value is kept in a local value and does not change webTitle.
		Object obj = parameterMap4Execute.get("FORMLET");
		String formPath = null;
		if (obj != null) { 
			formPath = obj.toString();// 设置 Title
		}
		// 1. 如果参数中设置了 FORMLET，取FORMLET
		// 2. 设置为工作簿名称
		if (formPath == null && StringUtils.isNotBlank(bookPath)) {
			File f = new File(bookPath);
			String name = f.getName();
			int dot = -1;
			if ((dot = name.lastIndexOf('.')) != -1) { //remove the dot append.
				name = name.substring(0, dot);		
			}
			formPath = name;		
		}
		return formPath;
	}

	public void release() {
	}
	
	public Widget inspectWidget(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The widget is looked up by the widgetname request parameter.
		String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetname");
		return getForm2Show().getWidgetByName(widgetName);
	}
	
	/**
	 * 解析变量
	 * @param var 变量名称
	 * @param ca 计算器
	 * @return 返回指定的变量
	 *
	 */
	protected Object resolveVariable(Object var, CalculatorProvider ca){
		// Only the string Current_Au resolves, and it resolves to the authentication given at
		// construction.
		if (var instanceof String && ComparatorUtils.equals(var, "Current_Au")) {
			return currentAuthentication;
		}
		return null;
	}
	
	/**
	 * 获取时长记录的前缀：模板文件名，无路径时取网页标题
	 * @return 前缀
	 */
	public String getDuarationPrefix(){
		String tplName = null;
		if (bookPath != null) {
			// Takes the text after the last slash and keeps the extension. For example, a/b/c.frm
			// gives c.frm. Backslashes are not treated as separators.
			String[] path = bookPath.split("/");
			tplName = path[path.length - 1];
		} else {
			// Without a book path, falls back to the web title, which may come from WEBTITLE or be
			// null.
			tplName = this.getWebTitle();
		}
		return tplName;		
	}
	
	/**
	 * 获取表单
	 * @return 表单
	 */
	public IOFile getForm() {
		return getForm2Show();
	}

	public File exportTemplateAsImage(HttpServletRequest req){
		return null;
	}
}
