/*
 * Base for dictionaries whose only shared state is an optional filter Condition. It stores the
 * condition, reads it from and writes it to XML, reports the condition's parameter dependencies
 * and compares instances by it. Subclasses supply the key lookup and entry iteration required by
 * Dictionary.
 */
package com.fr.data;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class AbstractDict implements Dictionary {
	protected Condition condition;

	/**
	 * 取得条件
	 * 
	 * @return 条件
	 */
	public Condition getCondition() {
		return condition;
	}

	/**
	 * 设置过滤条件
	 * 
	 * @param condition
	 *            条件
	 */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * 分析并记录公式中所依赖的cc
	 * 
	 * @param calculator
	 *            算子
	 * @param exTool
	 *            辅助工具
	 * @param currentCr  当前所在单元
	 */
	public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {}

	/**
	 * 从'reader'中读到'this'所需要的值
	 * 
	 * @param reader
	 *            XMLableReader
	 */
	public void readXML(XMLableReader reader) {
		// Only child nodes tagged "Condition" are read; any other tag is left untouched by this
		// method.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Condition".equals(tagName)) {
				condition = DataCoreXmlUtils.readCondition(reader);
			}
		}
	}

	/**
	 * 向'writer'中写入所需要的值
	 * 
	 * @param writer
	 *            XMLPrintWriter
	 */
	public void writeXML(XMLPrintWriter writer) {
		// With no condition nothing is written, so reading the result back leaves condition null.
		if (condition != null) {
			DataCoreXmlUtils.writeXMLCondition(writer, condition);
		}
	}

	/**
	 * 获取过滤条件中所依赖的参数
	 * 
	 * @param c
	 *            算子
	 * @return 依赖的参数
	 */
	public String[] getDependence(Calculator c) {
		if (condition != null) {
			return condition.getDependence();
		}
		// Returns an empty array rather than null when there is no condition, so callers can
		// iterate without a null check.
		return new String[0];
	}

	public void reset() {

	}

	@Override
	public String toString() {
		// Gives the concrete class name only; the condition is not shown.
		return this.getClass().getName();
	}

	/**
	 * 值相等
	 * 
	 * @return 如果相等, 返回true, 否则返回false
	 */
	public boolean equals(Object obj) {
		// Equality ignores the concrete class: any two AbstractDict instances with matching
		// conditions are equal, for example two different subclasses that both have a null
		// condition.
		return obj instanceof AbstractDict
				&& ComparatorUtils.equals(((AbstractDict) obj).condition, this.condition);
	}

	/**
	 * When it succeeds, the copy is field by field, so the clone refers to the same Condition
	 * object as the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
