/*
 * Session info that carries no report: it gives a fixed web title, no table data source, no
 * resolved variables, no exported image and an empty duration prefix. One shared instance is
 * handed out by getInstance.
 */
package com.fr.web.core;

import com.fr.data.TableDataSource;
import com.fr.stable.script.CalculatorProvider;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表Session信息
 *
 */
public class ADHOCNoneSessionIDInfor extends SessionIDInfor{

	private static ADHOCNoneSessionIDInfor instance;

	public String getWebTitle() {
		return "adhoc design";
	}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static ADHOCNoneSessionIDInfor getInstance() {
		if (instance == null) {
			instance = new ADHOCNoneSessionIDInfor();
		}
		return instance;
	}

	public void release(){

	}



	public TableDataSource getTableDataSource() {
		return null;
	}

	/**
	 * 解析变量
	 * @param var 变量名称
	 * @param ca 计算器
	 * @return 返回指定的变量
	 *
	 */
	protected Object resolveVariable(Object var, CalculatorProvider ca){
		return null;
	}



	public File exportTemplateAsImage(HttpServletRequest req){
		return null;
	}
	/**
	 * 获取时长记录的前缀
	 * @return 空字符串
	 */
	public String getDuarationPrefix(){
		return "";
	}
}
