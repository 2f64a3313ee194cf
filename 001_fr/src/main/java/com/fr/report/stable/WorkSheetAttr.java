/*
 * Column-split settings of a report, kept as flat fields and exchanged as attributes of a single
 * WorkSheetAttr tag. readXML handles only the attribute pass, and writeXML always writes every
 * numeric and boolean field, so each read-back restores the written values. indexsToCopy is the
 * only optional attribute. clone is the shallow Object clone, which is enough because every field
 * is a primitive or a String.
 */
package com.fr.report.stable;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;

/**
 * 报表的分栏(行分栏, 列分栏)设置: 分栏方向, 分栏的行(列)范围, 每栏的个数, 复制的标题行(列).
 */
public class WorkSheetAttr implements XMLable, Serializable {
    public static final String XML_TAG = "WorkSheetAttr";

    /**
     * 0 行分栏, 1 列分栏, 2 不分栏.
     */
    private byte direction = 2;
    /**
     * -1 is the default for all four range indexes, both here and when readXML finds the attribute
     * missing.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    private int oppoStartIndex = -1;
    private int oppoEndIndex = -1;
    /**
     * 分成几栏, 大于 0 时有效.
     */
    private int count = 0;
    /**
     * 每栏最多的行(列)数, 大于 0 时优先于 count.
     */
    private int maxCount = 0;
    /**
     * False by default and when the showBlank attribute is missing.
     */
    private boolean showBlank = false;
    /**
     * 每栏都复制的标题行(列), 逗号分隔, 从 1 开始.
     */
    private String indexsToCopy = StringUtils.EMPTY;

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getOppoStartIndex() {
        return oppoStartIndex;
    }

    public void setOppoStartIndex(int oppoStartIndex) {
        this.oppoStartIndex = oppoStartIndex;
    }

    public int getOppoEndIndex() {
        return oppoEndIndex;
    }

    public void setOppoEndIndex(int oppoEndIndex) {
        this.oppoEndIndex = oppoEndIndex;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public boolean isShowBlank() {
        return showBlank;
    }

    public void setShowBlank(boolean showBlank) {
        this.showBlank = showBlank;
    }

    public String getIndexsToCopy() {
        return indexsToCopy;
    }

    /**
     * null becomes empty, so getIndexsToCopy never returns null: the initializer, this setter
     * (also used by readXML) and clone are the only ways the field is set.
     */
    public void setIndexsToCopy(String indexsToCopy) {
        this.indexsToCopy = indexsToCopy == null ? StringUtils.EMPTY : indexsToCopy;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Every missing attribute resets its field to the same default the initializers use;
            // for example, no direction attribute gives 2.
            direction = reader.getAttrAsByte("direction", (byte) 2);
            startIndex = reader.getAttrAsInt("start", -1);
            endIndex = reader.getAttrAsInt("end", -1);
            oppoStartIndex = reader.getAttrAsInt("oppoStart", -1);
            oppoEndIndex = reader.getAttrAsInt("oppoEnd", -1);
            count = reader.getAttrAsInt("count", 0);
            maxCount = reader.getAttrAsInt("maxCount", 0);
            showBlank = reader.getAttrAsBoolean("showBlank", false);
            // Goes through the setter, so any null string from the reader is turned into empty.
            setIndexsToCopy(reader.getAttrAsString("indexsToCopy", StringUtils.EMPTY));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("direction", direction).attr("start", startIndex).attr("end", endIndex)
                .attr("oppoStart", oppoStartIndex).attr("oppoEnd", oppoEndIndex).attr("count", count)
                .attr("maxCount", maxCount).attr("showBlank", showBlank);
        // Skipped when empty; readXML then defaults it back to empty, so the value survives the
        // round trip.
        if (StringUtils.isNotEmpty(indexsToCopy)) {
            writer.attr("indexsToCopy", indexsToCopy);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Field-by-field equality: indexsToCopy is compared with ComparatorUtils.equals and the rest
     * with ==.
     */
    public boolean equals(Object o) {
        if (!(o instanceof WorkSheetAttr)) {
            return false;
        }
        WorkSheetAttr a = (WorkSheetAttr) o;
        return direction == a.direction && startIndex == a.startIndex && endIndex == a.endIndex
                && oppoStartIndex == a.oppoStartIndex && oppoEndIndex == a.oppoEndIndex && count == a.count
                && maxCount == a.maxCount && showBlank == a.showBlank && ComparatorUtils.equals(indexsToCopy, a.indexsToCopy);
    }
}
