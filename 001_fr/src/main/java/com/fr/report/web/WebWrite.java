/*
 * Web settings for data entry: the inherited toolbars plus the sheet tab position and the
 * left-alignment flag, kept on a WebWriteAttr tag. A missing attribute reads as the field default,
 * 0 for the tab position and true for left.
 */
package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 填报的网页设置: 报表是否靠左, 报表标签(sheet)的位置.
 */
public class WebWrite extends WebContent {
    /**
     * sheet 标签的位置: 0 在下方, 1 在上方.
     */
    private int sheetPosition = 0;
    private boolean viewAtLeft = true;

    public int getSheetPosition() {
        return sheetPosition;
    }

    public void setSheetPosition(int sheetPosition) {
        this.sheetPosition = sheetPosition;
    }

    public boolean isViewAtLeft() {
        return viewAtLeft;
    }

    public void setViewAtLeft(boolean viewAtLeft) {
        this.viewAtLeft = viewAtLeft;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "WebWriteAttr".equals(reader.getTagName())) {
            // The attribute is spelled SheetPosition, with a capital S unlike isViewAtLeft, and
            // reading and writing must keep that spelling. Any int is stored without a range
            // check.
            sheetPosition = reader.getAttrAsInt("SheetPosition", 0);
            viewAtLeft = reader.getAttrAsBoolean("isViewAtLeft", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Always written, after any ToolBars tag.
        writer.startTAG("WebWriteAttr").attr("SheetPosition", sheetPosition).attr("isViewAtLeft", viewAtLeft).end();
    }
}
