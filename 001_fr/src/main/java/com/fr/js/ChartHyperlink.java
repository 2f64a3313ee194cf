/*
 * Base for chart hyperlinks, opening a 500 by 270 window by default. createParaPath turns the
 * report's extra parameters and this link's own parameters into a CJK-encoded query-string tail.
 */
package com.fr.js;

import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.util.Iterator;

/**
 * 这个表示的是图表预览服务器端点击事件响应的Hyperlink对象。
 */
public abstract class ChartHyperlink extends Hyperlink {
	private static final long serialVersionUID = -5103846568655199570L;
	
	public ChartHyperlink() {
		super();
		setWidth(500);
		setHeight(270);
	}

	public abstract String getChartOpCmd();

	public abstract boolean isRealeted();

	protected String createParaPath(Repository repo) throws Exception {
		JSONObject jo = new JSONObject();
		this.putExtendParameters(repo, jo, true);
		this.para2JSON(jo, true);

		String parString = "";

		Iterator it = jo.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			// Each pair becomes &key=value with every double quote escaped as a backslash and a
			// quote; the link's own parameters are put into jo after the report ones.
			parString += "&" + key + "=" + jo.get(key).toString().replaceAll("\"", "\\\\\"");
		}

		return parString;
	}

	public boolean equals(Object obj) {
		// Adds no fields of its own, so equality is the Hyperlink check plus this type test.
		return obj instanceof ChartHyperlink && super.equals(obj);
	}

	protected boolean isPost() {
		return false;
	}

}
