/*
 * Default holder of the repeat header and footer row and column ranges and a frozen cell. It is
 * serialized as one ReportPageAttr node with a child per range that is set. readXML is fed child
 * nodes one at a time and updates only the pair named by each tag, so ranges missing from the XML
 * keep their current values. equals compares every field.
 */
package com.fr.page.stable;

import com.fr.general.ComparatorUtils;
import com.fr.page.ReportPageAttrProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 报表分页属性的默认实现. 行列号从 0 开始, -1 表示没有设置.
 * 页面模块以名字 ReportPageAttr 注册它.
 */
public class ReportPageAttr implements ReportPageAttrProvider {
    public static final String XML_TAG = "ReportPageAttr";

    /**
     * All eight bounds start at -1. writeRange leaves a pair out only when both of its ends are
     * negative.
     */
    private int repeatHeaderRowFrom = -1;
    private int repeatHeaderRowTo = -1;
    private int repeatFooterRowFrom = -1;
    private int repeatFooterRowTo = -1;
    private int repeatHeaderColumnFrom = -1;
    private int repeatHeaderColumnTo = -1;
    private int repeatFooterColumnFrom = -1;
    private int repeatFooterColumnTo = -1;
    /**
     * Null means no freeze, and in that case no FZ node is written.
     */
    private ColumnRow freezeColumnRow;

    public int getRepeatHeaderRowFrom() {
        return repeatHeaderRowFrom;
    }

    public void setRepeatHeaderRowFrom(int repeatHeaderRowFrom) {
        this.repeatHeaderRowFrom = repeatHeaderRowFrom;
    }

    public int getRepeatHeaderRowTo() {
        return repeatHeaderRowTo;
    }

    public void setRepeatHeaderRowTo(int repeatHeaderRowTo) {
        this.repeatHeaderRowTo = repeatHeaderRowTo;
    }

    public int getRepeatFooterRowFrom() {
        return repeatFooterRowFrom;
    }

    public void setRepeatFooterRowFrom(int repeatFooterRowFrom) {
        this.repeatFooterRowFrom = repeatFooterRowFrom;
    }

    public int getRepeatFooterRowTo() {
        return repeatFooterRowTo;
    }

    public void setRepeatFooterRowTo(int repeatFooterRowTo) {
        this.repeatFooterRowTo = repeatFooterRowTo;
    }

    public int getRepeatHeaderColumnFrom() {
        return repeatHeaderColumnFrom;
    }

    public void setRepeatHeaderColumnFrom(int repeatHeaderColumnFrom) {
        this.repeatHeaderColumnFrom = repeatHeaderColumnFrom;
    }

    public int getRepeatHeaderColumnTo() {
        return repeatHeaderColumnTo;
    }

    public void setRepeatHeaderColumnTo(int repeatHeaderColumnTo) {
        this.repeatHeaderColumnTo = repeatHeaderColumnTo;
    }

    public int getRepeatFooterColumnFrom() {
        return repeatFooterColumnFrom;
    }

    public void setRepeatFooterColumnFrom(int repeatFooterColumnFrom) {
        this.repeatFooterColumnFrom = repeatFooterColumnFrom;
    }

    public int getRepeatFooterColumnTo() {
        return repeatFooterColumnTo;
    }

    public void setRepeatFooterColumnTo(int repeatFooterColumnTo) {
        this.repeatFooterColumnTo = repeatFooterColumnTo;
    }

    public ColumnRow getFreezeColumnRow() {
        return freezeColumnRow;
    }

    public void setFreezeColumnRow(ColumnRow freezeColumnRow) {
        this.freezeColumnRow = freezeColumnRow;
    }

    /**
     * 子节点 HR, FR, HC, FC 分别是重复标题行, 结尾行, 标题列, 结尾列, 属性 F, T 是起止;
     * 节点 FZ 是冻结的格子.
     */
    public void readXML(XMLableReader reader) {
        // Calls for the root node's own attributes carry nothing used here and are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        // Both ends are read before the tag is checked, and a missing F or T becomes -1. A node
        // with only F 3 therefore sets from to 3 and to to -1.
        int from = reader.getAttrAsInt("F", -1);
        int to = reader.getAttrAsInt("T", -1);
        if ("HR".equals(tagName)) {
            repeatHeaderRowFrom = from;
            repeatHeaderRowTo = to;
        } else if ("FR".equals(tagName)) {
            repeatFooterRowFrom = from;
            repeatFooterRowTo = to;
        } else if ("HC".equals(tagName)) {
            repeatHeaderColumnFrom = from;
            repeatHeaderColumnTo = to;
        } else if ("FC".equals(tagName)) {
            repeatFooterColumnFrom = from;
            repeatFooterColumnTo = to;
        } else if ("FZ".equals(tagName)) {
            // A missing c or r attribute defaults to 0. An FZ node with no attributes therefore
            // freezes at column 0, row 0 rather than clearing the freeze.
            freezeColumnRow = ColumnRow.valueOf(reader.getAttrAsInt("c", 0), reader.getAttrAsInt("r", 0));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The order of child nodes is fixed here, but readXML does not depend on it.
        writeRange(writer, "HR", repeatHeaderRowFrom, repeatHeaderRowTo);
        writeRange(writer, "FR", repeatFooterRowFrom, repeatFooterRowTo);
        writeRange(writer, "HC", repeatHeaderColumnFrom, repeatHeaderColumnTo);
        writeRange(writer, "FC", repeatFooterColumnFrom, repeatFooterColumnTo);
        if (freezeColumnRow != null) {
            writer.startTAG("FZ").attr("c", freezeColumnRow.getColumn()).attr("r", freezeColumnRow.getRow()).end();
        }
        writer.end();
    }

    private void writeRange(XMLPrintWriter writer, String tag, int from, int to) {
        // A pair is written when either end is set, so from 2 with to -1 is written as F 2, T -1
        // and reads back the same. When both ends are negative the tag is left out, and reading
        // leaves that pair as it was.
        if (from >= 0 || to >= 0) {
            writer.startTAG(tag).attr("F", from).attr("T", to).end();
        }
    }

    /**
     * The int fields are copied, while freezeColumnRow is shared by reference between the original
     * and the clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Only another ReportPageAttr can be equal. All eight bounds must match, and the frozen cells
     * are compared with ComparatorUtils.equals.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ReportPageAttr)) {
            return false;
        }
        ReportPageAttr a = (ReportPageAttr) o;
        return repeatHeaderRowFrom == a.repeatHeaderRowFrom && repeatHeaderRowTo == a.repeatHeaderRowTo
                && repeatFooterRowFrom == a.repeatFooterRowFrom && repeatFooterRowTo == a.repeatFooterRowTo
                && repeatHeaderColumnFrom == a.repeatHeaderColumnFrom && repeatHeaderColumnTo == a.repeatHeaderColumnTo
                && repeatFooterColumnFrom == a.repeatFooterColumnFrom && repeatFooterColumnTo == a.repeatFooterColumnTo
                && ComparatorUtils.equals(freezeColumnRow, a.freezeColumnRow);
    }
}
