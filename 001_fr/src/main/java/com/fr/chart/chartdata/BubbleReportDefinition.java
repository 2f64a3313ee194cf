/*
 * Holds a bubble chart's cell-data definition as an ordered list of BubbleSeriesValue entries on
 * top of the content inherited from ReportDataDefinition. readXML and writeXML round-trip that
 * list inside a BubbleDefinition201109 wrapper placed after the parent content. clone gives the
 * copy its own series, and modDefinitionFormulaString and equals first go to the parent and then
 * to each series.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseBubbleReportDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

public class BubbleReportDefinition extends ReportDataDefinition implements BaseBubbleReportDefinition {
	

	private static final long serialVersionUID = -165673030413886995L;

	public static final String XML_TAG = "BubbleReportDefinition";
	
    /**
     * The list is private and only add fills it, so it holds only BubbleSeriesValue entries;
     * writeXML, clone and modDefinitionFormulaString cast every element back to that type.
     */
    private ArrayList seriesList = new ArrayList();

    
  	public BubbleReportDefinition() {
  		
  	}
  	
  	
    /**
     * 返回SeriesDefinition的个数。
     * 
     * @return SeriesDefinition的个数
     * 
     */
    public int size() {
        return seriesList.size();
    }


    /**
     * 返回与index关联的SeriesDefinition。
     * 
     * @param index
     *            指定的位置
     * 
     * @return 与index关联的SeriesDefinition
     *  
     */
    public Object get(int index) {
        // Delegates to ArrayList.get, so an index outside 0..size()-1 throws
        // IndexOutOfBoundsException rather than returning null.
        return seriesList.get(index);
    }


    /**
     * 将SeriesDefinition添加到聚合表定义中。
     * 
     * @param seriesValue
     *            SeriesDefinition
     *  
     */
    public void add(BubbleSeriesValue seriesValue) {
        seriesList.add(seriesValue);
    }

    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
    	// Series are appended without clearing the list first, so reading into an object that
    	// already holds series keeps the old ones ahead of the new.
    	if (reader.isChildNode()) {
        	String tagName = reader.getTagName();
        	if ("BubbleDefinition201109".equals(tagName)) { 
        		reader.readXMLObject(new XMLReadable() {
    				public void readXML(XMLableReader reader) {
    					if (reader.isChildNode()) {
        	        		String tagName = reader.getTagName();
        	        		if ("BubbleSeriesValue".equals(tagName)) {
        	        			add((BubbleSeriesValue)reader.readXMLObject(new BubbleSeriesValue()));
        					} 
        	    		}
    				}        		
        		});		
    		} 
    	}
    }
    
    public void writeXML(XMLPrintWriter writer) {
    	writer.startTAG("BubbleReportDefinition");
    	super.writeXML(writer);
    	BubbleSeriesValue seriesValue = null;
    	// The wrapper tag is written only when there is at least one series; with an empty list
    	// the output holds just the parent content, and reading it back leaves the list empty.
    	if(seriesList != null && size() >0 ){
    		writer.startTAG("BubbleDefinition201109");
    		for(int i = 0; i<size();i++){
    			seriesValue = (BubbleSeriesValue)get(i);
    			seriesValue.writeXML(writer);
    		}
    		writer.end();
    	}
    	writer.end();
    }
    
    public Object clone() throws CloneNotSupportedException {
    	BubbleReportDefinition newReportDataDefinition = (BubbleReportDefinition)super.clone();
        // The copy gets its own list holding its own copies of the BubbleSeriesValue elements.
        newReportDataDefinition.seriesList = new ArrayList();
        for (int i = 0; i < this.seriesList.size(); i++) {
            newReportDataDefinition.seriesList.add(((BubbleSeriesValue)this.seriesList.get(i)).clone());
        }
        return newReportDataDefinition;
    }
    
    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
		super.modDefinitionFormulaString(mod);
		if(seriesList != null && seriesList.size() >0){
    		for(int i = 0;i < seriesList.size();i++){
    			BubbleSeriesValue definition = (BubbleSeriesValue)seriesList.get(i);
    			definition.modDefinitionFormulaString(mod);
    		}
    	}
	}
    
    public boolean equals(Object ob) {
        if (ob instanceof BubbleReportDefinition) {
            // The list comparison is order-sensitive, so the same series in a different order make
            // the definitions unequal.
            return ComparatorUtils.equals(((BubbleReportDefinition)ob).seriesList, seriesList) && 
            				super.equals(ob);
        }

        return false;
    }
}
