/*
 * A box cell element for analysis mode that is both an analysis cell holding a value and a
 * BoxCE/NE node in the expansion tree. Position, span, source BE, parent PEs, result index and son
 * BE lists all delegate to a BC built from the source BE. The list of child cells is kept here and
 * created only when the first child is added. clone and lightClone do the same thing: each gives
 * the copy bc.clone() in place of the shared BC.
 */
package com.fr.view.core.cal;

import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.cal.BC;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxElement;
import com.fr.report.core.cal.NE;
import com.fr.report.core.cal.PE;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.List;

public class BCE_ANALY
    extends AbstractAnalyCellElement
    implements BoxCE, NE
{
    /**
     * Set in the constructor and replaced only in clones, so every delegating method below can use
     * it without a null check.
     */
    private BC bc;
    /**
     * Null until the first addSonBoxCE; getSonBoxCESize reports 0 in that state.
     */
    private List cellList = null;
    
    public void addLeftSonBe(BE be){
       bc.addLeftSonBe(be);
    }

    public List getLeftSonBes(){
       return bc.getLeftSonBes();
    }

    public void setLeftSonBe(List sons){
        bc.setLeftSonBes(sons);
    }
    
    public void addUpSonBe(BE be){
       bc.addUpSonBe(be);
    }

    public List getUpSonBes(){
       return bc.getUpSonBes();
    }

    public BCE_ANALY(Object obj, BE from)
    {
        // value is the field inherited from the cell element; the BC records which BE this cell
        // came from.
        value = obj;
        bc = new BC(from);
    }

    public boolean isWrite()
    {
        return false;
    }

    public BE getBeFrom()
    {
        return bc.getBeFrom();
    }

    public void setBeFrom(BE be)
    {
        bc.setBeFrom(be);
    }

    /**
     * The source BE doubles as this cell's box element.
     */
    public BoxElement getBoxElement()
    {
        return bc.getBeFrom();
    }

    public PE getLeftPE()
    {
        return bc.getLeftPE();
    }

    public PE getUpPE()
    {
        return bc.getUpPE();
    }

    public ColumnRow getColumnRowFrom()
    {
        return bc.getColumnRowFrom();
    }

    /**
     * A plain cell is its own only result, so the array always has length 1.
     */
    public BoxCE[] getResultBoxCE()
    {
        return (new BoxCE[] {
            this
        });
    }

    public int getColumn()
    {
        return bc.getColumn();
    }

    public void setColumn(int col)
    {
        bc.setColumn(col);
    }

    public int getColumnSpan()
    {
        return bc.getColumnSpan();
    }

    public void setColumnSpan(int colSpan)
    {
        bc.setColumnSpan(colSpan);
    }

    public int getRow()
    {
        return bc.getRow();
    }

    public void setRow(int row)
    {
        bc.setRow(row);
    }

    public int getRowSpan()
    {
        return bc.getRowSpan();
    }

    public void setRowSpan(int rowSpan)
    {
        bc.setRowSpan(rowSpan);
    }

    public void mark_result_index(int index)
    {
        bc.mark_result_index(index);
    }

    public int get_result_index()
    {
        return bc.get_result_index();
    }

    public Object getBoxValueFormula()
    {
        return bc.getBoxValueFormula();
    }

    public int getSonBoxCESize()
    {
        return cellList == null ? 0 : cellList.size();
    }

    public AnalyCellElement getSonBoxCE(int i)
    {
        // Throws NullPointerException before any child is added, and IndexOutOfBoundsException for
        // i outside 0..size-1.
        return (AnalyCellElement)cellList.get(i);
    }

    public void addSonBoxCE(AbstractAnalyCellElement ce)
    {
        // Initial capacity 4; the list grows as more children are added.
        if(cellList == null)
            cellList = new ArrayList(4);
        cellList.add(ce);
    }

    public NE getLeftNE()
    {
        // The cast requires the left parent to be an NE; otherwise ClassCastException.
        return (NE)getLeftPE();
    }

    public NE getUpNE()
    {
        return (NE)getUpPE();
    }

    public String toString()
    {
        // Shows the source position plus the identity hash, so two cells from the same template
        // cell can be told apart.
        return "CE:" + getColumnRowFrom() + "<" + hashCode() + ">";
    }

    /**
     * Identical to clone(): the copy gets its own BC from bc.clone().
     */
    public Object lightClone()
        throws CloneNotSupportedException
    {
        BCE_ANALY ce = (BCE_ANALY)super.clone();
        ce.bc = (BC)bc.clone();
        return ce;
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        BCE_ANALY ce = (BCE_ANALY)super.clone();
        ce.bc = (BC)bc.clone();
        return ce;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        // Equality compares hashCode() values with another BCE_ANALY, so it follows whatever
        // hashCode the class hierarchy provides.
        return (obj instanceof BCE_ANALY) && ((BCE_ANALY)obj).hashCode() == hashCode();
    }

    private static final long serialVersionUID = 1L;
}
