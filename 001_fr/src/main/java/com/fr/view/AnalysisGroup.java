/*
 * Root of the client-side grouping settings: parse picks a subclass from the JSON type code, and
 * each subclass turns its settings into a CustomGrouper for a named column.
 */
package com.fr.view;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;

/**
 * 客户端分组,分数字,时间,字符串,里面有一些内部类
 * 
 *
 */
public  abstract class AnalysisGroup extends Analysis{
		
	/**
	 * Joins the lower and upper bound in group display names, for example 1~10.
	 */
	public static final String CONNECTOR = "~";
    public static AnalysisGroup parse(JSONObject jo) throws Exception{
        int type = jo.getInt("type");
        // Type 0 builds a number group, 1 a date group and 2 a text group; any other code throws
        // JSONException.
        switch(type){
            case AnalysisGroupContents.NUMBER:
                return new NumberAnalysisGroup(jo);
            case AnalysisGroupContents.DATE:
                return new DateAnalysisGroup(jo);
            case AnalysisGroupContents.STRING:
            	return new StringAnalysisGroup(jo);
            default:
                throw new JSONException("a AnalysisGroup JSONObject must has a type field");
        }
    }

	/**
	 * 返回一个JSON对象,供web展现用
	 * @return JSONObject
	 * @throws JSONException
	 */
	public JSONObject createJSON() throws JSONException{
		return  super.createJSON();
	}

	/**
	 * 分组不读取基类的属性,由子类解析自己的属性
	 * @param jo JSONObject
	 * @throws JSONException
	 */
	public void parseJSON(JSONObject jo) throws JSONException{
	}

	/**
	 *返回图表可用的分组
     * @param key 列名
     * @return CustomGrouper
	 */
	public abstract CustomGrouper parseGroup(String key);
	
	/**
	 * 类型
	 *
	 */
	public static class AnalysisGroupContents {
        
        /**
         * These codes are what each subclass's getType returns and what parse matches against the
         * type key.
         */
        public static final int NUMBER = 0;
        public static final int DATE = 1;
        public static final int STRING = 2;
    }
}
