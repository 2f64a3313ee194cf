/*
 * Declares the contract for dictionaries that map keys to values under an optional filter
 * condition and are saved as XML. It also provides a shared empty implementation and MV, a
 * model/view pair. EMPTY_DICT extends AbstractDict but makes its XML and dependency methods do
 * nothing.
 */
package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;
import java.util.Iterator;

/**
 * 字典接口
 * 
 */
public interface Dictionary extends XMLable {
    String XML_TAG = "Dictionary";

    /**
     * Iterates over nothing and returns null for every key; the ranged entrys ignores its bounds.
     */
    public Dictionary EMPTY_DICT = new AbstractDict() {
		public Iterator entrys(Calculator c) {
			return Collections.EMPTY_LIST.iterator();
		}

		public Iterator entrys(Calculator c, int startIdx, int endIdx) {
			return entrys(c);
		}

		public Object get(Object key, Calculator c) {
			return null;
		}

		// Overridden so that a condition set on this instance is never reported as a dependency.
		@Override
		public String[] getDependence(Calculator c) {
			return new String[0];
		}


		@Override
		public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) { }

		// Reading and writing do nothing, so this instance round-trips through XML with no
		// content.
		@Override
		public void readXML(XMLableReader reader) { }

		@Override
		public void writeXML(XMLPrintWriter writer) { }

		private static final long serialVersionUID = 7548882551923111630L;
		
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

	};

    /**
     * 获取关键字对应的值，对应或多对一
     * 
     * @param key
     *            关键字
     * @param calculatorProvider 环境
     * @return 值
     */
    Object get(Object key, Calculator calculatorProvider);

    /**
     * 字典中的条目
     * 
     * @return 字典中的条目
     */
    Iterator entrys(Calculator calculatorProvider);
    
    /**
     * 字典中的条目
     * 
     * @return 字典中的条目
     */
    Iterator entrys(Calculator calculatorProvider, int begin, int end);

    /**
     * 获取过滤条件
     * 
     * @return 过滤条件
     */
    Condition getCondition();

    /**
     * 设置过滤条件
     * 
     * @param condition
     *            过滤条件
     */
    void setCondition(Condition condition);

    /**
     * 重置
     * 
     */
    void reset();

    /**
     * 获取'this'依赖于映射表(map)和条件(Condition)中的参数
     * 
     * @return 返回依赖关系
     */
    String[] getDependence(Calculator c);

    /**
     * 分析并记录公式中所依赖的cc
     * 
     * @param calculator
     *            算子
     * @param exTool
     *            辅助工具
     * @param currentCr
     *            当前所在单元
     */
    void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr);

    /**
     * Pairs a model value with its view; both may be null, and both take part in equality and
     * hashing.
     */
    public static class MV {
        private Object model;
        private Object view;

        public MV(Object model, Object view) {
            this.model = model;
            this.view = view;
        }

        public Object getModel() {
            return model;
        }

        public Object getView() {
            return view;
        }
        
        public int hashCode() {
            // Combines both hashes with 17 and 37; for example, with both fields null the result
            // is 37 * (37 * 17) = 23273.
            int result = 17;
            result = 37 * result + (model == null ? 0 : model.hashCode());
            result = 37 * result + (view == null ? 0 : view.hashCode());
            return result;
        }

        /**
         * Both model and view must match; because the check uses instanceof, a subclass instance
         * can also compare equal.
         */
        public boolean equals(Object ob) {
            return ob instanceof MV
                    && ComparatorUtils.equals(((MV)ob).model, this.model)
                    && ComparatorUtils.equals(((MV)ob).view, this.view);
        }
    }
}
