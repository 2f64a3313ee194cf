/*
 * Holds an ordered list of Parameter objects for a scheduled task and converts it to and from a
 * JSON array, both for clients and for a database column through TRANPARAM_VALUE_MAPPER. Parsing
 * and output use Parameter's own JSON helpers, so the element format is defined there. Equality
 * and hash code follow only the list contents. clone builds a new list, so the copy's list can
 * change without touching the source.
 */
package com.fr.web.platform;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.dao.FCValueMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 定时任务参数列表.
 * 
 */
public class TransmitParameters implements FCloneable, Serializable{
	public static final String STRING = "String";
	public static final String INTEGER = "Integer";
	public static final String DOUBLE = "Double";
	public static final String DATE = "Date";
    public static final String BOOLEAN = "Boolean";
    public static final String FORMULA = "Formula";
    public static final String LONG = "Long";
    public static final String MULTI = "Multi";

    
    /**
     * 参数列表.
     */
	private List parameterList = new ArrayList();
	
	/**
	 * 构造函数.
	 */
	public TransmitParameters() {
		
	}

	/**
	 * 构造函数.
	 * 
	 * @param parameters 参数数组
	 */
	public TransmitParameters(Parameter[] parameters) {
		// Elements are appended in array order, nulls included.
		for(int i=0;i<parameters.length;i++){
			add(parameters[i]);
		}
	}
	
	/**
	 * 创建JSONArray.
	 * 
	 * @return JSONArray
	 * @throws JSONException JSON错误
	 */
	public JSONArray createJSON() throws JSONException {
		// Elements are emitted in list order.
		return Parameter.parameters2JSONString(this.toArray());
	}
	
	/**
	 * 由JSONArray 转换成对象.
	 * 
	 * @param jsonArray JSONArray对象
	 * @return 转换后的TransmitParameters 对象
	 * @throws JSONException JSON错误
	 */
	public static TransmitParameters parseJSON(JSONArray jsonArray) throws JSONException {
		TransmitParameters transmitParameters = new TransmitParameters();
		// A JSONException from any element ends parsing, and no partial result is returned.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			transmitParameters.add(Parameter.getParameterFromJson(jsonObject));
		}
		return transmitParameters;
	}


	/**
	 * 参数大小.
	 * 
	 * @return 参数大小
	 */
	public int size() {
		return parameterList.size();
	}

	/**
	 * 转换成数组.
	 * 
	 * @return 数组
	 */
	public Parameter[] toArray() {
		return (Parameter[]) parameterList.toArray(new Parameter[parameterList.size()]);
	}

	/**
	 * 选择参数.
	 * 
	 * @param index 索引
	 * @return 参数
	 */
	public Parameter get(int index) {
		// get and set throw IndexOutOfBoundsException for an index outside 0 to size()-1, as
		// ArrayList does.
		return (Parameter)parameterList.get(index);
	}

	/**
	 * 添加参数.
	 * 
	 * @param parameter 参数
	 */
	public void add(Parameter parameter) {
		parameterList.add(parameter);
	}

	/**
	 * 根据索引设置参数.
	 * 
	 * @param index 索引
	 * @param parameter 参数
	 */
	public void set(int index, Parameter parameter) {
		parameterList.set(index, parameter);
	}
	
	/**
	 * 清空参数.
	 */
	public void clear() {
		parameterList.clear();
	}
	
    /**
	 * 重写hashCode.
	 * 
	 * @return hashcode
	 */ 
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses only the list, matching equals, so it is 31 plus the list's hash code.
		result = prime * result + ((parameterList == null) ? 0 : parameterList.hashCode());
		return result;
	}

    /**
     * 重写equals函数.
     * 
     * @param obj 对象
     * @return 是否相等
     */ 
	public boolean equals(Object obj) {
		if(!(obj instanceof TransmitParameters)){
			return false;
		}
		TransmitParameters transmitParameters = (TransmitParameters)obj;
		
		// Only the lists are compared, and an instance of any subclass can be equal to this one.
		return ComparatorUtils.equals(parameterList, transmitParameters.parameterList);
	}
	
    /**
     * 重写clone函数.
     * 
     * @return o
     * @throws CloneNotSupportedException 不支持克隆异常
     */
	public Object clone() throws CloneNotSupportedException{
		// super.clone gives a shallow copy that shares the list, so a new list is built. Elements
		// that are FCloneable are cloned, and any other elements stay shared between the two
		// copies.
		TransmitParameters transmitParameters = (TransmitParameters)super.clone();
		if(this.parameterList != null){
			transmitParameters.parameterList = new ArrayList();
			
			for(int i=0;i<this.parameterList.size();i++){
				Object obj = parameterList.get(i);
				if(obj instanceof FCloneable){
					obj = ((FCloneable)obj).clone();
				}
				transmitParameters.parameterList.add(obj);
			}
		}
		return transmitParameters;
	}
	
	
	/**
	 * 参数转换字段映射器.
	 */
	public static final FCValueMapper TRANPARAM_VALUE_MAPPER = new Mapper();
	
	/**
	 * value2Field turns stored JSON text into an object and field2Value does the reverse. Blank
	 * text and a null object map to each other.
	 */
	private static class Mapper implements FCValueMapper{

		public Object value2Field(Object value) {
			String str = (String)value;
			if(StringUtils.isBlank(str)){
				return null;
			}
			TransmitParameters taskParameters = null;
			try {
				 // On malformed JSON the error is logged and null is returned, the same as for
				 // blank input.
				 taskParameters = TransmitParameters.parseJSON(new JSONArray(str));
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
			return taskParameters;
		}

		public Object field2Value(Object field) {
			if(field == null){
				return "";
			}
			TransmitParameters taskParameters = (TransmitParameters)field;
			String str = "";
			try {
				// A serialisation failure is logged and stored as an empty string, which
				// value2Field reads back as null.
				str = taskParameters.createJSON().toString();
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
			return str;
		}
		
	}
	
}
