/*
 * Holds a multi-layer map's data definition as an ordered list of MapSingleLayerReportDefinition
 * layers on top of the inherited ReportDataDefinition content. Layers are looked up or created on
 * demand by index, written inside a MoreReportDef wrapper and read back from it. readXML also
 * accepts an older MoreTableNameValue layout, in which each SeriesDefinition becomes a one-series
 * layer. After each child element is read, com4MoreReport merges the series of all layers read so
 * far into one single-layer definition.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapMoreReportDefinition;
import com.fr.base.chartdata.BaseMapSingleReportDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapMoreLayerReportDefinition extends ReportDataDefinition implements BaseMapMoreReportDefinition {

	public static final String XML_TAG = "MapMoreLayerReportDefinition";
	private static final long serialVersionUID = 5391477577745806036L;
	
	private List	 nameValueList = new ArrayList();
	
	public MapMoreLayerReportDefinition() {
	}
	
	public MapSingleLayerReportDefinition getValueWithLayerIndex(int layerIndex) {
		
		// A negative index passes this test and makes ArrayList.get throw.
		if (layerIndex < nameValueList.size()) {
			return (MapSingleLayerReportDefinition)nameValueList.get(layerIndex);
		}
		
		// An index equal to the size appends a new empty layer and returns it; for example, with 2
		// layers, index 2 creates the third. An index beyond that makes ArrayList.add throw
		// IndexOutOfBoundsException.
		MapSingleLayerReportDefinition definition = new MapSingleLayerReportDefinition();
		nameValueList.add(layerIndex, definition);
		return definition;
	}
	
	public BaseMapSingleReportDefinition getValueWithLayerIndex4Eng(int layerIndex) {
		return getValueWithLayerIndex(layerIndex);
	}
	
	public MapSingleLayerReportDefinition[] getNameValues() {
		// The array is a fresh snapshot, but its elements are the stored layers themselves, so
		// changing one changes this definition.
		return (MapSingleLayerReportDefinition[])nameValueList.toArray(new MapSingleLayerReportDefinition[nameValueList.size()]);
	}
	
	public void addNameValue(MapSingleLayerReportDefinition sd) {
		this.nameValueList.add(sd);
	}
	
	public void clearNameValues() {
		nameValueList.clear();
	}
	
	public void writeXML(XMLPrintWriter writer) {
		
		writer.startTAG(XML_TAG);
		
		super.writeXML(writer);
        
        if (nameValueList != null && !nameValueList.isEmpty()) {
        	writer.startTAG("MoreReportDef");
   
       		for (int i = 0; i < nameValueList.size(); i++) {
       			
       			((MapSingleLayerReportDefinition)nameValueList.get(i)).writeXML(writer);
       		}
            
            writer.end();
        }
        
        writer.end();
	}
	
	public void readXML(XMLableReader reader) {
		
		super.readXML(reader);
		
		if (reader.isChildNode()) {
        	String tagName = reader.getTagName();
        	if (ComparatorUtils.equals("MoreReportDef", tagName)) {
        		reader.readXMLObject(new XMLReadable(){

					public void readXML(XMLableReader reader) {
						// Only children named MapSingleLayerReportDefinition.XML_TAG become
						// layers, which matches the tag each layer's writeXML opens.
						if(ComparatorUtils.equals(MapSingleLayerReportDefinition.XML_TAG, reader.getTagName())){
							MapSingleLayerReportDefinition definition = (MapSingleLayerReportDefinition)reader.readXMLObject(new MapSingleLayerReportDefinition());
							MapMoreLayerReportDefinition.this.addNameValue(definition);
						}
						
					}
        			
        		});
        	} else if (ComparatorUtils.equals("MoreTableNameValue", tagName)) {//兼容老的结构
        		reader.readXMLObject(new XMLReadable() {
					
					public void readXML(XMLableReader reader) {
						if (ComparatorUtils.equals("SeriesDefinition", reader.getTagName())) {
							SeriesDefinition sd = (SeriesDefinition)reader.readXMLObject(new SeriesDefinition());
							MapSingleLayerReportDefinition definition = new MapSingleLayerReportDefinition();
							// The legacy series name becomes the layer's category name and the
							// series is renamed to the localized Value text, so a legacy series
							// named Province yields a layer with category Province holding one
							// series called Value in the current locale.
							definition.setCategoryName(sd.getSeriesName());
							sd.setSeriesName(Inter.getLocText("Value"));
							definition.addTitleValue(sd);
							MapMoreLayerReportDefinition.this.addNameValue(definition);
						}
					}
				});
        	}
        	com4MoreReport();
    	}
		
	}
	
   // 把各层的数据系列合并到一个单层定义中
   private MapSingleLayerReportDefinition com4MoreReport(){
	   MapSingleLayerReportDefinition[] values = this.getNameValues();
	   MapSingleLayerReportDefinition single = new MapSingleLayerReportDefinition();
	   if (values.length > 0) {
		   single.setCategoryName(values[values.length - 1].getCategoryName());//只读最后一层分类。
	   }

	   HashMap firstValueByName = new HashMap();
	   for(int i = 0; i< values.length; i++){
		   MapSingleLayerReportDefinition layer= values[i];
   		   int size = layer.getTitleValueSize();
		   for(int index = 0; index < size ; index++){
			   SeriesDefinition sd = layer.getTitleValueWithIndex(index);
			   // A series is kept the first time its name appears, and again only when its value
			   // differs from that first value. For example, layers [Sales=f1] and [Sales=f1,
			   // Cost=f2] merge to Sales=f1, Cost=f2, while a second-layer Sales=f3 would be added
			   // too. The merged list shares the SeriesDefinition objects rather than copying
			   // them.
			   if(firstValueByName.containsKey(sd.getSeriesName())){
				   if(!ComparatorUtils.equals(firstValueByName.get(sd.getSeriesName()), sd.getValue())){
					   single.addTitleValue(sd);
					}
			   }else{
				   single.addTitleValue(sd);
				   firstValueByName.put(sd.getSeriesName(), sd.getValue());
			   }
		   }
	   }
	   
	   return single;
   }
	
}
