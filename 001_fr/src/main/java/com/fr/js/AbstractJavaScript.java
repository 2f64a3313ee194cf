/*
 * Holds the parameter list, an extra key-value map and a recalculation flag shared by script
 * actions. createJS wraps each subclass's actionJS output in a function body that runs through
 * FR.tc with the caller's arguments restored. Parameters are read from and written to a Parameters
 * XML node, compared in equals and deep-copied in clone. analyzeCorrelative evaluates
 * formula-valued parameters while the tool's create-relation flag is on. Subclasses extend readXML
 * and writeXML and call the super versions first.
 */
package com.fr.js;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个抽象类实现了JavaScript接口，实现了参数相关的东西。
 */
public abstract class AbstractJavaScript implements JavaScript {
	private static final long serialVersionUID = -3629245217096045333L;
	public static String RECALCULATE_TAG = "shouldRecalculate";
	public static final String CALLBACK = "callback";
	public static final String FEEDBACKMAP = "feedbackMap";
	/**
	 * May be null; getParameters substitutes an empty array so callers can loop without a check.
	 */
	protected ParameterProvider []parameters;
	/**
	 * Extra values merged in by addParameterMap; clone gives the copy its own map.
	 */
	protected Map<Object, Object> paraMap = new HashMap<>();
	private boolean recalculate;
	private String itemName = "";

	public String getItemName(){
		return this.itemName;
	}

	public void setItemName(String itemName){
		this.itemName = itemName;
	}

	public ParameterProvider []getParameters(){
		return parameters == null ? new ParameterProvider[0] : parameters;
	}

	public void setParameters(ParameterProvider []parameters){
		this.parameters = parameters;
	}

	public boolean shouldRecalculate() {
		return this.recalculate;
	}

	public void setShouldRecalculate(boolean recalculate) {
		this.recalculate = recalculate;
	}

	/**
	 * 创建JS
	 *
	 * @return JS
	 */
	public String createJS(Repository repo) {
		// The script from actionJS is placed inside an inner function handed to FR.tc together
		// with this. The inner function first restores arguments from as, so the action code reads
		// the arguments of the outer call rather than its own.
		return "var as=arguments; return FR.tc(function(){arguments=as;" + actionJS(repo) + "}, this)";
	}

	protected abstract String actionJS(Repository repo);

	/**
	 * 添加参数
	 *
	 * @param paraMap 参数值map
	 */
	public void addParameterMap(Map paraMap) {
		// Keys already present are overwritten by the values in the new map.
		this.paraMap.putAll(paraMap);
	}

	public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
		ParameterProvider[] pps = this.getParameters();

		//公式参数需要在后台计算关联
		for (int i = 0, len = pps.length; i < len; i++) {
			ParameterProvider provider = pps[i];
			Object pValue = provider.getValue();
			// Only formula values are evaluated, and the relation flag is set just around
			// exStatement, so later evaluations run with it off again.
			if (pValue instanceof FormulaProvider) {
				//标识现在是计算关联
				exTool.setCreateRelation(true);
				calculator.exStatement(currentCr, ((FormulaProvider) pValue).getPureContent());
				exTool.setCreateRelation(false);
			}
		}
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
        if (!(obj instanceof AbstractJavaScript)){
            return false;
        }
		// Only the parameter arrays are compared; itemName, paraMap and the recalculate flag do
		// not affect equality.
		return ComparatorUtils.equals(this.parameters, ((AbstractJavaScript) obj).parameters);
	}

    /**
     * 读取XML文件
     * @param reader  reader读取器
     * @see com.fr.stable.xml.XMLable#readXML(com.fr.stable.xml.XMLableReader)
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("Parameters".equals(reader.getTagName())) {
                // Only a child node named Parameters is handled here; any other tag is left to the
                // subclass overrides of readXML.
                Parameter[] newParameters = BaseXMLUtils.readParameters(reader);
                this.setParameters(newParameters);
            }
        }
    }

    /**
     * 将AbstractJavaScript里的元素写入到XML
     *
     * @param writer writer
     * @see com.fr.stable.xml.XMLable#writeXML(com.fr.stable.xml.XMLPrintWriter)
     */
    public void writeXML(XMLPrintWriter writer) {
        // getParameters is used so an empty array is passed rather than null.
        StableXMLUtils.writeParameters(writer, getParameters());
    }

    /**
     * 克隆
     * 
     * @return 克隆得到的对像
     * @throws CloneNotSupportedException    不支持克隆抛出的异常
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractJavaScript cloned = (AbstractJavaScript) super.clone();
        // super.clone shares the map and the array with the source, so both are replaced to keep
        // the copy independent.
        cloned.paraMap = new HashMap<>(this.paraMap);

        if (this.parameters != null) {
            // The copy is a Parameter array and each element is cast to Parameter, so every stored
            // provider must be a Parameter or the cast fails.
            cloned.parameters = new Parameter[this.parameters.length];
            for (int i = 0; i < this.parameters.length; i++) {
                cloned.parameters[i] = (Parameter) this.parameters[i].clone();
            }
        }
        return cloned;
    }
}
