/*
 * Base for cell writers that handle tree toggle buttons. It records which rows or columns the
 * buttons control and tells whether a button has any visible child. cell2Tag must run first,
 * because it stores the report case that hasChild reads. The recorded sets keep growing across
 * cells until clearTreeInfo resets them.
 */
package com.fr.web.core.chwriter;

import com.fr.cache.list.IntList;
import com.fr.json.JSONException;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.web.button.form.TreeNodeToogleButton;
import com.fr.script.Calculator;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;
import java.util.HashSet;

/**
 * 有树状结构的元素输出
 * 
 */

public abstract class TreeCellWriter extends  CellHtmlWriter {
	/**
	 * Row and column indices, as Integer, collected from toggle buttons; each set stays null until
	 * a button of its kind is recorded.
	 */
	public HashSet tree_dn_rowIndex = null;
	public HashSet tree_dn_columnIndex = null;
	public WebReportCase reportCase = null;
	/**
	 * 构造函数
	 * @param repo
	 * @param reportIndex
	 * @param reportSettings 
	 */
	public TreeCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
		super(repo, reportIndex, reportSettings);
	}
	
	public Tag cell2Tag(HtmlWriteCellBox box, WebReportCase reportCase,
            Rectangle span_intersection, Rectangle length_intersection, Calculator c) throws JSONException {
		this.reportCase = reportCase;
		return super.cell2Tag(box, reportCase, span_intersection, length_intersection, c);
	}
	
    /**
     * A relative index list holds a direction marker and then indices: a first entry of -1 means
     * rows, and anything else means columns. For [-1, 5, 6], rows 5 and 6 go into
     * tree_dn_rowIndex; a list with a single entry records nothing.
     */
    protected void dealWithTreeNodeSonList(TreeNodeToogleButton button) {
        IntList sonList = button.getRelativeIndexList();
        if (sonList != null && sonList.size() > 1) {
           if (sonList.get(0) == -1) {
               if (tree_dn_rowIndex == null) {
                    tree_dn_rowIndex = new HashSet();
                }
                for (int i = 1; i < sonList.size(); i++) {
                    tree_dn_rowIndex.add(new Integer(sonList.get(i) ));
                }
           } else {
                if (tree_dn_columnIndex == null) {
                    tree_dn_columnIndex = new HashSet();
                }
                for (int i = 1; i < sonList.size(); i++) {
                    tree_dn_columnIndex.add(new Integer(sonList.get(i) ));
                }
           }
        }
    }
    
     protected boolean hasChild(TreeNodeToogleButton button) {
        IntList sonList = button.getRelativeIndexList();

        if (sonList != null && sonList.size() > 1) {
           if (sonList.get(0) == -1) {
                for (int i = 1; i < sonList.size(); i++) {
                    // One child with positive pixel height (or width, for columns) is enough,
                    // since zero means hidden; an empty or single-entry list gives false.
                    if(reportCase.getRowPixHeight(sonList.get(i)) > 0) return true;
                }
           } else {
                for (int i = 1; i < sonList.size(); i++) {
                   if(reportCase.getColumnPixWidth(sonList.get(i)) > 0) return true;
                }
           }
        }
        return false;
    }
     
    public void clearTreeInfo(){
    	tree_dn_rowIndex = null;
    	tree_dn_columnIndex = null;
    }

}
