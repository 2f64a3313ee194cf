/*
 * Describes an Excel-backed dataset: it holds the file path, whether the first row is a header,
 * and its parameters, persists them as XML, and builds an ExcelDataModel on demand.
 * createDataModel evaluates the parameters with the supplied Calculator and, for local files,
 * anchors the path under the environment folder so that the model limits reading to that folder.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class ExcelTableData extends FileTableData implements XMLable,DirectoryConnectionContainer{
	private String filePath = null;
	
	private Parameter[] params;
	
	private boolean needColumnName; //第一行是否为列名
	
	

	/**
     * 得到参数
     * @return 参数
     */
    public Parameter[] getParams() {
        return params;
    }
        

    /**
     * 设置参数
     * @param params 参数
     */
    public void setParams(Parameter[] params) {
        this.params = params;
    }
    
    
 
    public Parameter[] getParameters(Calculator c) {
    	
        // Callers always get an array; a null params field becomes an empty one.
        return params == null? new Parameter[0] : params;
    }
    
    
    public DataModel createDataModel(Calculator calculator){
    	// Parameters are evaluated against the calculator; if that yields none, the stored
    	// definitions are passed on unchanged.
    	Parameter[] ps = Parameter.providers2Parameter(Calculator.processParameters(calculator, params));
        ps = ps.length != 0 ? ps : params;

    	// Remote paths are used as given with no base folder; any other path is treated as
    	// relative to the environment path, which also becomes the base folder the model checks
    	// against.
    	if(filePath.startsWith("http://") || filePath.startsWith("https://")){
    		return new ExcelDataModel(filePath,needColumnName,ps);
    	}else{
    		String envPath = GeneralContext.getEnvProvider().getPath();
    		return new ExcelDataModel(StableUtils.pathJoin(new String[]{envPath, filePath}),needColumnName,ps,envPath);
    	}
        
    }
 

   
    /**
     * 返回WorkResource文件路径
     * @return  WorkResource文件路径
     */    
    @Override
	public String getFilePath() {
        return filePath;
    }
    
    
    /**
     * 设置文件路径
     * @param filePath  文件路径
     */    
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     *判定是否第一行做列名
     * @return 返回第一行是否做列名
     */
    public boolean needColumnName(){
        return needColumnName;
    }

    /**
     * 设置是否第一行做列名(若设置第一行为列名,则数据集从第二行开始取值)
     * @param need 是否第一行做列名
     */
    public void setNeedColumnName(boolean need){
        needColumnName = need;
    }

	/**
	 * 读取xml
	 * @param reader xml读取对象
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
	        String tmpTagName = reader.getTagName();
	        if("ExcelTableDataAttr".equals(tmpTagName)){
	        	String tmpVal;
				// Attributes missing from the XML leave the current values in place.
				if ((tmpVal = reader.getAttrAsString("filePath", null)) != null) {
					filePath = tmpVal;
				}
				if ((tmpVal = reader.getAttrAsString("needColumnName", null)) != null) {
					// Parsed as a Boolean, so any text other than "true" in any letter case gives
					// false.
					needColumnName = new Boolean(tmpVal);
				}
	        }else if("Parameters".equals(tmpTagName)){
	            final List tmpParameterList = new ArrayList();
	            reader.readXMLObject(new XMLReadable() {
	                public void readXML(XMLableReader reader) {
	                    if ("Parameter".equals(reader.getTagName())) {
	                        tmpParameterList.add(StableXMLUtils.readParameter(reader));
	                    }
	                }
	            });
	            // An empty Parameters element keeps any previously set parameters instead of
	            // clearing them.
	            if (tmpParameterList.size() > 0) {
	                this.params = new Parameter[tmpParameterList.size()];
	                tmpParameterList.toArray(this.params);
	            }
	        }
		}
	}

	/**
	 *写xml
	 * @param writer xml写出流
	 */
	public void writeXML(XMLPrintWriter writer) {
	    writer.startTAG("ExcelTableDataAttr").attr("needColumnName", needColumnName()).attr("filePath", getFilePath()).end();
	    // Parameters are written after the attribute tag, as the separate child node that readXML
	    // reads.
	    StableXMLUtils.writeParameters(writer, this.params);
	}
	
	public boolean equals(Object obj) {
		// Parameters are not part of equality; only the superclass state, the header flag and the
		// path are compared.
		return obj instanceof ExcelTableData && super.equals(obj)
				&& needColumnName == ((ExcelTableData) obj).needColumnName
				&& ComparatorUtils.equals(this.filePath, ((ExcelTableData)obj).filePath);
	}
}
