/*
 * Default page settings of a report: paper setting, header and footer heights, page order,
 * centering, background printing and background, shrink-to-fit mode, first page number and the
 * frozen data-entry position. writeXML always writes both heights but writes other attributes only
 * when they differ from their defaults. readXML restores any absent attribute to that same
 * default, so the two round-trip. The paper setting and background go out and come back as child
 * elements.
 */
package com.fr.report.stable;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.page.PaperSetting;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 报表页面设置的默认实现.
 */
public class ReportSettings implements ReportSettingsProvider {
    public static final String XML_TAG = "ReportSettings";

    /**
     * 页眉页脚的默认高度, 0.5 英寸.
     */
    private static final UNIT DEFAULT_HF_HEIGHT = FU.getInstance(FU.DEFAULT_HEIGHT / 2);
    /**
     * 报表没有设置时用的缺省设置, 只读
     */
    public static final ReportSettings DEFAULTSETTINGS = new ReportSettings();

    /**
     * Each instance starts with its own new PaperSetting; readXML replaces it when a PaperSetting
     * child element appears.
     */
    private PaperSettingProvider paperSetting = new PaperSetting();
    private UNIT headerHeight = DEFAULT_HF_HEIGHT;
    private UNIT footerHeight = DEFAULT_HF_HEIGHT;
    /**
     * 0 is the default; writeXML leaves the attribute out for it, and readXML returns to it when
     * the attribute is absent.
     */
    private int pageOrder = 0;
    private boolean horizontalCenterOnPage = false;
    private boolean verticalCenterOnPage = false;
    private boolean printBackground = false;
    private Background background;
    private int shrinkToFitMode = 0;
    /**
     * Starts at 1, which is likewise the value omitted on write and assumed on read.
     */
    private int firstPageNumber = 1;
    /**
     * null means no frozen position; otherwise the value is stored in XML as its toString text and
     * parsed back with ColumnRow.valueOf.
     */
    private ColumnRow writeFrozenColumnRow;

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public void setPaperSetting(PaperSettingProvider paperSetting) {
        this.paperSetting = paperSetting;
    }

    public UNIT getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(UNIT headerHeight) {
        this.headerHeight = headerHeight;
    }

    public UNIT getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(UNIT footerHeight) {
        this.footerHeight = footerHeight;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public boolean isHorizontalCenterOnPage() {
        return horizontalCenterOnPage;
    }

    public void setHorizontalCenterOnPage(boolean horizontalCenterOnPage) {
        this.horizontalCenterOnPage = horizontalCenterOnPage;
    }

    public boolean isVerticalCenterOnPage() {
        return verticalCenterOnPage;
    }

    public void setVerticalCenterOnPage(boolean verticalCenterOnPage) {
        this.verticalCenterOnPage = verticalCenterOnPage;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }

    public void setShrinkToFitMode(int shrinkToFitMode) {
        this.shrinkToFitMode = shrinkToFitMode;
    }

    public int getFirstPageNumber() {
        return firstPageNumber;
    }

    public void setFirstPageNumber(int firstPageNumber) {
        this.firstPageNumber = firstPageNumber;
    }

    public ColumnRow getWriteFrozenColumnRow() {
        return writeFrozenColumnRow;
    }

    public void setWriteFrozenColumnRow(ColumnRow writeFrozenColumnRow) {
        this.writeFrozenColumnRow = writeFrozenColumnRow;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Heights are stored as raw FU longs; a missing attribute falls back to the default
            // height's FU value.
            this.headerHeight = FU.getInstance(reader.getAttrAsLong("headerHeight", DEFAULT_HF_HEIGHT.toFU()));
            this.footerHeight = FU.getInstance(reader.getAttrAsLong("footerHeight", DEFAULT_HF_HEIGHT.toFU()));
            this.pageOrder = reader.getAttrAsInt("pageOrder", 0);
            this.horizontalCenterOnPage = reader.getAttrAsBoolean("horizontalCenterOnPage", false);
            this.verticalCenterOnPage = reader.getAttrAsBoolean("verticalCenterOnPage", false);
            this.printBackground = reader.getAttrAsBoolean("isPrintBackground", false);
            this.shrinkToFitMode = reader.getAttrAsInt("shrinkToFitMode", 0);
            this.firstPageNumber = reader.getAttrAsInt("firstPageNumber", 1);
            // A null default lets absence be told apart from a value, so a missing attribute gives
            // a null frozen position.
            String frozen = reader.getAttrAsString("writeFrozenColumnRow", null);
            this.writeFrozenColumnRow = frozen == null ? null : ColumnRow.valueOf(frozen);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (PaperSetting.XML_TAG.equals(tagName)) {
                PaperSetting ps = new PaperSetting();
                reader.readXMLObject(ps);
                this.paperSetting = ps;
            } else if ("Background".equals(tagName)) {
                this.background = BaseXMLUtils.readBackground(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Both heights are always written and must be non-null here, since toFU is called on them.
        writer.attr("headerHeight", headerHeight.toFU()).attr("footerHeight", footerHeight.toFU());
        if (pageOrder != 0) {
            writer.attr("pageOrder", pageOrder);
        }
        if (horizontalCenterOnPage) {
            writer.attr("horizontalCenterOnPage", true);
        }
        if (verticalCenterOnPage) {
            writer.attr("verticalCenterOnPage", true);
        }
        if (printBackground) {
            writer.attr("isPrintBackground", true);
        }
        if (shrinkToFitMode != 0) {
            writer.attr("shrinkToFitMode", shrinkToFitMode);
        }
        if (firstPageNumber != 1) {
            writer.attr("firstPageNumber", firstPageNumber);
        }
        if (writeFrozenColumnRow != null) {
            writer.attr("writeFrozenColumnRow", writeFrozenColumnRow.toString());
        }
        // Nested inside the ReportSettings element; readXML takes it back only if its tag equals
        // PaperSetting.XML_TAG.
        if (paperSetting != null) {
            paperSetting.writeXML(writer);
        }
        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
        writer.end();
    }

    /**
     * Only the paper setting gets a copy; the heights, background and frozen position objects are
     * shared with the source.
     */
    public Object clone() throws CloneNotSupportedException {
        ReportSettings cloned = (ReportSettings) super.clone();
        if (paperSetting != null) {
            cloned.paperSetting = (PaperSettingProvider) paperSetting.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ReportSettings)) {
            return false;
        }
        ReportSettings rs = (ReportSettings) o;
        return ComparatorUtils.equals(paperSetting, rs.paperSetting)
                && ComparatorUtils.equals(headerHeight, rs.headerHeight)
                && ComparatorUtils.equals(footerHeight, rs.footerHeight)
                && pageOrder == rs.pageOrder
                && horizontalCenterOnPage == rs.horizontalCenterOnPage
                && verticalCenterOnPage == rs.verticalCenterOnPage
                && printBackground == rs.printBackground
                && shrinkToFitMode == rs.shrinkToFitMode
                && firstPageNumber == rs.firstPageNumber
                && ComparatorUtils.equals(background, rs.background)
                && ComparatorUtils.equals(writeFrozenColumnRow, rs.writeFrozenColumnRow);
    }
}
