/*
 * Page setup for a report, as XML-serializable, cloneable state. SheetPage adds the header and
 * footer heights to its content height. PolyReportPageGenerator reads the page order, and clones
 * the whole setting when a caller substitutes a different paper.
 */
package com.fr.page;

import com.fr.general.Background;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLable;

/**
 * 报表的页面设置: 纸张, 页眉页脚高度, 分页顺序, 居中, 背景等.
 */
public interface ReportSettingsProvider extends XMLable {
    PaperSettingProvider getPaperSetting();

    void setPaperSetting(PaperSettingProvider paperSetting);

    UNIT getHeaderHeight();

    void setHeaderHeight(UNIT headerHeight);

    UNIT getFooterHeight();

    void setFooterHeight(UNIT footerHeight);

    /**
     * 分页顺序: 0 先列后行, 1 先行后列.
     */
    int getPageOrder();

    void setPageOrder(int pageOrder);

    boolean isHorizontalCenterOnPage();

    void setHorizontalCenterOnPage(boolean horizontalCenterOnPage);

    boolean isVerticalCenterOnPage();

    void setVerticalCenterOnPage(boolean verticalCenterOnPage);

    boolean isPrintBackground();

    void setPrintBackground(boolean printBackground);

    Background getBackground();

    void setBackground(Background background);

    /**
     * 单元格内容缩小自适应的方式.
     */
    int getShrinkToFitMode();

    void setShrinkToFitMode(int shrinkToFitMode);

    /**
     * 起始页码.
     */
    int getFirstPageNumber();

    void setFirstPageNumber(int firstPageNumber);

    /**
     * 填报时冻结的行列.
     */
    ColumnRow getWriteFrozenColumnRow();

    void setWriteFrozenColumnRow(ColumnRow writeFrozenColumnRow);

    Object clone() throws CloneNotSupportedException;
}
