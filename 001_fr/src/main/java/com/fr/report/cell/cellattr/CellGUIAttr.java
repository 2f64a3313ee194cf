/*
 * Display settings for one cell, round-tripped through XML. Only non-default values are written,
 * and missing attributes read back as defaults, so a default instance saves as an empty
 * CellGUIAttr tag. equals compares every field, so a changed setting can be told apart from the
 * shared DEFAULT_CELLGUIATTR instance.
 */
package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;

/**
 * 单元格的显示属性: 打印和预览时是否显示内容和背景, 显示为 html, 图片还是下载链接, 提示文字, 自适应方式.
 */
public class CellGUIAttr implements XMLable, Serializable {
    /**
     * Shared instance holding all defaults; its setters are public, so callers must not change it.
     */
    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();
    public static final String XML_TAG = "CellGUIAttr";

    /**
     * 自适应: 0 不自适应, 1 行高自适应, 2 列宽自适应, 3 跟随报表设置.
     */
    public static final int ADJUST_MODE_DEFAULT = 3;

    /**
     * Content and background are shown by default in both print and preview, and writeXML emits
     * these flags only when they are false.
     */
    private boolean printContent = true;
    private boolean printBackground = true;
    private boolean previewContent = true;
    private boolean previewBackground = true;
    private boolean printZeroValue = true;
    /**
     * The three show-as flags default to false and are written only when they are true.
     */
    private boolean showAsHTML = false;
    private boolean showAsImage = false;
    private boolean showAsDownload = false;
    private String fileName;
    private String tooltipText;
    /**
     * Starts at 3, the follow-report-setting mode, and is written only when it holds another
     * value.
     */
    private int adjustMode = ADJUST_MODE_DEFAULT;

    public boolean isPrintContent() {
        return printContent;
    }

    public void setPrintContent(boolean printContent) {
        this.printContent = printContent;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    public boolean isPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(boolean previewContent) {
        this.previewContent = previewContent;
    }

    public boolean isPreviewBackground() {
        return previewBackground;
    }

    public void setPreviewBackground(boolean previewBackground) {
        this.previewBackground = previewBackground;
    }

    public boolean isPrintZeroValue() {
        return printZeroValue;
    }

    public void setPrintZeroValue(boolean printZeroValue) {
        this.printZeroValue = printZeroValue;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }

    public void setShowAsHTML(boolean showAsHTML) {
        this.showAsHTML = showAsHTML;
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public void setShowAsImage(boolean showAsImage) {
        this.showAsImage = showAsImage;
    }

    public boolean isShowAsDownload() {
        return showAsDownload;
    }

    public void setShowAsDownload(boolean showAsDownload) {
        this.showAsDownload = showAsDownload;
    }

    /**
     * 显示为下载链接时下载文件的名字(公式或文字).
     */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    public int getAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(int adjustMode) {
        this.adjustMode = adjustMode;
    }

    /**
     * 属性在 CellGUIAttr 节点上, 提示文字在子节点 ToolTipText 中. 没写出的属性取默认值.
     */
    public void readXML(XMLableReader reader) {
        // Attribute events set all attribute-backed fields at once, and each missing attribute
        // gets the same default as its field initializer, so an empty tag resets them; tooltipText
        // is left as it was.
        if (reader.isAttr()) {
            printContent = reader.getAttrAsBoolean("printContent", true);
            printBackground = reader.getAttrAsBoolean("printBackground", true);
            previewContent = reader.getAttrAsBoolean("previewContent", true);
            previewBackground = reader.getAttrAsBoolean("previewBackground", true);
            printZeroValue = reader.getAttrAsBoolean("printZeroValue", true);
            showAsHTML = reader.getAttrAsBoolean("showAsHTML", false);
            showAsImage = reader.getAttrAsBoolean("showAsImage", false);
            showAsDownload = reader.getAttrAsBoolean("showAsDownload", false);
            fileName = reader.getAttrAsString("fileName", null);
            // The attribute name is the lowercase adjustmode here and in writeXML, so both sides
            // must change together.
            adjustMode = reader.getAttrAsInt("adjustmode", ADJUST_MODE_DEFAULT);
        } else if (reader.isChildNode() && "ToolTipText".equals(reader.getTagName())) {
            // Only a ToolTipText child sets the tooltip; other child tags are ignored.
            tooltipText = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Each print and preview flag is written only when it is false, because true is the read
        // default. Example: with printZeroValue false and everything else at default, the tag
        // carries only printZeroValue=false.
        writeFalse(writer, "printContent", printContent);
        writeFalse(writer, "printBackground", printBackground);
        writeFalse(writer, "previewContent", previewContent);
        writeFalse(writer, "previewBackground", previewBackground);
        writeFalse(writer, "printZeroValue", printZeroValue);
        if (showAsHTML) {
            writer.attr("showAsHTML", true);
        }
        if (showAsImage) {
            writer.attr("showAsImage", true);
        }
        if (showAsDownload) {
            writer.attr("showAsDownload", true);
        }
        // A null fileName is left out and reads back as null.
        if (fileName != null) {
            writer.attr("fileName", fileName);
        }
        // Example: adjustMode 1 writes adjustmode=1, while the default 3 writes nothing and reads
        // back as 3.
        if (adjustMode != ADJUST_MODE_DEFAULT) {
            writer.attr("adjustmode", adjustMode);
        }
        // Null and empty tooltips are both skipped, so on a fresh instance an empty tooltip reads
        // back as null.
        if (StringUtils.isNotEmpty(tooltipText)) {
            writer.startTAG("ToolTipText").textNode(tooltipText).end();
        }
        // Closes the CellGUIAttr tag once the attributes and the optional ToolTipText child are
        // written.
        writer.end();
    }

    /**
     * Writes the attribute only when the flag is false, matching the true default that readXML
     * uses.
     */
    private void writeFalse(XMLPrintWriter writer, String name, boolean value) {
        if (!value) {
            writer.attr(name, false);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof CellGUIAttr)) {
            return false;
        }
        CellGUIAttr a = (CellGUIAttr) o;
        // Every field takes part, including adjustMode, fileName and tooltipText, so two instances
        // are equal only when all their settings match.
        return printContent == a.printContent && printBackground == a.printBackground
                && previewContent == a.previewContent && previewBackground == a.previewBackground
                && printZeroValue == a.printZeroValue && showAsHTML == a.showAsHTML
                && showAsImage == a.showAsImage && showAsDownload == a.showAsDownload
                && adjustMode == a.adjustMode && ComparatorUtils.equals(fileName, a.fileName)
                && ComparatorUtils.equals(tooltipText, a.tooltipText);
    }
}
