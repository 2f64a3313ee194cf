/*
 * A box expansion node for analysis mode that adds a BEB index to BE and reads its analysis and
 * sort type from getBEB(). For XML it writes only the column and row of its left and up parent
 * cells, and reading restores nothing. It creates BCE_Extend_ANALY children for expansion and
 * exposes result boxes as an iterator or a count, treating a null result array as empty.
 */
package com.fr.view.core.cal;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxCE_Extend;
import com.fr.report.core.cal.NE;
import com.fr.report.core.cal.PE;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;
import java.util.Iterator;

public class BE_ANALY extends BE
{


    /**
     * Stays -1 until setBebIndex is called; getBEIndex returns it unchanged.
     */
    protected int bebIndex = -1;
    /**
     * 获取Type of BEB
     * @return int
     */
    public int getAnalysisType()
    {
        return getBEB().getAnalysisType();
    }
    public int getSortType()
    {
        return getBEB().getSortType();
    }

    public void setBebIndex(int index){
        this.bebIndex = index;
    }


    public BE_ANALY(PE left, PE up)
    {
        super(left, up);
    }

    /**
     * 不读取任何内容
     * @param xmlR
     */
    public void readXML(XMLableReader xmlR)
    {

    }


    /**
     * 输出xml
     * @param xmlw
     */
    public void writeXML(XMLPrintWriter xmlw)
    {
        // The parent NE must also be an AnalyCellElement; an LN tag with its col and row is
        // written only when a left parent exists.
        AnalyCellElement ce = (AnalyCellElement) this.getLeftNE();
        if (ce != null) {
            xmlw.startTAG("LN").attr("col", ce.getColumn()).attr("row", ce.getRow()).end();
        }
        // Same for the up parent, written as a UN tag.
        ce = (AnalyCellElement) this.getUpNE();
        if (ce != null) {
            xmlw.startTAG("UN").attr("col", ce.getColumn()).attr("row", ce.getRow()).end();
        }
    }
    public Iterator getResultBoxIterator(){
        BoxCE[] array = getResultBoxCE();
        // A null array yields an empty iterator; Arrays.asList has fixed size, so remove through
        // this iterator is unsupported.
        return Arrays.asList(array == null ? new Object[0] : array).iterator();
    }

    public int getResultBoxSize(){
        BoxCE[] array = getResultBoxCE();
        // Counts the same array as the iterator, so a null array counts as 0.
        return array == null ? 0 : array.length;
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        return (BE_ANALY) super.clone();
    }

    protected BoxCE_Extend createBoxCE_Extends(int[] rows, Object value, BE beFrom) {

        // Expansion in analysis mode produces BCE_Extend_ANALY, the same type AnalyBoxFactory
        // creates.
        return new BCE_Extend_ANALY(rows, value, beFrom);
    }

    public NE getLeftNE(){
        return (NE) getLeftPE();
    }

    public NE getUpNE(){
      return (NE)getUpPE();
    }

    public int getBEIndex(){
        return bebIndex;
    }
}
