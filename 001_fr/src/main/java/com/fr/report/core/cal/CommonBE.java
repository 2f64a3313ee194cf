/*
 * BoxElement whose data comes from the box it was created with. It keeps its index in that box,
 * left and up parent cells given through setters, and an array of result cells given by
 * setResultBox. readXML records the parent relations by position instead of filling the parent
 * fields.
 */
package com.fr.report.core.cal;

import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedBoxRelation;

import java.util.Arrays;
import java.util.Iterator;

/**
 * <p>公用的BoxElement</p>
 * <p>取得的所有信息都是依据BEB</p>
 * 
 */
public class CommonBE extends BoxElement{

	private BoxElementBox beb;
	private AnalyCellElement left;//left 父
	private AnalyCellElement up;//up 父
	private AnalyCellElement[] son_ces = null;
	private int beIndex;
	
	public void setLeft(AnalyCellElement left) {
		this.left = left;
	}
	public void setUp(AnalyCellElement up) {
		this.up = up;
	}
	protected CommonBE(int index, BoxElementBox beb){
		this.beIndex = index;
		this.beb = beb;
	}
	/* (non-Javadoc)
	 * @see com.fr.report.core.cal.BoxElement#getBEB()
	 */
	public BoxElementBox getBEB() {
		return beb;
	}	

	/* (non-Javadoc)
	 * @see com.fr.report.core.cal.BoxElement#getLeftNE()
	 */
	public NE getLeftNE() {
		return left;
	}
	
	/**
	 * 设置结果数组
	 * @param sons
	 */
	public void setResultBox(AnalyCellElement[] sons){
		this.son_ces = sons;
	}
	/* (non-Javadoc)
	 * @see com.fr.report.core.cal.BoxElement#getUpNE()
	 */
	public NE getUpNE() {return up;}
	
	/* (non-Javadoc)
	 * @see com.fr.report.core.cal.BoxElement#readXML(com.fr.stable.xml.XMLableReader)
	 */
	public void readXML(XMLableReader reader){
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if("LN".equals(tagName)){
				// An LN child tag registers this element under the left parent's column and row,
				// and UN under the up parent's; a missing attribute reads as 0.
				SynchronizedBoxRelation.putLeftPar(ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)),this);				
			}else if("UN".equals(tagName)){
				SynchronizedBoxRelation.putUpPar(ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)), this);
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.fr.report.core.cal.BoxElement#getBEIndex()
	 */
	public int getBEIndex() {return beIndex;	}
	
	/* (non-Javadoc)
	 * @see com.fr.report.core.cal.BoxElement#getResultBoxIterator()
	 */
	public Iterator getResultBoxIterator() {
		// A null result array yields an empty iterator; otherwise the list is a view over the
		// stored array, and the size below likewise counts 0 for null.
		return Arrays.asList(son_ces==null ? new Object[0] : son_ces).iterator();
	}
	
	/* (non-Javadoc)
	 * @see com.fr.report.core.cal.BoxElement#getResultBoxSize()
	 */
	public int getResultBoxSize() {
		return son_ces == null ? 0 : son_ces.length;
	}
}
