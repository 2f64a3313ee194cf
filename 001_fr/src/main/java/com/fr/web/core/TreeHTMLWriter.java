/*
 * Renders a report clip to HTML tags, then hides the rows and columns that a TreeCellWriter marked
 * as collapsed. clipReport2Html turns on capture and allocates row and cell buffers sized to the
 * clip. While the parent HTMLWriter builds the table, the dealWithTrTag and dealWithTdTag hooks
 * store each tag at its clip-relative position. The stored tags for listed rows and columns then
 * get a marker class and display:none, and the hidden pixel totals are set as css on the table
 * tag. The buffers are cleared in finally. The shared instance from getInstance holds these
 * buffers, which is why the method is synchronized.
 */
package com.fr.web.core;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.TreeCellWriter;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Iterator;

public class TreeHTMLWriter extends HTMLWriter {


    /**
     * Row tags of the clip being rendered, indexed by row minus clip.y; null outside
     * clipReport2Html.
     */
    private Tag[] trs;
    /**
     * Cell tags indexed [row - clip.y][column - clip.x]; slots for cells the parent never reports
     * stay null.
     */
    private Tag[][] tds;
    private boolean isFrozen = false;
    public static String HIDDEN_WIDTH_TAG = "hiddenWidth";
    public static String HIDDEN_HEIGHT_TAG = "hiddenHeight";

    /**
     * One shared instance serves getInstance callers; its buffers belong to whichever call holds
     * the lock.
     */
    private static TreeHTMLWriter treeHtmlWriter = new TreeHTMLWriter();

    protected TreeHTMLWriter() {

    }

    public static HTMLWriter getInstance(){
        return treeHtmlWriter;
    }

    @Override
    protected synchronized Tag clipReport2Html(WebReportCase reportCase, Rectangle clip, int reportIndex, CellHtmlWriter cellWriter, Repository repo, boolean containRepeatCell, boolean addBlankTR, boolean addHiddenTRAhead) {
        this.isFrozen = true;
        try{
            trs = new Tag[clip.height];
            tds = new Tag[clip.height][clip.width];
            Tag tag = _clipReport2Html(reportCase, clip, reportIndex, cellWriter, repo, containRepeatCell);
            int hiddenTotalWidth = 0;
            int hiddenTotalHeight = 0;
            // The browser check decides both the per-cell hiding of hidden rows and the table
            // width correction below.
            boolean isIE = repo.getBrowser().isIE();

            if (cellWriter instanceof TreeCellWriter) {
                HashSet rowSet = ((TreeCellWriter) cellWriter).tree_dn_rowIndex;
                HashSet colSet = ((TreeCellWriter) cellWriter).tree_dn_columnIndex;
                // The row pass also gets colSet, so that on IE cells in columns that are also
                // listed are left to the column pass.
                if (rowSet != null && !rowSet.isEmpty()) {
                    hiddenTotalHeight = dealWithHiddenRows(reportCase, clip, rowSet, colSet, isIE);
                }
                ((TreeCellWriter) cellWriter).clearTreeInfo();
                if (colSet != null && !colSet.isEmpty()) {
                    hiddenTotalWidth = dealWithHiddenCols(reportCase, clip, colSet);
                }
            }
            // Both totals are always written, as "0" when nothing was hidden.
            tag.css(HIDDEN_HEIGHT_TAG, hiddenTotalHeight + "");
            tag.css(HIDDEN_WIDTH_TAG, hiddenTotalWidth + "");
            if (isIE) {
                String tableWidthString = tag.getCss("width");
                // Expects the table's width css to be set and to contain "px"; e.g. "800px" with
                // 120 hidden pixels becomes "680px".
                int tableWidthValue = Integer.parseInt(tableWidthString.substring(0, tableWidthString.indexOf("px")));
                tag.css("width", (tableWidthValue - hiddenTotalWidth) + "px");
            }
            return tag;
        } finally {
            // Runs even when rendering throws, so the hooks stop capturing and the buffers are
            // released.
            this.isFrozen = false;
            this.clearTreeInfo();
        }
    }

    private int dealWithHiddenRows(WebReportCase reportCase, Rectangle clip, HashSet rowSet, HashSet colSet, boolean isIE) {

        int hiddenTotalHeight = 0;
        Iterator it = rowSet.iterator();
        while (it.hasNext()) {
            int index = (Integer) it.next();
            // Rows are given as absolute indexes, so clip.y is subtracted; e.g. clip.y 10 and row
            // 12 use trs[2]. A row of zero height is not tagged but still adds its height, which
            // is 0, below.
            if (trs[index - clip.y] != null && reportCase.getRowPixHeight(index) > 0) {
                trs[index - clip.y].cls("tntr").css("display", "none");
                // On IE each cell of the hidden row is hidden and tagged with its absolute column,
                // except zero-width columns and columns in colSet.
                if (isIE) {
                    Tag[] row_tds = tds[index - clip.y];
                    if (row_tds != null) {
                        for (int i = 0; i < row_tds.length; i++) {
                            if(row_tds[i] == null) continue;
                            if (reportCase.getColumnPixWidth(i + clip.x) == 0) continue;
                            if(colSet == null || !colSet.contains(new Integer(i + clip.x))) {
                                row_tds[i].cls("tntd").css("display", "none").attr("tdcol", (i + clip.x) + "");
                            }
                        }
                    }
                }
            }
            hiddenTotalHeight += reportCase.getRowPixHeight(index);
        }
        return hiddenTotalHeight;
    }

    private int dealWithHiddenCols(WebReportCase reportCase, Rectangle clip, HashSet colSet) {
        Iterator it;
        int hiddenTotalWidth;
        it = colSet.iterator();
        hiddenTotalWidth = 0;

        while (it.hasNext()) {
            int index = (Integer) it.next();
            // Each listed column of nonzero width has its cell hidden in every captured row of
            // nonzero height; realhd marks cells hidden by the column pass rather than the row
            // pass.
            if (reportCase.getColumnPixWidth(index) > 0) {
                for (int i = 0; i < tds.length; i++) {
                    if(tds[i] == null) continue;
                    if(tds[i][index - clip.x] != null && reportCase.getRowPixHeight(i+clip.y) > 0){
                        tds[i][index - clip.x].cls("tntd").css("display", "none")
                                .attr("tdcol", index + "").attr("realhd", "true");
                    }
                }
            }
            // Width is counted for every listed column, captured or not.
            hiddenTotalWidth += reportCase.getColumnPixWidth(index);
        }
        return hiddenTotalWidth;
    }

    /**
     * Override point for subclasses. By default it renders through the parent with blank and
     * hidden leading rows turned off, whatever flags were passed to clipReport2Html.
     */
    protected  Tag _clipReport2Html(WebReportCase reportCase, Rectangle clip, int reportIndex, CellHtmlWriter cellWriter, Repository repo, boolean containRepeatCell) {
        return superClipReport2Html(reportCase, clip, reportIndex, cellWriter, repo, containRepeatCell);
    }

    protected  Tag superClipReport2Html(WebReportCase reportCase, Rectangle clip, int reportIndex, CellHtmlWriter cellWriter, Repository repo, boolean containRepeatCell) {
        return super.clipReport2Html(reportCase, clip, reportIndex, cellWriter, repo, containRepeatCell, false, false);
    }

    @Override
    protected void dealWithTrTag(Tag tr, int rowIndex) {
        // Outside clipReport2Html the buffers are null, so the flag keeps this hook from writing
        // to them; unlike cells, rows get no bounds check.
        if(this.isFrozen){
            trs[rowIndex] = tr;
        }
    }

    @Override
    protected void dealWithTdTag(Tag td, Rectangle clip, int columnIndex, int rowIndex) {
        // Cells outside the clip's width or height are dropped instead of overflowing the buffer.
        if(this.isFrozen && isValidColumnRow(clip, columnIndex, rowIndex)){
            tds[rowIndex][columnIndex] = td;
        }
    }

    private boolean isValidColumnRow(Rectangle clip, int columnIndex, int rowIndex) {
        return rowIndex < clip.height && rowIndex >= 0 && columnIndex < clip.width && columnIndex >= 0;
    }


    /**
     * Also called from clipReport2Html's finally block, so the buffers never outlive one render.
     */
    public void clearTreeInfo() {
        this.trs = null;
        this.tds = null;
    }
}
