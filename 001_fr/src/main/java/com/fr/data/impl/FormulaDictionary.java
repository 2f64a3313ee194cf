/*
 * Builds a dictionary of model/view pairs from two formulas: produceFormula yields the keys, and
 * excuteFormula, evaluated once per key with the key bound to "$$$" in the Calculator, yields each
 * display value. createKVS rebuilds the transient kvs list on every entrys or get call, and
 * EntryIterator walks that list. Both formulas are also reported for dependency and relation
 * analysis and persisted as two XML elements.
 */
package com.fr.data.impl;

import com.fr.base.BaseScriptUtils;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FormulaDictionary extends AbstractDict{

	public static final String XML_TAG = "FormulaDict";
	public static final String E_XML_TAG = "EFormulaDict";

	private String produceFormula;//公式1 用于生成属性值组且f(x)=y, 生成出来值组的值将不被显示

	private String excuteFormula;//公式2 执行的操作公式,若没有则返回属性值组的值组的显示值

	/**
	 * Cache of Dictionary.MV entries rebuilt by each createKVS call and read directly by
	 * EntryIterator; reset sets it to null.
	 */
	private transient List kvs;

	public FormulaDictionary() {	
	}
	
	public String getProduceFormula() {
		return produceFormula;
	}

	public void setProduceFormula(String produceFormula) {
		this.produceFormula = produceFormula;
	}

	public String getExcuteFormula() {
		return excuteFormula;
	}

	public void setExcuteFormula(String excuteFormula) {
		this.excuteFormula = excuteFormula;
	}

	@Override
	public String[] getDependence(Calculator c) {
		String[] ex = new String[0];
		if (StringUtils.isNotEmpty(excuteFormula)) {
			// A leading "=" is stripped before dependencies are extracted; the results of both
			// formulas are appended after the superclass's.
			ex = BaseScriptUtils.getDependenceByFormula(getPureFormulaContent(excuteFormula));
		}
		String[] pr = new String[0];
		if (StringUtils.isNotEmpty(produceFormula)) {
			pr = BaseScriptUtils.getDependenceByFormula(getPureFormulaContent(produceFormula));
		}
		String[] ep = (String[]) ArrayUtils.addAll(ex,pr);
		return (String[]) ArrayUtils.addAll(super.getDependence(c),ep);
	}


	public Iterator entrys(Calculator c) {
		this.createKVS(c);
		return new EntryIterator();
	}


	/**
	 * The index range is ignored; every entry is produced.
	 */
	public Iterator entrys(Calculator c, int startIdx, int endIdx) {
		return entrys(c);
	}

	public Object get(Object key, Calculator c) {
		if (c == null) {
			c = Calculator.createCalculator();
		}
		// The key is exposed as the current value while keys and views are computed, and the
		// namespace is removed before searching.
		CurrentValueNameSpace ns = new CurrentValueNameSpace(key);
		c.pushNameSpace(ns);
		this.createKVS(c);
		c.removeNameSpace(ns);
		// Linear search returning the view of the first entry whose model equals key, or null when
		// none does.
		for (int i = 0, len = kvs.size(); i < len; i++) {
			Dictionary.MV entry = (Dictionary.MV) kvs.get(i);
			if (ComparatorUtils.equals(entry.getModel(), key)) {
				return entry.getView();
			}
		}
		return null;
	}

	public void reset() {
		kvs = null;
	}

	private void createKVS(Calculator c) {
		if (c == null) {
			c = Calculator.createCalculator();
		}
		List keys = keyProduce(c);
		this.kvs = new ArrayList(keys.size());
		for (int i = 0, len = keys.size(); i < len; i++) {
			Object key = keys.get(i);
			if (len > 0) {
				// Each key is bound to "$$$" before its view is evaluated; e.g. keys [a, b] give
				// entries (a, f(a)) and (b, f(b)), where f is an excuteFormula reading $$$.
				c.set("$$$", key);
			}
			kvs.add(new Dictionary.MV(key, valueProduce(key, c)));
		}
		// The binding is removed so it does not leak into later evaluations with this calculator.
		c.remove("$$$");
	}

	private List keyProduce(Calculator c) {
		
		if (c == null) {
			c = Calculator.createCalculator();
		}

		FArray result = null;
		Object ob = null;
		try {
			if (!StringUtils.isEmpty(produceFormula)) {
				ob = c.evalValue(produceFormula);
			}
		} catch (UtilEvalError e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		// An array result becomes the key list; any other value, including null from an empty or
		// failing formula, becomes a single-element list.
		if (ob instanceof FArray) {
			result = (FArray) ob;
		} else {
			result = new FArray(new Object[]{ob});
		}
		return result.toList();
	}

	private Object valueProduce(Object key, Calculator c) {
		Object ob = key;//如果计算公式为空,则取当前属性列的数据,数据是一一对应
		try {
			// When excuteFormula is empty or fails to evaluate, the key itself is the view.
			if (!StringUtils.isEmpty(excuteFormula)) {
				ob = c.evalValue(excuteFormula);
			}
		} catch (UtilEvalError e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return ob;
	}

	public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
		// Relation creation is switched on only while both formulas are executed against the
		// current cell.
		exTool.setCreateRelation(true);
		if (StringUtils.isNotEmpty(produceFormula)) {
			calculator.exStatement(currentCr, getPureFormulaContent(produceFormula));
		}
		if (StringUtils.isNotEmpty(excuteFormula)) {
			calculator.exStatement(currentCr, getPureFormulaContent(excuteFormula));
		}
		exTool.setCreateRelation(false);

	}

	private String getPureFormulaContent(String formulaString) {
		return formulaString.startsWith("=") ? formulaString.substring(1) : formulaString;
	}

    public void readXML(XMLableReader reader) {
		super.readXML(reader);
        if (reader.isChildNode()) {
        	if(XML_TAG.equals(reader.getTagName())) {
            	setProduceFormula(reader.getElementValue());
        	} else if(E_XML_TAG.equals(reader.getTagName())) {
            	setExcuteFormula(reader.getElementValue());
            }
        }
    }
	
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (!StringUtils.isEmpty(produceFormula)) {
			writer.startTAG(XML_TAG).textNode(produceFormula).end();
		}
		if (!StringUtils.isEmpty(excuteFormula)) {
			writer.startTAG(E_XML_TAG).textNode(excuteFormula).end();
		}
	}
	
	public boolean equals(Object obj) {
		// Only the two formulas are compared; superclass state is ignored.
		return obj instanceof FormulaDictionary
			&& ComparatorUtils.equals(((FormulaDictionary)obj).excuteFormula, excuteFormula)
			&& ComparatorUtils.equals(((FormulaDictionary)obj).produceFormula, produceFormula);
	}
	
	private class EntryIterator implements Iterator {
		private int next = 0;
		
		public boolean hasNext() {
			// Reads the kvs field on each call, so a rebuild during iteration is seen by this
			// iterator.
			return next < kvs.size();
		}

		public Object next() {
			Object res = kvs.get(next);
			next++;
			
			return res;
		}

		/**
		 * Removal does nothing; the entry stays in kvs.
		 */
		public void remove() {
			
		}
		
	}

}
