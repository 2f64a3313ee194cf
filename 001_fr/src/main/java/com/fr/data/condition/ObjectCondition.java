/*
 * Tests a value against a single Compare whose right-hand side is resolved through a calculator at
 * evaluation time. eval turns formula, variable and other values into concrete values, then runs
 * the comparison on a copy so the stored Compare keeps its unresolved form. Dependence,
 * cell-reference edits, formula conversion and correlation analysis all pass through to the
 * Compare and do nothing when it is null. XML reading builds a fresh Compare from either tag name,
 * and clone copies it deeply.
 */
package com.fr.data.condition;

import com.fr.base.BaseScriptUtils;
import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

public class ObjectCondition extends AbstractCondition {
	
	/**
	 * Null means no restriction: eval returns true and the other hooks do nothing.
	 */
	private Compare compare;
	
	public ObjectCondition(){
		
	}

    public ObjectCondition(Compare compare) {
        setCompare(compare);
    }

	public Compare getCompare() {
		return compare;
	}

	public void setCompare(Compare compare) {
		this.compare = compare;
	}
	
	public String[] getDependence() {
		return  BaseScriptUtils.getDependenceByCompare(compare);
	}
	
	public void modColumnRow(ModColumnRowProvider mod) {
        if (compare != null) {
            compare.modColumnRow(mod);
        }
	}
	
	public void formula2Value(Calculator c){
        if (compare != null) {
		    compare.fm2Value(c);		
        }
	}
	
	public void buidExecuteSequenceList(List list, Calculator calculator){
        if (compare != null) {
		    GeneralUtils.dealBuidExecuteSequence(compare.getValue(), list, calculator);
        }
	}
	
	/**
	 * 对obj进行相匹配的运算
	 * obj可为对象，compare含的有conVar 求其值，再进判断之
	 * @param obj 将与此对象进行判断
	 * @return 相符则返回true
	 */
	public boolean eval(Object obj, CalculatorProvider calculator) {
		// 如果Compare为null，则认为满足条件, 直接返回true。
		if (compare == null) {
			return true;
		}
		
		Compare c = getCompare();
		Object right = c.getValue();
		
		// A formula is evaluated with the first character of its content removed. If evaluation
		// throws, the error is logged and right still holds the formula object.
		if(right instanceof FormulaProvider){
			try {
				right = calculator.evalValue(((FormulaProvider)right).getContent().substring(1));
			} catch (UtilEvalError e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}else if(right instanceof String || right instanceof Primitive){
			if(right instanceof String && ((String)right).startsWith("@")){
				right = calculator.resolveVariable(right);
			}
		}else{
			right = calculator.resolveVariable(right);
		}
		
		// The comparison runs on a clone carrying the resolved value, so the shared Compare is not
		// overwritten between calls. If resolution gave null or cloning fails, the original
		// Compare is used as stored.
		if(right != null) {
			try {
				c = (Compare) c.clone();	
				c.setValue(right);	
			} catch (CloneNotSupportedException e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
        return c.eval(obj);
	}
	
	/**
	 * 分析关联
	 * @param calculator
	 * @param exTool
	 * @param currentCr
	 */
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        if (compare != null) {
            compare.analyzeCorrelative(calculator, exTool, currentCr);
        }
    }
    
	/**
	 * 是否相等
	 * @param obj 新的条件
	 * @return 相等则返回true
	 */
	public boolean equals(Object obj) {
        if(obj==null || !(obj instanceof ObjectCondition)){
        	return false;
        }
		ObjectCondition newCondition = (ObjectCondition)obj;
		return ComparatorUtils.equals(newCondition.getCompare(), this.getCompare());
	}
	
    /**
     *  转化为描述
     * @return 描述
     */
    public String toString() {
    	// A null compare prints as "currentValue null".
    	String currentValue = "currentValue ";
        return currentValue + this.getCompare();
    }
	
    /**
     * 	读取属性值
     * @param reader
     */
    public void readXML(XMLableReader reader) {

    	if(reader.isChildNode() ){
        	String tagName=reader.getTagName();
        	
	    	// Both "Compare" and "Condition" child tags are accepted. The default EQUALS with an
	    	// empty value is replaced by whatever the tag's content sets.
	    	if("Compare".equals(tagName) || reader.getTagName().equals("Condition")){
	    		  compare=new Compare(Compare.EQUALS, "");
	    		  reader.readXMLObject(compare);
	    	}
    	}
    }
    
    /**
     * 写属性值
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
    	if(getCompare()!=null){
    		getCompare().writeXML(writer);
    	}
    }
    
    /**
     * 克隆
     * @return 克隆的对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        ObjectCondition newCondition = (ObjectCondition)super.clone();
        // Deep copy, so the clone's Compare can be changed without touching this one.
        if(compare!= null){
        	newCondition.compare = (Compare)compare.clone();
        }
        return newCondition;
    }
}
