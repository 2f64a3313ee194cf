/*
 * Web settings for paged preview: the toolbars from WebContent plus three flags, read and written
 * as attributes of a WebPageAttr tag. Each flag is false by default, both in the field and when
 * its attribute is missing.
 */
package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 分页预览的网页设置: 工具栏, 报表是否居中, 单元格是否用完整样式输出, 是否按打印效果画出.
 */
public class WebPage extends WebContent {
    private boolean viewAtCenter = false;
    private boolean tdHeavy = false;
    private boolean paintModel = false;

    public boolean isViewAtCenter() {
        return viewAtCenter;
    }

    public void setViewAtCenter(boolean viewAtCenter) {
        this.viewAtCenter = viewAtCenter;
    }

    public boolean isTDHeavy() {
        return tdHeavy;
    }

    public void setTDHeavy(boolean tdHeavy) {
        this.tdHeavy = tdHeavy;
    }

    public boolean isPaintModel() {
        return paintModel;
    }

    public void setPaintModel(boolean paintModel) {
        this.paintModel = paintModel;
    }

    public void readXML(XMLableReader reader) {
        // The parent handles a ToolBars child, and the same child is then checked for WebPageAttr,
        // so each child matches at most one of the two.
        super.readXML(reader);
        if (reader.isChildNode() && "WebPageAttr".equals(reader.getTagName())) {
            viewAtCenter = reader.getAttrAsBoolean("isViewAtCenter", false);
            tdHeavy = reader.getAttrAsBoolean("isTDHeavy", false);
            paintModel = reader.getAttrAsBoolean("isPaintModel", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // WebPageAttr is written even when all three flags are false, and it comes after any
        // ToolBars tag.
        writer.startTAG("WebPageAttr").attr("isViewAtCenter", viewAtCenter).attr("isTDHeavy", tdHeavy)
                .attr("isPaintModel", paintModel).end();
    }
}
