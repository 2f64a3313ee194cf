/*
 * Holds one map layer's data definition, an ordered list of SeriesDefinition entries on top of the
 * inherited ReportDataDefinition content; MapMoreLayerReportDefinition keeps a list of these as
 * its layers. writeXML wraps each series in its own DefinitionList tag inside a
 * MapSingleLayerReportDefinition element. readXML rebuilds the list from those wrappers or from an
 * older bare SeriesDefinition layout.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapSingleReportDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class MapSingleLayerReportDefinition extends ReportDataDefinition implements BaseMapSingleReportDefinition{

	public static final String XML_TAG = "MapSingleLayerReportDefinition";
	private static final long serialVersionUID = 3472666877272036900L;
	
	private List	 list = new ArrayList();
	
	public MapSingleLayerReportDefinition() {
		
	}
	
	public void addTitleValue(SeriesDefinition definition) {
		list.add(definition);
	}
	
	public void clearTitleValue() {
		list.clear();
	}
	
	public int getTitleValueSize() {
		return list.size();
	}
	
    /**
     * 返回指定位置的值列表项。
     *
     * @return 值列表项，位置越界时返回null
     */
   public SeriesDefinition getTitleValueWithIndex(int index) {
        if (index >= 0 && index < list.size()) {
            return (SeriesDefinition)list.get(index);
        }

        return null;
    }
	
	public void writeXML(XMLPrintWriter writer){
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		int size = list.size();
		// An empty list writes no DefinitionList tag at all, and reading that output leaves the
		// list empty.
		if(size > 0){
			for(int i = 0 ;i<size ;i++){
				writer.startTAG("DefinitionList");
				SeriesDefinition definition = (SeriesDefinition)list.get(i);
				definition.writeXML(writer);
				writer.end();
			}
		}
    	writer.end();
    }
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
        	String tagName = reader.getTagName();
        	if (ComparatorUtils.equals("DefinitionList", tagName)) {
        		reader.readXMLObject(new XMLReadable(){

					public void readXML(XMLableReader reader) {
						// Each series read is appended, in file order, to whatever the list
						// already holds.
						SeriesDefinition definition = (SeriesDefinition)reader.readXMLObject(new SeriesDefinition());
						MapSingleLayerReportDefinition.this.addTitleValue(definition);
					}
        			
        		});
        		
        	} else if ("SeriesDefinition".equals(tagName)) { 
            	//老的兼容
        		reader.readXMLObject(new XMLReadable(){

					public void readXML(XMLableReader reader) {
						SeriesDefinition definition = (SeriesDefinition)reader.readXMLObject(new SeriesDefinition());
		                // In the legacy layout the series name becomes this layer's category name
		                // and the series is renamed to the localized Value text; with several
		                // legacy series each one overwrites the category, so the last one read
		                // decides it.
		                MapSingleLayerReportDefinition.this.setCategoryName(definition.getSeriesName());
						definition.setSeriesName(Inter.getLocText("Value"));
						MapSingleLayerReportDefinition.this.addTitleValue(definition);
					}
        			
        		});
    		}  
    	}
	}

}
