/*
 * Abstract base for box elements. Subclasses supply the owning BoxElementBox, the index and the
 * result iteration. Analysis and sort type are read from that box, and writeXML records where the
 * left and up NE sit.
 */
package com.fr.report.core.cal;

import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

public abstract class BoxElement implements NE, XMLable, Cloneable {
	
    public abstract int getBEIndex();

    public abstract BoxElementBox getBEB();

    public abstract Iterator getResultBoxIterator();

    public abstract int getResultBoxSize();
				
	/**
	 * 获取分析属性
	 * @return 返回分析属性
	 */
	public int getAnalysisType() {
		return getBEB().getAnalysisType();
	}
				
	/**
	 * 获取排序类型
	 * @return 返回排序类型
	 */
	public int getSortType() {
		return getBEB().getSortType();
	}
			
	public void readXML(XMLableReader reader) {        
	}
			
    public void writeXML(XMLPrintWriter writer) {
		// Both neighbours are cast to AnalyCellElement, and each tag is written only when that
		// neighbour exists. readXML reads nothing back.
		AnalyCellElement ce = (AnalyCellElement)getLeftNE();
		
		if (ce != null) {
			writer.startTAG("LN")
				.attr("col", ce.getColumn()).attr("row", ce.getRow())
				.end();
		}
		
		ce = (AnalyCellElement)getUpNE();
		
		if (ce != null) {
			writer.startTAG("UN")
				.attr("col", ce.getColumn()).attr("row", ce.getRow())
				.end();
		}
	}
	
    public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
