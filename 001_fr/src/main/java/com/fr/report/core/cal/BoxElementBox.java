/*
 * Abstract box for one analysed cell that links it to other boxes on two axes, with a lead box and
 * a parent box to the left and upward, plus child boxes. Subclasses supply the position, the
 * expand direction and the child BoxElements. getAnalysisType combines those with the links,
 * recursing into parent boxes, and caches the result. getSortType and getGroupType read that
 * cache, so getAnalysisType must run first. writeXML saves the children and the positions of the
 * linked boxes.
 */
package com.fr.report.core.cal;

import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public abstract class BoxElementBox implements XMLable, AE{

    //0是通用单元格，不需要分析，1是按行排序 2是按列排序 3是分组
    private int analysisInfo = -1;

    /**
     * getAnalysisType compares the lead links with this by identity, and writeXML saves only the
     * column and row of each non-null link.
     */
    protected BoxElementBox upLeadBEB = null;
    protected BoxElementBox leftLeadBEB = null;
    protected BoxElementBox leftParBEB = null;
    protected BoxElementBox upParBEB = null;

    protected BoxElementBox[] sonBEBs = null;

    /**
     * 获取上向历史BEB
     * @return BoxElementBox
     */
    public BoxElementBox getUpLeadBEB() {
        return upLeadBEB;
    }

    /**
     * 设置上向历史BEB
     * @param upLeadBEB
     */
    public void setUpLeadBEB(BoxElementBox upLeadBEB) {
        this.upLeadBEB = upLeadBEB;
    }

    /**
     * 获取左向历史BEB
     * @return
     */
    public BoxElementBox getLeftLeadBEB() {
        return leftLeadBEB;
    }

    /**
     * 设置左向历史BEB
     * @param leftLeadBEB
     */
    public void setLeftLeadBEB(BoxElementBox leftLeadBEB) {
        this.leftLeadBEB = leftLeadBEB;
    }

    /**
     * 获取左向父BEB
     * @return BoxElementBox 左向父BEB
     */
    public BoxElementBox getLeftParBEB() {
        return leftParBEB;
    }

    /**
     * 设置左向父BEB
     * @param leftParBEB
     */
    public void setLeftParBEB(BoxElementBox leftParBEB) {
        this.leftParBEB = leftParBEB;
    }

    /**
     * 获取上向父BEB
     * @return
     */
    public BoxElementBox getUpParBEB() {
        return upParBEB;
    }

    /**
     *  设置上向父BEB
     * @param upParBEB
     */
    public void setUpParBEB(BoxElementBox upParBEB) {
        this.upParBEB = upParBEB;
    }

    /**
     * 获取子BEB
     * @return
     */
    public BoxElementBox[] getSonBEBs() {
        return sonBEBs;
    }

    /**
     * 设置子BEB
     * @param sonBEBs
     */
    public void setSonBEBs(BoxElementBox[] sonBEBs) {
        this.sonBEBs = sonBEBs;
    }

    /**
     * 获取该BEB的列位置
     * @return
     */
    public abstract int getColumnIndex();
    /**
     * 获取该BEB的行位置
     * @return
     */
    public abstract int getRowIndex();

    /**
     * 获取当前BEB下的BoxElement
     * @return
     */
    public abstract BoxElement[] getSonBoxElement();

    /**
     * 获取扩张方向
     * @return
     */
    protected abstract int getExpandDirection();
    
    /**
     * <p>此函数主要ADHOC获取值使用</p>
     * 返回模块CellElement,基于以下几点原因:
     * <br>1.可能模板属性和数据源还有些联系,由数据源属性决定返回值.因此会暗地扩展BE,BCE等,从而取得一个CE
     * <br>2.无法知道列,行,是属于分组项,还是汇总项
     * <br>3.甚至可能要耗费取得value.而且无组件的扩展则是耗费过大了
     * <br>综合上面几点,加了此函数.<font color='red'>任何调用者都要考虑自己的CP模块</font>
     * @return
     */
    public Object getCellValue(){
    	return null;
    }
    
    /**
     * 返回模块列名
     * @return
     */
    public String getColName4ADHOC(){
    	return null;
    }
    
    /**
     * 返回模块列索引
     * @return
     */
    public String getColIndex4ADHOC(){
    	return null;
    }
    
    /**
     * 返回模块列分组
     * @return
     */
    public String getColName4ADHOCGroup(){
    	return null;
    }
    /**
     * 返回模块列分组结果
     * @return
     */
    public String getColName4ADHOCGroupResult(){
    	return null;
    }    
    
    /**
     * 返回对应的分析属性
     * @return
     */
    public CellExpandAttr getCellExpandAttr(){
    	return null;
    }

    /**
     * 是否是扩展格,此方的定义是用于此函数必须在getCellValue抽象后.为了是在用到此函数时,已经
     * 判别了此CE是分析格,而且减少分析次数
     * @return 是扩展格 true
     */
    private boolean isExpandCell(){
    	
    	// The cell expands when it has several child BoxElements or one child holding more than
    	// one result box. Otherwise it expands only if getColName4ADHOCGroupResult is non-null,
    	// which the base class never returns.
    	if(ArrayUtils.isEmpty(this.getSonBoxElement())) return false;
    	
    	/**
    	 * 没有记录集,且没有汇总项时,可能此单元格就是简单的结果格
    	 */
    	if(this.getSonBoxElement().length>1
    			||this.getSonBoxElement()[0].getResultBoxSize()>1){
    		return true;
    	}
    	
    	if(getColName4ADHOCGroupResult() != null) return true;
    	
    	return false;
    }
    
    /**
     * 得到分析的种类,见分析常量
     * @return
     */
    public int getAnalysisType(){    	
    	// The cache is set to 0 before the work, so a recursive call that comes back into this box
    	// through a parent chain gets 0.
    	if(analysisInfo>=0) return analysisInfo;
    	
    	analysisInfo = 0;

    	// Cells that don't expand, and boxes with a lead equal to the BEB_ERROR sentinel, stay 0.
    	if(!isExpandCell() || leftLeadBEB==BEB_ERROR || upLeadBEB==BEB_ERROR) return analysisInfo;
    	
    	int expandDirection = getExpandDirection();

    	// The left axis adds 1 and the up axis adds 2, so a box whose two leads both differ from
    	// itself scores 1+2=3. If it leads itself on the left but its left parent is analysed,
    	// direction 1 jumps straight to 3 and the up step is skipped.
    	if(leftLeadBEB != this) analysisInfo++;
    	else if(getLeftParBEB()!=null && getLeftParBEB().getAnalysisType()>0) {
    		//非本身扩展,左父扩展
    		analysisInfo++;
    		if(expandDirection==1) analysisInfo=3;
    	}

    	if(analysisInfo<3){
	    	if(upLeadBEB != this) analysisInfo += 2;
	    	else if(getUpParBEB()!=null && getUpParBEB().getAnalysisType()>0){
	    		analysisInfo += 2;
	    		//非本身扩展,上父扩展
	    		if(expandDirection==0) analysisInfo =3;
	    	}
    	}
    	
    	// When neither axis adds anything, the box's own direction decides: 0 gives 1, any other
    	// value gives 2.
    	if(analysisInfo==0){
    		//本身扩展时,被分析的是本身方向
    		if(expandDirection==0) analysisInfo++;
    		else analysisInfo+=2;
    	}
    	
    	// A 3 reached with both leads equal to this is reset to 0. For example, both leads self, a
    	// left parent of type 1 and direction 1 give 3 at the left step, then 0 here.
    	if(analysisInfo>=3&&leftLeadBEB == this && upLeadBEB==this) analysisInfo=0;
    	
   		return analysisInfo;
    }
    public int getSortType(){
    	// An unset (-1) or 0 type gives 3. Type 3 with exactly one lead equal to this gives 0 or
    	// 1. Any other type gives the type minus one, so 1→0, 2→1, and 3 with both leads foreign
    	// gives 2.
    	if(analysisInfo<=0) return 3;
    	
    	if(analysisInfo==3){
    		if(upLeadBEB==this&&leftLeadBEB!=this) return 0;
    		else if(leftLeadBEB==this&&upLeadBEB!=this) return 1;
    	}
    	
    	return analysisInfo-1;
    }
    
    public int getGroupType(){
    	return getSortType();
    }

    /**
     * 读取XML
     * @see com.fr.stable.xml.XMLable#readXML(com.fr.stable.xml.XMLableReader)
     */
    public void readXML(XMLableReader reader) {
    }

    /**
     * 写出子BoxElement数组(BEA),历史BEB(LSB, USB),父BEB(LPB, UPB)的位置及扩展方向(ED)
     * @see com.fr.stable.xml.XMLable#writeXML(com.fr.stable.xml.XMLPrintWriter)
     */
    public void writeXML(XMLPrintWriter writer) {
        BoxElement[] bes = this.getSonBoxElement();

        if(!ArrayUtils.isEmpty(bes)){
            // The child count goes in len, with one BE element per child that each child writes
            // itself; nothing is written without children.
            writer.startTAG("BEA")
                    .attr("len", bes.length);
            int len = bes.length;
            for(int i = 0; i<len; i++){
                writer.startTAG("BE");
                bes[i].writeXML(writer);
                writer.end();
            }
            writer.end();
        }
        if(leftLeadBEB != null){
            writer.startTAG("LSB")
                    .attr("col", leftLeadBEB.getColumnIndex())
                    .attr("row", leftLeadBEB.getRowIndex())
                    .end();
        }

        if(upLeadBEB != null){
            writer.startTAG("USB")
                    .attr("col", upLeadBEB.getColumnIndex())
                    .attr("row", upLeadBEB.getRowIndex())
                    .end();
        }
        if(leftParBEB != null){
            writer.startTAG("LPB")
                    .attr("col", leftParBEB.getColumnIndex())
                    .attr("row", leftParBEB.getRowIndex())
                    .end();
        }

        if(upParBEB != null){
            writer.startTAG("UPB")
                    .attr("col", upParBEB.getColumnIndex())
                    .attr("row", upParBEB.getRowIndex())
                    .end();
        }

        // Expand direction 2 is omitted, and any other value is written as text in ED.
        if(getExpandDirection() != 2){
            writer.startTAG("ED");
            writer.textNode(getExpandDirection()+"");
            writer.end();
        }
    }


    /**
     * Overrides @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException{
        // Object.clone copies field references, so the copy shares its link targets, the sonBEBs
        // array and the cached analysisInfo.
        return (BoxElementBox)super.clone();
    }

    /**
     * These sentinels are compared by identity.
     */
    public static final BoxElementBox BEB_ERROR = new EMPTY_BEB();
    public static final BoxElementBox BEB_SELF_MARK_EXPAND_FORMULA = new EMPTY_BEB();

    /**
     * Placeholder box at column 0, row 0 with direction 0 and no children; its writeXML writes
     * nothing.
     */
    private final static class EMPTY_BEB extends BoxElementBox {
		public int getColumnIndex() {
			return 0;
		}

		public int getExpandDirection() {
			return 0;
		}

		public int getRowIndex() {
			return 0;
		}

		public BoxElement[] getSonBoxElement() {
			return null;
		}

		public void writeXML(XMLPrintWriter writer) {}

		public BoxElementBox[] getSonBEB() {
			return null;
		}
	}
}
