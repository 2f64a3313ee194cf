/*
 * Tree-report HTML writer that, once enabled, sends a clip with no collapsed tree rows or columns
 * to an HTMLStreamWriter writing to the given PrintWriter. Every other clip goes through the
 * tag-building path inherited from TreeHTMLWriter.
 */
package com.fr.web.core;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.TreeCellWriter;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.HashSet;

public class TreeHTMLStreamWriter extends TreeHTMLWriter {
    private PrintWriter writer;
    /**
     * False until enable() is called, so a new instance renders exactly like TreeHTMLWriter.
     */
    private boolean isOn;

    	public PrintWriter getWriter() {
		return writer;
	}

	public TreeHTMLStreamWriter(PrintWriter writer) {
        this.writer = writer;
    }

    public void enable(){
        this.isOn = true;
    }

    /**
     * Streams only when enabled and the cell writer is a TreeCellWriter whose hidden row and
     * column sets are both null or empty. A clip that needs the hide pass stays on the
     * tag-building path.
     */
    private boolean shouldBeStream(CellHtmlWriter cellWriter){
       if(!isOn) {
           return false;
       }
        if (cellWriter instanceof TreeCellWriter) {
                HashSet rowSet = ((TreeCellWriter) cellWriter).tree_dn_rowIndex;
                HashSet colSet = ((TreeCellWriter) cellWriter).tree_dn_columnIndex;
                if (isEmpty(rowSet) && isEmpty(colSet)) {
                	return true;
                }
        	}

        return false;
    }

    private boolean isEmpty(HashSet rowSet) {
        return rowSet == null || rowSet.isEmpty();
    }

    @Override
    protected Tag _clipReport2Html(WebReportCase reportCase, Rectangle clip, int reportIndex, CellHtmlWriter cellWriter, Repository repo, boolean containRepeatCell){
        if(shouldBeStream(cellWriter))  {
            // A new HTMLStreamWriter on the same PrintWriter is made and enabled for each clip,
            // with blank and hidden leading rows turned off.
            HTMLStreamWriter htmlStreamWriter = new HTMLStreamWriter(writer);
            htmlStreamWriter.enable();
            return htmlStreamWriter.clipReport2Html(reportCase,clip,reportIndex,cellWriter,repo,containRepeatCell,false,false);
        }
        return superClipReport2Html(reportCase, clip, reportIndex, cellWriter, repo, containRepeatCell);
    }
}
