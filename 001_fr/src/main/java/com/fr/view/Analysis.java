/*
 * Base for client-side sort and group settings that round-trip through JSON. createJSON writes the
 * report index plus the subclass type code, and parseJSON reads the index back only when the key
 * is present. getCellValue gives subclasses the value of a CellAndIndex cell, with a formula
 * replaced by its result.
 */
package com.fr.view;

import com.fr.base.Formula;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.web.core.service.CellAndIndex;

/** 
* 这个概念类主要实现了JSON和bean的转换工作
 * 
 */
public abstract  class Analysis implements JSONTransform{
	//持有的报表的index
	private int reportIndex;
	/**
	 * 返回一个JSON对象,供web展现用
	 * @return JSONObject
	 * @throws JSONException
	 */
	public JSONObject createJSON() throws JSONException{
		return new JSONObject()
            .put("reportIndex", reportIndex)
            .put("type", getType());
	}

	/**
	 * 将JSON数据转回成一个分组对象
	 * @param jo JSONObject
	 * @throws JSONException
	 */
	public void parseJSON(JSONObject jo) throws JSONException{
		if(jo.has("reportIndex")){
			reportIndex = jo.getInt("reportIndex");
		}
	}
	
	/**
	 * 类型
	 * @return
	 */
	protected abstract int getType();
	/**
	 * 转换格子的值为obj
	 * @param o
	 * @return
	 */
	protected Object getCellValue(Object o){
		// The argument must be a CellAndIndex; any other object makes the cast throw
		// ClassCastException.
		Object vobj = ((CellAndIndex) o).getCell().getValue();
        if (vobj instanceof Formula) {
            vobj = ((Formula) vobj).getResult();
        }
        return vobj;
	}
}
