/*
 * Holds a cell's pagination flags: page breaks before or after its row and column, whether the
 * cell may be split by a page break, and whether split content repeats on the next page. The flags
 * round-trip through attributes of a single CellPageAttr element. writeXML emits only values that
 * differ from the defaults, and readXML restores the default for any missing attribute, so the
 * field initialisers, the reader defaults and the writer tests must all agree. clone is shallow,
 * which is enough because every field is a primitive.
 */
package com.fr.report.cell.cellattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;

/**
 * 单元格的分页属性: 行(列)前后分页, 分页时是否可断开, 是否在每页重复.
 */
public class CellPageAttr implements XMLable, Serializable {
    /**
     * Instance built with every default value: all flags false except canBreakOnPaginate.
     */
    public static final CellPageAttr DEFAULT_CELLPAGEATTR = new CellPageAttr();
    public static final String XML_TAG = "CellPageAttr";

    private boolean pageBeforeRow = false;
    private boolean pageAfterRow = false;
    private boolean pageBeforeColumn = false;
    private boolean pageAfterColumn = false;
    /**
     * The only flag that defaults to true, which is why the writer tests it inverted and the
     * reader falls back to true.
     */
    private boolean canBreakOnPaginate = true;
    private boolean repeat = false;

    public boolean isPageBeforeRow() {
        return pageBeforeRow;
    }

    public void setPageBeforeRow(boolean pageBeforeRow) {
        this.pageBeforeRow = pageBeforeRow;
    }

    public boolean isPageAfterRow() {
        return pageAfterRow;
    }

    public void setPageAfterRow(boolean pageAfterRow) {
        this.pageAfterRow = pageAfterRow;
    }

    public boolean isPageBeforeColumn() {
        return pageBeforeColumn;
    }

    public void setPageBeforeColumn(boolean pageBeforeColumn) {
        this.pageBeforeColumn = pageBeforeColumn;
    }

    public boolean isPageAfterColumn() {
        return pageAfterColumn;
    }

    public void setPageAfterColumn(boolean pageAfterColumn) {
        this.pageAfterColumn = pageAfterColumn;
    }

    public boolean isCanBreakOnPaginate() {
        return canBreakOnPaginate;
    }

    public void setCanBreakOnPaginate(boolean canBreakOnPaginate) {
        this.canBreakOnPaginate = canBreakOnPaginate;
    }

    /**
     * 被分页断开时, 是否在后一页重复显示内容.
     */
    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void readXML(XMLableReader reader) {
        // Only the attribute event carries data; child-node events are ignored. Every missing
        // attribute resets its field to the default, so an element with only repeat="true" yields
        // repeat true, canBreakOnPaginate true and the rest false.
        if (reader.isAttr()) {
            pageBeforeRow = reader.getAttrAsBoolean("pageBeforeRow", false);
            pageAfterRow = reader.getAttrAsBoolean("pageAfterRow", false);
            pageBeforeColumn = reader.getAttrAsBoolean("pageBeforeColumn", false);
            pageAfterColumn = reader.getAttrAsBoolean("pageAfterColumn", false);
            canBreakOnPaginate = reader.getAttrAsBoolean("canBreakOnPaginate", true);
            repeat = reader.getAttrAsBoolean("repeat", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A default instance writes an empty CellPageAttr element, because each attribute below is
        // written only when its flag is non-default.
        writer.startTAG(XML_TAG);
        if (pageBeforeRow) {
            writer.attr("pageBeforeRow", true);
        }
        if (pageAfterRow) {
            writer.attr("pageAfterRow", true);
        }
        if (pageBeforeColumn) {
            writer.attr("pageBeforeColumn", true);
        }
        if (pageAfterColumn) {
            writer.attr("pageAfterColumn", true);
        }
        // Inverted test: the default is true, so only false needs to be recorded.
        if (!canBreakOnPaginate) {
            writer.attr("canBreakOnPaginate", false);
        }
        if (repeat) {
            writer.attr("repeat", true);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        // instanceof also rejects null, so the cast below cannot fail.
        if (!(o instanceof CellPageAttr)) {
            return false;
        }
        CellPageAttr a = (CellPageAttr) o;
        return pageBeforeRow == a.pageBeforeRow && pageAfterRow == a.pageAfterRow
                && pageBeforeColumn == a.pageBeforeColumn && pageAfterColumn == a.pageAfterColumn
                && canBreakOnPaginate == a.canBreakOnPaginate && repeat == a.repeat;
    }
}
