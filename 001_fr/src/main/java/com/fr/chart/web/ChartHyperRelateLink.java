/*
 * Base for hyperlinks that refresh a related chart instead of opening one. Subclasses say whether
 * the target lies in cells or floats, and the click script passes that kind, the related chart's
 * name and the parameter path to FR.Chart.WebUtils.chart_Change_Parameter. The name is stored in a
 * realateName element.
 */
package com.fr.chart.web;

import com.fr.general.ComparatorUtils;
import com.fr.js.ChartHyperlink;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 关联图表
 */
public abstract class ChartHyperRelateLink extends ChartHyperlink {

    private static final long serialVersionUID = -3703142761449130123L;
    private String relateCCName;

    public abstract boolean isRealtedCell();

    public boolean isRealeted() {
        return true;
    }

    public void setRelateCCName(String relateStr) {
        relateCCName = relateStr;
    }

    public String getRelateCCName() {
        return this.relateCCName;
    }

    public String getChartOpCmd() {
        return "relate_chart";
    }

    protected String actionJS(Repository repo) {
        StringBuffer rs = new StringBuffer();
        rs.append("FR.Chart.WebUtils.chart_Change_Parameter(");
        if (isRealtedCell()) {
            rs.append("\"Cells\",");
        } else {
            rs.append("\"Float\",");
        }
        rs.append("\"" + getRelateCCName() + "\",");
        rs.append("\"");
        try {

            // If createParaPath throws, nothing is appended, and the third argument becomes an
            // empty string inside its quotes.
            rs.append(this.createParaPath(repo));

        } catch (Exception e) {
        }
        rs.append("\");");
        return rs.toString();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tmpVal = null;
            if ("realateName".equals(reader.getTagName())) {
                this.setRelateCCName(reader.getAttrAsString("realateValue", ""));
            } else if ("RelatedChart".equals(reader.getTagName())) {
                if ((tmpVal = reader.getAttrAsString("", null)) != null ||
                        (tmpVal = reader.getAttrAsString("", null)) != null) {
                    this.setRelateCCName(tmpVal);
                }
            }
        }

    }

    /**
     * 输出成xml
     *
     */
    public void writeXML(XMLPrintWriter writer) {

        writer.startTAG("JavaScript").attr("class", this.getClass().getName());
        super.writeXML(writer);
        // Uses the realateName element and realateValue attribute, which readXML checks first.
        writer.startTAG("realateName").attr("realateValue", this.relateCCName).end();
        writer.end();

    }

    /**
     * 判断两object是否相等
     *
     * @param obj Object
     * @return boolean
     */
    public boolean equals(Object obj) {
        // Unlike the pop link, this also requires the parent hyperlink's equals to hold.
        return obj instanceof ChartHyperRelateLink
                && super.equals(obj)
                && ComparatorUtils.equals(((ChartHyperRelateLink) obj).relateCCName, this.relateCCName);
    }

}
