package com.fr.base.present;

import com.fr.base.Formula;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;

/**
 * 展现定制抽象类，如果直接使用，这个类不做任何展现逻辑
 */
public abstract class AbstractPresent implements Present{

	/**
	 * 根据实际展现定制执行展现
	 *
	 * @param obj 展现的原始数据
	 * @param cal 计算器 设置Calculator属性，是计算表达式公式必须的属性.
	 * @return 展现定制后的数据
	 */
	public Object present(Object obj, Calculator cal) {
		// A Formula is replaced by its computed result. Any other value, null included, is
		// returned unchanged.
		return obj instanceof Formula ? ((Formula) obj).getResult() : obj;
	}


	/**
	 * 克隆
	 *
	 * @return 克隆值
	 * @throws CloneNotSupportedException 克隆异常
	 */
	public Object clone() throws CloneNotSupportedException {
		// This is a shallow copy. Subclasses with mutable fields must copy those fields
		// themselves, as DictPresent does with its dictionary.
		return super.clone();
	}


	/**
	 * 如果有变量，并且列冻结，则分析变量所在列或行
	 *
	 * @param arg     计算器
	 * @param ct      表达式
	 * @param current 当前行列号
	 */
	public void analyzeCorrelative(CalculatorProvider arg, ExTool ct, ColumnRow current) {
	}


	/**
	 * 始终返回true
	 *
	 * @param oj 比较对象
	 * @return 是否相等
	 */
	public boolean equals(Object oj) {
		return true;
	}
}
