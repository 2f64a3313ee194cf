/*
 * Cell that stores its own position and span, an optional BoxElement used for neighbour NE
 * lookups, and a lazily created list of child box cells. readXML hands a BE child to
 * SynchronizedBoxRelation together with its row, col and idx.
 */
package com.fr.report.cell;

import com.fr.report.core.cal.BoxElement;
import com.fr.report.core.cal.NE;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedBoxRelation;

import java.util.ArrayList;
import java.util.List;

public class DefaultViewCellElement extends AbstractAnalyCellElement {

	private int row, col, rowSpan, colSpan;
	private BoxElement be = null;
	private List cellList = null;

	public DefaultViewCellElement() {
	}

	public DefaultViewCellElement(int column, int row) {
		// Makes a 1x1 cell whose value is null, not Primitive.NULL.
		this(column, row, 1, 1, null);
	}

	public DefaultViewCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
		this.col = column;
		this.row = row;
		this.colSpan = columnSpan;
		this.rowSpan = rowSpan;
		this.value = value;
	}

	public BoxElement getBoxElement() {
		return be;
	}

	/**
	 * setBE must be called first; with no box element this and getUpNE throw NullPointerException.
	 */
	public NE getLeftNE() {
		return be.getLeftNE();
	}

	public NE getUpNE() {
		return be.getUpNE();
	}

	public void setBE(BoxElement be) {
		this.be = be;
	}

	public int getColumn() {
		return col;
	}

	public int getColumnSpan() {
		return colSpan;
	}

	public int getRow() {
		return row;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setColumn(int col) {
		this.col = col;
	}

	public void setColumnSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public int getSonBoxCESize() {
		// Reports zero before the first child is added.
		return cellList == null ? 0 : cellList.size();
	}

	/**
	 * The index must be below getSonBoxCESize; before any child is added the list is null.
	 */
	public AnalyCellElement getSonBoxCE(int index) {
		return (AnalyCellElement) cellList.get(index);
	}

	public void addSonBoxCE(AbstractAnalyCellElement cell) {
		if (cellList == null) {
			// The list is created on the first add.
			cellList = new ArrayList(4);
		}
		cellList.add(cell);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// A BE child is registered with row, col and idx, each 0 when absent.
		if (reader.isChildNode() && "BE".equals(reader.getTagName())) {
			SynchronizedBoxRelation.putBEPar(reader.getAttrAsInt("row", 0), reader.getAttrAsInt("col", 0),
					reader.getAttrAsInt("idx", 0), this);
		}
	}
}
