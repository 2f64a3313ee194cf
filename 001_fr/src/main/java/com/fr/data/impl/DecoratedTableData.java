/*
 * Builds a table data from other named table data sets plus a filter condition. createDataModel
 * resolves each name through NameTableData and passes the models, names, condition and calculator
 * to DecoratedDataModel; its name and row-count overloads ignore their extra argument. Parameters
 * are gathered from the related sets and from the condition's formula dependencies, and XML stores
 * each name as a TDName tag followed by the condition.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DecoratedTableData implements TableData {
	private String[] relatedTableDataNames;
	private Condition condition;

	public String[] getRelatedTableDataNames() {
		return relatedTableDataNames;
	}

	public void setRelatedTableDataNames(String[] relatedTableDataNames) {
		this.relatedTableDataNames = relatedTableDataNames;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public DataModel createDataModel(Calculator calculator) {
		DataModel[] models = new DataModel[ArrayUtils
				.getLength(relatedTableDataNames)];
		// One model is built per name in the same order, so models[i] belongs to
		// relatedTableDataNames[i].
		for(int i = 0; i < models.length; i++) {
			models[i] = new NameTableData(relatedTableDataNames[i])
					.createDataModel(calculator);
		}
		return new DecoratedDataModel(models, relatedTableDataNames, condition, calculator);
	}

	/**
	 * 创建DataModel
	 * 
	 * @return 返回创建的DataModel
	 */
	public DataModel createDataModel(Calculator calculator, String name) {
		return this.createDataModel(calculator);
	}

	public DataModel createDataModel(Calculator calculator, int rowCount) {
		return this.createDataModel(calculator);
	}

	/**
	 * 返回所有的参数.
	 * 
	 * @param calculator
	 *            计算器
	 * @return 参数数组的引用
	 */
	public Parameter[] getParameters(Calculator calculator) {
		List relatedParameterList = new ArrayList();
		// 关联父数据集的参数
		if(relatedTableDataNames!=null){
			// Parameters are gathered into a list without removing duplicates, so a name used by
			// two sources appears twice.
			for(int i=0;i<relatedTableDataNames.length;i++){
				relatedParameterList.addAll(Arrays.asList((new NameTableData(relatedTableDataNames[i]))
						.getParameters(calculator)));
			}
		}
		// 过滤条件是个公式
		if(condition!=null){
			String[] dep = condition.getDependence();
			// Each name the condition depends on becomes a new Parameter with only that name set.
			for(int i=0;i<dep.length;i++){
				relatedParameterList.add(new Parameter(dep[i]));
			}
		}
		return (Parameter[])relatedParameterList.toArray(new Parameter[0]);
		
	}

	/**
	 * Writes the object as XML.
	 * @param writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		int len = ArrayUtils.getLength(relatedTableDataNames);
		for (int i = 0; i < len; i++){
			// One TDName tag is written per name, in array order, which readXML appends back in
			// the same order.
			writer.startTAG("TDName").textNode(relatedTableDataNames[i]).end();
		}
		DataCoreXmlUtils.writeXMLCondition(writer, condition);
	}

	/**
	 * Import XML
	 * @param reader
	 */
	public void readXML(XMLableReader reader) {
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			String tmpVal;
			// Each non-blank TDName adds one name to the end of the array; blank names are dropped
			// on read.
			if("TDName".equals(tagName) && StringUtils.isNotBlank(tmpVal = reader.getElementValue())){
				relatedTableDataNames = (String[])ArrayUtils.add(relatedTableDataNames, tmpVal);
			} else if("Condition".equals(tagName)){
				condition = DataCoreXmlUtils.readCondition(reader);
			}
		}
	}

	public Object clone() throws CloneNotSupportedException {
		DecoratedTableData cloned = (DecoratedTableData)super.clone();
		// The names array and the condition are copied, so later changes to the clone do not reach
		// the original.
		if(relatedTableDataNames != null){
			cloned.relatedTableDataNames = (String[]) ArrayUtils.clone(relatedTableDataNames);
		}
		if(condition != null){
			cloned.condition = (Condition)condition.clone();
		}
		return cloned;
	}
}
