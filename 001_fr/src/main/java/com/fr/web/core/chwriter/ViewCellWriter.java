/*
 * Writes cells of a view report, turning non-editor widgets into widget attributes. In analysis
 * mode it also builds expandable tree nodes and chart-related widgets. While cells are written,
 * tree toggle cells that have a box element are grouped in treeNodeMap by template position. After
 * all cells, dealWithAllTreeNodeRelation links each node to its parent node, strips the child's
 * indices from the parent, adds a "tree" configuration to each stored tag and empties the map.
 */
package com.fr.web.core.chwriter;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.cache.list.IntList;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.cal.BoxElement;
import com.fr.report.core.cal.BoxElementBox;
import com.fr.report.web.button.form.TreeNodeToogleButton;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 将一个Cell转换成Tag
 * <p/>
 */
public class ViewCellWriter extends UneditableCellWriter {

    private boolean analysis;
    /**
     * Maps a template ColumnRow to the CEAndTag entries for every rendered copy of that tree node;
     * entries are read back by insertion index.
     */
    private ListMap treeNodeMap;
    /**
     * 构造函数
     *
     * @param repo
     * @param reportIndex
     * @param reportSettings 
     */
    public ViewCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, boolean analysis) {
        super(repo, reportIndex, reportSettings, false);
        this.analysis = analysis;
        treeNodeMap = new ListMap();
    }

    protected Widget getWidgetOfCell(CellElement cell) {
        // Every cell given to this writer must be a WidgetAttrElem for this cast.
        return ((WidgetAttrElem)cell).getWidget();
    }
    
    public boolean mayHideTailRows() {
        return true;
    }

    public boolean skipValueWrapper(CellElement ce){
    	return getWidgetOfCell(ce) != null && !getWidgetOfCell(ce).isEditor();
    }
    
    protected void processWidget(CellElement cell, Widget wi, Object rawValue, ColumnRow position, Calculator c) {
        // Toggle buttons never get the generic widget attribute; outside analysis mode they get
        // nothing.
        if(wi instanceof TreeNodeToogleButton ){
            dealWithTreeNodeButton(cell, rawValue, c);
            return;
        }
        if(wi == null || wi.isEditor()) return;
        try {
            // Report index 0 and a null form type are passed here, while the analysis chart path
            // passes reportIndex.
            resTag.attr("widget",widget2Config(wi, rawValue, position, cell, 0, null, c));
            resTag.attr("widgetWidth", cellWidth+"");
            resTag.attr("widgetHeight", cellHeight+"");
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
    
   	public boolean needToDealWithTreeNodeButton(CellElement ce){
    	if(!analysis){
    		return false;
    	}
    	AnalyCellElement vce = (AnalyCellElement)ce;
        Widget wi = vce.getWidget();
		if(analysis && wi != null && 
				(wi instanceof TreeNodeToogleButton || wi.isChartRelated()) ){
			return true;
		}
		return false;
   	}
    
    protected void dealWithTreeNodeButton(CellElement ce, Object value, Calculator c){
    	if(!analysis){
    		return;
    	}
     	AnalyCellElement vce = (AnalyCellElement)ce;
        Widget wi = vce.getWidget();
        // The template position groups this cell with its other expanded copies in treeNodeMap.
        // Without a box element the cell's own position is used.
        BoxElement be = vce.getBoxElement();
        ColumnRow cr = be == null ? ColumnRow.valueOf(ce.getColumn(), ce.getRow())
                : ColumnRow.valueOf(be.getBEB().getColumnIndex(), be.getBEB().getRowIndex());
    	if(analysis && wi instanceof TreeNodeToogleButton && be != null){
    		value = getDisplayValue(ce, value);
            resTag.attr("width", cellWidth+"");
            resTag.attr("height", cellHeight+"");
            List cellList = (List)treeNodeMap.get(cr);
            if(cellList == null){
            	cellList = new ArrayList();
            	treeNodeMap.put(cr, cellList);
            }
            // Each rendered copy is stored with its tag so that the tree attribute can be added
            // after all cells are written.
            cellList.add(new CEAndTag(vce, resTag, value));
            Tag treeTag = new Tag("span");
            treeTag.cls("x-text x-treenode-unexpand").css("cursor", "pointer")
            		.attr("onclick", "javascript:FR.TreeNode.initNode(this);")
            		.sub(new TextHtml(CodeUtils.htmlEncode(Style.valueToText(value, ce.getStyle().getFormat()))));
            // The span goes inside the first child tag when the cell already has one, otherwise
            // straight into resTag.
            if(resTag.getSubHtmlList() != null && resTag.getSubHtmlList().size() > 0){
            	((Tag)resTag.getSubHtmlList().get(0)).sub(treeTag);
            }else{
            	resTag.sub(treeTag);
            }
    		if(!hasChild((TreeNodeToogleButton)vce.getWidget()) ){
    			resTag.cls("no-child");
    		}
    		dealWithTreeNodeSonList((TreeNodeToogleButton)vce.getWidget());
    	}else if(analysis && wi != null && wi.isChartRelated() ){
            String widgetName = wi.getWidgetName();
            // Only a null value falls back to the session parameter named after the widget; a
            // blank string is kept.
            if(value == null && StringUtils.isNotBlank(widgetName) && RepositoryHelper.getSessionIDInfor(repo).getParameterValue(widgetName) != null){
                value = RepositoryHelper.getSessionIDInfor(repo).getParameterValue(widgetName);
            }
    		try {
    			resTag.attr("width",String.valueOf(cellWidth));
    			resTag.attr("height",String.valueOf(cellHeight));
    			// The template position cr, not the cell's own position, is sent as the widget
    			// location.
    			resTag.attr("widget",widget2Config(wi, value, cr, ce, reportIndex, null, c));
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
    	}
    }
	
	 /**
	  * In analysis mode this adds "at" and "ast" (analysis and sort type) when the type is
	  * positive. It adds "cef" with the template position when a box element exists.
	  */
	 protected void anyElse(HtmlWriteCellBox box) {
		 if(analysis){
    		AnalyCellElement cell = ((AnalyCellElement)box.getCell());
        	int type = cell.getAnalysisType();
        	if(type > 0){
        		resTag.attr("at", type+"").attr("ast", cell.getSortType()+"");
        	}
        	BoxElement be = cell.getBoxElement();
        	if(be != null){//不是引用数据
        		BoxElementBox beb = be.getBEB();
        		resTag.attr("cef", ColumnRow.valueOf(beb.getColumnIndex(), beb.getRowIndex()).toString());
        	}

		 }
	 }
    
    /**
     * 获取元素展示出来的值。
     * 
     * @param cell
     * @param rawValue
     * @return 元素展示出来的值
     */
    protected Object getDisplayValue(CellElement cell, Object rawValue) {
    	// The raw value is ignored; the cell's own show value is returned.
    	return ((AnalyCellElement)cell).getShowValue();
    }
    
    
    public void dealWithAllTreeNodeRelation(Calculator c){
    	// The first stored copy of each group decides direction: a leading -1 in its index list
    	// means parents lie to the left, otherwise above.
    	for(int id = 0; id < treeNodeMap.size(); id++){
    		List cellList = (List)treeNodeMap.getByIndex(id);
    		AnalyCellElement ce = ((CEAndTag)cellList.get(0)).ce;
    		TreeNodeToogleButton treenode = (TreeNodeToogleButton)ce.getWidget();
            IntList il = treenode.getRelativeIndexList();
            BoxElementBox beb = ce.getBoxElement().getBEB();
            int level = -1; 
            boolean left = true;
            // A null or empty index list, or no ancestor group in the map, leaves level at -1; the
            // group is then not linked and its parCe stays null.
            if (il != null && il.size() > 0) {
	            if (il.get(0) == -1) {
	            	left = true;
	            	level = getLevel(beb, left, 0);
	            } else {
	            	left = false;
	            	level = getLevel(beb, left, 0);
	            }
            }
            if(level > 0){
            	 for(int i = 0; i < cellList.size(); i++){
            		 CEAndTag cetag = (CEAndTag)cellList.get(i);
            		 ce = cetag.ce;
            		 // Steps level cells left or up from each copy to reach its parent node cell.
            		 // It then removes this node's child indices from the parent's list, so the
            		 // parent keeps only the rest.
            		 AnalyCellElement parCE = getLevelCell(ce, level, left);
            		 il = ((TreeNodeToogleButton)parCE.getWidget()).getRelativeIndexList();
            		 IntList sil = ((TreeNodeToogleButton)ce.getWidget()).getRelativeIndexList();
            		 ((TreeNodeToogleButton)parCE.getWidget()).setRelativeIndexList(removeSonIdx(il,sil));
            		 cetag.parCe = parCE;
            	 }
            }
    	}
    	// Runs only after every group is linked, because it reads parCe. The map is then emptied
    	// so nodes do not carry into a later call.
    	pushTreeAttr(c);
    	
    	treeNodeMap.clear();
    }
    
    private void pushTreeAttr(Calculator c){
    	for(int id = 0; id < treeNodeMap.size(); id++){
    		List cellList = (List)treeNodeMap.getByIndex(id);
    		for(int i = 0; i < cellList.size(); i++){
    			CEAndTag cetag = (CEAndTag)cellList.get(i);
       		 	AnalyCellElement ce = cetag.ce;
                try {
					cetag.tag.attr("tree",treeNode2Config(ce.getWidget(), cetag.parCe, cetag.value, 
							ColumnRow.valueOf(ce.getColumn(), ce.getRow()), ce, reportIndex, null, c));
				} catch (JSONException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
    		 }
    	 }
    }
    
    private String treeNode2Config(Widget widget, AnalyCellElement parCe, Object value4Widget,
             ColumnRow cr4Widget, CellElement ce, int reportIndex, String fType4Widget, Calculator c) throws JSONException {
        JSONObject editorO = widget.createJSONConfig(repo, c);
        // The value is converted with the repository's calculator, while the rest of the config
        // uses c.
        editorO.put("value",widget.value2Config(value4Widget,repo.getCalculator()));
        editorO.put("sessionID", RepositoryHelper.getSessionIDInfor(repo).getSessionID());
        editorO.put("location",ColumnRow.valueOf(cr4Widget.getColumn(), cr4Widget.getRow()));
        editorO.put("reportIndex", reportIndex);
        editorO.put("needInit", false);
        if(parCe != null){
        	editorO.put("parNode",ColumnRow.valueOf(parCe.getColumn(), parCe.getRow()));
        }else{
        	editorO.put("parNode","null");
        }
        return editorO.toString();
    }
    
    /**
     * One rendered copy of a tree node: its cell, tag and display value, plus the parent node cell
     * set by dealWithAllTreeNodeRelation, which stays null for a root.
     */
    private static class CEAndTag{
    	private AnalyCellElement ce;
    	private Tag tag;
    	private Object value;
    	private AnalyCellElement parCe = null;
    	
    	CEAndTag(AnalyCellElement ce, Tag tag, Object value){
    		this.ce = ce;
    		this.tag = tag;
    		this.value = value;
    	}
    }
    
    /**
     * Removes from il every index also found in sil, keeping il's first entry. A merge-style walk
     * finds the matches, so entries after the first are taken to be ascending. Matched entries are
     * set to -1 in il itself before a new list is built. Example: il [-1, 3, 4, 5, 6] and sil [-1,
     * 4, 5] give [-1, 3, 6].
     */
    private IntList removeSonIdx(IntList il, IntList sil){
    	if(sil == null || sil.size() == 0 || il == null || il.size() == 0){
    		return il;
    	}
    	int n = 1;
    	for(int j = 1; j < sil.size() && n < il.size(); j++){
    		// When il's entry is already -1 or smaller than sil's, only n moves on; j-- cancels
    		// the loop's j++.
    		if(il.get(n) == -1 || sil.get(j) > il.get(n)){
    			j--;
    			n++;
    		}else if(sil.get(j) == il.get(n)){
    			il.set(n, -1);
    			n++;
    		}
    	}
    	IntList result = new IntList();
    	result.add(il.get(0));
    	for(int i = 1; i < il.size(); i++){
    		if(il.get(i) >= 0){
    			result.add(il.get(i));
    		}
    	}
    	return result;
    }
    
    private AnalyCellElement getLevelCell(AnalyCellElement cell, int level, boolean left){
    	for(int i = 0; i < level; i++){
    		cell = (AnalyCellElement)(left ? cell.getLeftNE() : cell.getUpNE());
    	}
    	return cell;
    }
    
    /**
     * Counts steps along the box parent chain, left or up, to the nearest ancestor whose template
     * position has a group in treeNodeMap. It returns -1 if none exists. Example: parent P1 is not
     * in the map and its parent P2 is, which gives 2.
     */
    private int getLevel(BoxElementBox beb, boolean left, int level){
		BoxElementBox parBEB;
		if(left){
			parBEB = beb.getLeftParBEB();
		}else{
			parBEB = beb.getUpParBEB();
		}
		if(parBEB != null){
			level++;
			if(treeNodeMap.get(ColumnRow.valueOf(parBEB.getColumnIndex(), parBEB.getRowIndex())) != null){
				return level;
			}
    		return getLevel(parBEB, left, level);
		}else{
			return -1;
		}
		
    }


    
}
