/*
 * Turns a cell's raw value into its display value by looking it up in a Dictionary. If there is no
 * dictionary or the value is null, the base behaviour applies, which unwraps a Formula to its
 * result. FArray and JSONArray values are mapped element by element by recursion, and a value the
 * dictionary cannot resolve comes back unchanged. XML reading and writing, equality, cloning and
 * correlation analysis all delegate to the same dictionary field.
 */
package com.fr.base.present;

import com.fr.base.BaseUtils;
import com.fr.base.Formula;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 用数据集或者SQL生成字典对单元格的数据进行展现转换
 */
public class DictPresent extends AbstractPresent {
	private Dictionary dict;

	/**
	 * 构造函数
	 */
	public DictPresent() {
		super();
	}

	/**
	 * 构造函数
	 *
	 * @param dict 字典
	 */
	public DictPresent(Dictionary dict) {
		this.dict = dict;
	}

	/**
	 * 返回内部的字典对象
	 *
	 * @return 字典
	 */
	public Dictionary getDictionary() {
		return dict;
	}

	/**
	 * 设置字典
	 *
	 * @param dict 字典
	 */
	public void setDictionary(Dictionary dict) {
		this.dict = dict;
	}


	/**
	 * 重写Present的方法，字典展现
	 *
	 * @param obj 原始值
	 * @param cal 计算器
	 * @return 展现后的值
	 */
	public Object present(Object obj, Calculator cal) {
		// With no dictionary, or a null value, the base class decides: a Formula yields its result
		// and anything else is returned as is.
		if (dict == null || obj == null) {
			return super.present(obj, cal);
		}

		// 如果是公式的话取公式的结果.
		if (obj instanceof Formula) {
			obj = ((Formula) obj).getResult();
		}

		Object res = null;

		// Each element goes back through present, so elements that are formulas or nested arrays
		// are handled the same way; [1, 2] becomes a new FArray holding the lookups of 1 and 2.
		if (obj instanceof FArray) {
			FArray fa = new FArray();
			FArray fv = (FArray) obj;
			for (int i = 0; i < fv.length(); i++) {
				fa.add(present(fv.elementAt(i), cal));
			}
			res = fa;
		} else if (obj instanceof JSONArray) {
			// Converted to an FArray first, so the recursive call takes the FArray branch and the
			// result is an FArray.
			res = present(BaseUtils.JSONArrayToFArray((JSONArray) obj), cal);
		} else {
			//如果字典里面有的话就是用字典的.
			res = dict.get(obj, cal);
		}

		//如果字典里面没有的话就直接返回obj.
		return res == null ? obj : res;
	}

	public Object present(Object obj, Calculator cal, ColumnRow cr) {
		return this.present(obj, cal);
	}


	public void analyzeCorrelative(CalculatorProvider arg, ExTool ct, ColumnRow current) {
		if (dict != null) {
			dict.analyzeCorrelative(arg, ct, current);
		}
	}

	/**
	 * 读取xml的内容
	 *
	 * @param reader 读取XML流
	 * @see com.fr.stable.xml.XMLReadable#readXML(XMLableReader)
	 */
	public void readXML(XMLableReader reader) {
		if (!reader.isChildNode()) {
			return;
		}
		String tmpName = reader.getTagName();

		// Both tag spellings are accepted and read the same way.
		if ("Dictionary".equals(tmpName) || "Dict".equals(tmpName)) {
			this.dict = DataCoreXmlUtils.readXMLDictionary(reader);
		}
	}

	/**
	 * 将要保存的内容写成XML流
	 *
	 * @param writer XML流写入
	 * @see com.fr.stable.xml.XMLWriter#writeXML(com.fr.stable.xml.XMLPrintWriter)
	 */
	public void writeXML(XMLPrintWriter writer) {
		// With no dictionary nothing is written, so reading the XML back leaves dict null.
		if (dict != null) {
			DataCoreXmlUtils.writeXMLDictionary(writer, dict);
		}
	}

	/**
	 * 重载equals方法
	 * 当且仅当oj为DictPresent,并且字典相等时相等
	 *
	 * @param obj 比较对象
	 * @return 是否相等
	 */
	public boolean equals(Object obj) {

		return obj instanceof DictPresent
				&& ComparatorUtils.equals(
				this.dict, ((DictPresent) obj).dict
		);
	}

	/**
	 * 克隆
	 *
	 * @return 值
	 * @throws CloneNotSupportedException 异常
	 */
	public Object clone() throws CloneNotSupportedException {
		DictPresent dp = (DictPresent) super.clone();
		if (dict != null) {
			// The dictionary is cloned too, so changing the copy's dictionary leaves the
			// original's lookups alone.
			dp.dict = (Dictionary) dict.clone();
		}
		return dp;
	}

}
