/*
 * Holds one summarized value column of a table-data definition: the column name that values are
 * read from and an optional display name that falls back to the column name when unset. It
 * round-trips through XML as an Attr element nested in its own tag, and MoreNameCDDefinition uses
 * the column name to fetch values and the display name as the series label.
 */
package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 数据集定义中一个汇总的值列: 列名和显示用的自定义名
 */
public class ChartSummaryColumn implements XMLable {

    private static final long serialVersionUID = 4632917011212302858L;
    public static final String XML_TAG = "ChartSummaryColumn";

    private String name;
    private String customName;

    public ChartSummaryColumn() {
    }

    public ChartSummaryColumn(String name, String customName) {
        this.name = name;
        this.customName = customName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 自定义名, 没有时用列名
     */
    public String getCustomName() {
        // A null customName yields name, so ("sales", null) shows "sales"; passing null to the
        // setter restores this fallback.
        return customName == null ? name : customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void readXML(XMLableReader reader) {
        // Only the Attr child carries data; other nodes are ignored, and a missing attribute reads
        // back as null.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            name = reader.getAttrAsString("name", null);
            customName = reader.getAttrAsString("customName", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr");
        // Null fields are left out, which readXML turns back into null through its default.
        if (name != null) {
            writer.attr("name", name);
        }
        if (customName != null) {
            writer.attr("customName", customName);
        }
        writer.end();
        writer.end();
    }

    public boolean equals(Object ob) {
        // The raw customName is compared, not the fallback, so ("a", null) is not equal to ("a",
        // "a") although both display "a".
        return ob instanceof ChartSummaryColumn
                && ComparatorUtils.equals(((ChartSummaryColumn) ob).name, name)
                && ComparatorUtils.equals(((ChartSummaryColumn) ob).customName, customName);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
