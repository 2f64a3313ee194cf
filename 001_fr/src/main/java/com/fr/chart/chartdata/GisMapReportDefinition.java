/*
 * Holds a GIS map's data definition: a list of SeriesDefinition entries plus an address-name value
 * and two flags, one saying whether the data is an address and one saying whether longitude comes
 * before latitude. Both flags start true in the constructor, which matches the defaults readXML
 * uses when the AddressType attributes are missing. writeXML puts the address name first, then the
 * parent content, then each series in its own DefinitionList tag, and the flags last. readXML
 * matches those tag names to rebuild the same state.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseGisMapReportDefinition;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图的数据定义。
 */
public class GisMapReportDefinition extends ReportDataDefinition implements BaseGisMapReportDefinition {
	
	public static final String XML_TAG = "GisMapReportDefiniton";
    private static final long serialVersionUID = -5820049286411893167L;
    
    //List中存的是SeriesDefinition
    private List list = new ArrayList();
    private Object addressName;
    private boolean isAddress;
    private boolean isLngFirst;
    
    public GisMapReportDefinition(){
    	super();	
    	setAddressType(true);
    	setLnglatOrder(true);
    }
   
    public void setAddressType(boolean b) {
    	this.isAddress = b;
    }
    
    /**
     * 
     * @return 经纬顺序
     */
    public boolean isLngFirst() {
    	return isLngFirst;
    }
    
    public void setLnglatOrder(boolean b) {
    	this.isLngFirst = b;
    }

    /**
     * 添加值列表项。
     * 
     * @param definition
     *            值列表项
     * 
     */
    public void addTitleValue(SeriesDefinition definition) {
        list.add(definition);
    }


    /**
     * 初始化聚合表,即移除所有聚合属性
     */
    public void clearTitleValue(){
    	list.clear();
    }
    /**
	 * @param addressNameString the addressName to set
	 */
	public void setAddressName(Object addressNameString) {
		this.addressName = addressNameString;
	}

	/**
	 * @return the addressName
	 */
	public Object getAddressName() {
		return addressName;
	}


    /**
     * 返回TableData地址类型。
     * 
     * @return 地址类型。
     * 
     */
    public boolean isAddress() {
        return isAddress;
    }

    /**
     * 返回值列表项的个数。
     * 
     * @return 值列表项的个数
     * 
     */
    public int getTitleValueSize() {
        return list.size();
    }

    /**
     * 
     * 得到聚合表定义
     * 
     * @return 聚合表定义
     * 
     */
    public List getTittleValue(){
    	// Returns the live list rather than a copy, so callers that add or clear through it change
    	// this definition and its equals result.
    	return list;
    }
    
    /**
     * 返回指定位置的值列表项。
     *
     * @return 值列表项，位置越界时返回null
     */
    public BaseSeriesDefinition getTitleValueWithIndex(int index) {
        if (index >= 0 && index < list.size()) {
            return (SeriesDefinition)list.get(index);
        }

        return null;
    }
    
    public boolean equals(Object ob) {
        if (ob instanceof GisMapReportDefinition) {
            // The series lists are compared in order, so the same series reordered make two
            // definitions unequal.
            return super.equals(ob)
            	&& ((GisMapReportDefinition)ob).isAddress == this.isAddress
            	&& ((GisMapReportDefinition)ob).isLngFirst == this.isLngFirst
            	&& ComparatorUtils.equals(this.addressName, ((GisMapReportDefinition)ob).getAddressName()) 
            	&& ComparatorUtils.equals(list, ((GisMapReportDefinition)ob).getTittleValue());
        }

        return false;
    }
    
    public void writeXML(XMLPrintWriter writer){
    	writer.startTAG(XML_TAG);
    	// Without an address name no AddressName tag is written, and reading that output leaves
    	// addressName at its default null.
    	if ( getAddressName() != null) {
            writer.startTAG("AddressName");
            GeneralXMLTools.writeObject(writer, getAddressName());
            writer.end();
        }
    	
    	super.writeXML(writer);
    	
		int size = list.size();
		if(size > 0){
			// Each series gets its own DefinitionList wrapper, and the reading side turns each
			// wrapper's content back into a SeriesDefinition, appended in file order.
			for(int i = 0 ;i<size ;i++){
				writer.startTAG("DefinitionList");
				SeriesDefinition definition = (SeriesDefinition)list.get(i);
				definition.writeXML(writer);
				writer.end();
			}
		}
		
		// The flags are written as attributes of an empty AddressType element after the series.
		writer.startTAG("AddressType").attr("addressType", isAddress).attr("latLngOrder", isLngFirst).end();
    	writer.end();
    }
    
    public void readXML(XMLableReader reader){
    	super.readXML(reader);
    	if (reader.isChildNode()) {
        	String tagName = reader.getTagName();
        	if (ComparatorUtils.equals("DefinitionList", tagName)) {
        		reader.readXMLObject(new XMLReadable(){

					public void readXML(XMLableReader reader) {
						// No tag-name or child check is made here: whatever the reader is
						// positioned on inside DefinitionList is read as a SeriesDefinition and
						// appended, and series already in the list are kept.
						SeriesDefinition definition = (SeriesDefinition)reader.readXMLObject(new SeriesDefinition());
						GisMapReportDefinition.this.addTitleValue(definition);
					}
        			
        		});
        	} else if (ComparatorUtils.equals("AddressName", tagName)) {
        		reader.readXMLObject(new XMLReadable() {
					
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							if (ComparatorUtils.equals("O", reader.getTagName())) {
								addressName = GeneralXMLTools.readObject(reader);
							}
						}
					}
				});
        	} else if (ComparatorUtils.equals("AddressType", tagName)) {
        		// A missing attribute falls back to true, the same default the constructor sets.
        		setAddressType(reader.getAttrAsBoolean("addressType",true));
        		setLnglatOrder(reader.getAttrAsBoolean("latLngOrder",true));
        	}
    	}
    }

}
