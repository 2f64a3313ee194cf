/*
 * Contract for one clipped block of a page. It covers grid access (cells, rows, floats, counts,
 * column widths and row heights), placement (XY, offsets, actual and content size), page
 * numbering, and pixel size lists that depend on resolution. It also covers output to Graphics2D,
 * HTML, JSON and, through XMLWriter, XML. Painting takes a PagePainterProvider; HTML and JSON take
 * HtmlWriteContent and JSONWriteContent converters.
 */
package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.unit.FU;
import java.util.Iterator;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLWriter;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 一页纸上的一块内容(单元格块或图表块), 已按分页裁好.
 */
public interface ClippedPageProvider extends XMLWriter {
    Iterator cellIterator();

    Iterator getRow(int rowIndex);

    Iterator floatIterator();

    int getColumnCount();

    int getRowCount();

    FU getColumnWidth(int column);

    FU getRowHeight(int row);

    int[] getXY();

    UNIT getOffsetX();

    UNIT getOffsetY();

    UNIT getActualWidth();

    UNIT getActualHeight();

    int getContentWidth();

    int getContentHeight();

    int getCurrentPageNumber();

    void setCurrentPageNumber(int currentPageNumber);

    int getTotalPageNumber();

    void setTotalPageNumber(int totalPageNumber);

    int getFirstPageNumber();

    void setFirstPageNumber(int firstPageNumber);

    /**
     * Works together with the DynamicPixList getters and setters below, which hold the pixel
     * sizes.
     */
    void deriveResolution(int resolution);

    DynamicNumberList getColumnWidthDynamicPixList();

    DynamicNumberList getRowHeightDynamicPixList();

    void setColumnWidthDynamicPixList(DynamicPixList dynamicPixList);

    void setRowHeightDynamicPixList(DynamicPixList dynamicPixList);

    void paintPage(PagePainterProvider painter, Graphics2D g2d, int resolution);

    void writeHTML(HtmlWriteContent converter, Tag parentTag, Rectangle2D paintRectangle, Repository repo);

    void writeJSON(JSONWriteContent converter, JSONObject json, Repository repo) throws JSONException;

    Object clone() throws CloneNotSupportedException;
}
