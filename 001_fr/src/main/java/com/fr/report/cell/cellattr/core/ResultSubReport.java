/*
 * Wraps a result workbook as a painter so that a cell can draw an embedded sub-report. paint takes
 * the first report of the wrapped workbook and converts its column widths and row heights to
 * pixels at the given resolution. It then draws every cell's background and content in one pass
 * and all borders in a second pass. writeXML stores the workbook under a "packee" child tag with
 * its class name so that readXML can rebuild the same type, and clone copies the workbook as well
 * as this object.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.AbstractPainter;
import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.PaintUtils;
import com.fr.report.report.ECReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sub Reports- Bands object.
 */
public class ResultSubReport extends AbstractPainter {

    // An object - type tag
    public static final String XML_TAG = "ResultSubReport";
    // The contents inside the band.
    private ResultWorkBook packee;

    /**
     * Constructor.
     */
    public ResultSubReport() {
        // Wraps a newly created PageRWorkBook, so packee is set from the start.
        this(new PageRWorkBook());
    }

    /**
     * Constructor.
     */
    public ResultSubReport(ResultWorkBook packee) {
        // Callers must pass a non-null workbook, because paint, writeXML and clone all dereference
        // packee without a check.
        this.packee = packee;
    }

    /**
     * Paint the cells of the first report in the packed workbook.
     * @param g the graphics.
     * @param width the width of the painted arears.
     * @param height the height of the painted arears.
     * @param resolution
     * @param style
     */
    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        Graphics2D g2d = (Graphics2D) g;

        ECReport report4paint = null;
        // Only report 0 is drawn, and a workbook with no reports paints nothing; the cast assumes
        // that report is an ECReport.
        if (packee.getReportCount() > 0) {
            report4paint = (ECReport) packee.getReport(0);
        }

        if (report4paint == null) {
            return;
        }

        // Both pixel lists are built once per paint and indexed by column and row number.
        DynamicNumberList columnWidthList = this.getColumnWidthDynamicNumberList(report4paint, resolution);
        DynamicNumberList rowHeightList = this.getRowHeightDynamicPixList(report4paint, resolution);

        // 先画背景
        List ceList = new ArrayList();
        List paintList = new ArrayList();
        Iterator ceIt = report4paint.cellIterator();
        while (ceIt.hasNext()) {
            CellElement ce = (CellElement) ceIt.next();
            // These are grid units, not pixels: x is the column, y the row, and width and height
            // are the spans.
            Rectangle cellRect = new Rectangle(ce.getColumn(),
                    ce.getRow(), ce.getColumnSpan(),
                    ce.getRowSpan());

            // Grid units become pixels: the range from 0 to the start index gives the left or top
            // edge, and the range over the span gives the size. For example, with column widths
            // 50, 60 and 70, a cell at column 1 spanning 2 gets x = 50 and width = 60 + 70 = 130.
            Rectangle paintRectangle = new Rectangle(
                    columnWidthList.getRangeValue(0, cellRect.x),
                    rowHeightList.getRangeValue(0, cellRect.y),
                    columnWidthList.getRangeValue(cellRect.x, cellRect.x + cellRect.width),
                    rowHeightList.getRangeValue(cellRect.y, cellRect.y + cellRect.height));

            // The cell and its rectangle are stored in matching order so that the border pass
            // reuses them without recomputing.
            ceList.add(ce);
            paintList.add(paintRectangle);

            // Drawing happens at the cell's own origin; the matching negative translate afterwards
            // keeps later cells from being offset by the sum of earlier origins.
            g2d.translate(paintRectangle.x, paintRectangle.y);

            Object cellValue = ce.getValue();
            CellGUIAttr cga = ce.getCellGUIAttr();
            // An HTML string is rendered to an image sized to the cell's pixel rectangle.
            if ((cellValue instanceof String) && (cga != null) && cga.isShowAsHTML()) {
                cellValue = PaintUtils.createHTMLContentBufferedImage((String) cellValue, paintRectangle, 0, 0);
            }
            // Any value that is neither String nor Integer, including that HTML image, is resolved
            // for painting; the show-as-image flag counts as false when there is no GUI attribute.
            if (!(cellValue instanceof String) && !(cellValue instanceof Integer)) {
                cellValue = Utils.resolveOtherValue(cellValue,
                        ce.getCellGUIAttr() != null ? ce.getCellGUIAttr().isShowAsImage() : false);
            }

            // The background goes first so that the content is painted over it.
            paintBackground(g2d, ce.getStyle(), paintRectangle.width, paintRectangle.height);
            Style.paintContent(g2d, cellValue, ce.getStyle(),
                    paintRectangle.width, paintRectangle.height, resolution);
            g2d.translate(-paintRectangle.x, -paintRectangle.y);
        }

        // 再画边框，因为边框可能会互相覆盖.
        if (ceList.size() > 0) {
            // Shifts the whole border pass right by half of the first cell's left border width;
            // with integer division a 3-pixel line shifts by 1 and a 1-pixel line by 0.
            CellElement firstCE = (CellElement) ceList.get(0);
            int borderLeftSize = GraphHelper.getLineStyleSize(firstCE.getStyle().getBorderLeft());
            g2d.translate(borderLeftSize / 2, 0);
        }
        int len = ceList.size();
        for (int i = 0; i < len; i++) {
            CellElement ce = (CellElement) ceList.get(i);
            Rectangle paintRectangle = (Rectangle) paintList.get(i);
            g2d.translate(paintRectangle.x, paintRectangle.y);
            Style.paintBorder(g2d, ce.getStyle(),
                    paintRectangle.width, paintRectangle.height);
            g2d.translate(-paintRectangle.x, -paintRectangle.y);
        }
    }

    /**
         * 打印或预览时, 获取列宽的一维数值表
         * @param report4paint 报表
         * @param resolution 像素
         * @return 转换后的象素数值表.
         */
    private DynamicNumberList getColumnWidthDynamicNumberList(ECReport report4paint, int resolution) {
        // Each column width is converted from report units to pixels at the given resolution, one
        // entry per column.
        DynamicPixList dp = ReportHelper.getColumnWidthList(report4paint).toDynamicPixList();
        int size = dp.getElementSize();
        DynamicNumberList list = new DynamicNumberList(0, size);

        for (int i = 0; i < size; i++) {
            // 按绝对单元获取每一列宽
            list.set(i, dp.get(i, resolution));
        }

        return list;
    }

    /**
     * 打印或预览时, 获取行高的一维数值表
     * @param report4paint 报表
     * @param resolution 像素
     * @return 转换后的象素数值表
     */
    public DynamicNumberList getRowHeightDynamicPixList(ECReport report4paint, int resolution) {
        // Same conversion as for columns, applied to row heights.
        DynamicPixList dp = ReportHelper.getRowHeightList(report4paint).toDynamicPixList();
        int size = dp.getElementSize();
        DynamicNumberList list = new DynamicNumberList(0, size);

        for (int i = 0; i < size; i++) {
            // 按绝对单元获取每一行高
            list.set(i, dp.get(i, resolution));
        }

        return list;
    }

    /**
     * Paint background.
     * @param g2d the graphics2D.
     * @param style the style.
     * @param width the width of the circumstance.
     * @param height the height of the circumstance.
     */
    private void paintBackground(Graphics2D g2d, Style style, double width,
            double height) {
        // A cell with no style gets no background at all.
        if (style == null) {
            return;
        }

        Background background = style.getBackground();
        // The rectangle starts at 0,0 because the graphics is already translated to the cell's
        // corner.
        Rectangle2D tempRectangle2D = new Rectangle2D.Double(0, 0, 0, 0);

        if (background != null) {
            tempRectangle2D.setRect(0, 0, width, height);
            background.paint(g2d, tempRectangle2D);
        } else {
            // A style without a background is filled white, so the cell still covers whatever lies
            // beneath it.
            background = ColorBackground.getInstance(Color.white);
            tempRectangle2D.setRect(0, 0, width, height);
            background.paint(g2d, tempRectangle2D);
        }
    }

    /**
     * Read xml file.
     * @param reader the xml reader.
     */
    @Override
    public void readXML(XMLableReader reader) {
        // Only a "packee" child that carries a class attribute is handled; anything else leaves
        // packee unchanged.
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            String tmpVal;

            if (tmpName.equals("packee")) {
                if ((tmpVal = reader.getAttrAsString("class", null)) != null) {
                    try {
                        ResultWorkBook tpl = null;
                        // Only workbook classes may be instantiated from the xml attribute
                        Class<?> packeeClass = Class.forName(tmpVal, false, ResultSubReport.class.getClassLoader());
                        if (!ResultWorkBook.class.isAssignableFrom(packeeClass)) {
                            return;
                        }
                        // Needs an accessible no-argument constructor; a failure here is logged
                        // and the current packee is kept.
                        Object rt = packeeClass.newInstance();

                        if (rt instanceof ResultWorkBook) {
                            tpl = (ResultWorkBook) rt;
                            // packee is replaced before its contents are read, so if reading
                            // throws, it holds a partly read workbook.
                            this.packee = tpl;
                            reader.readXMLObject(tpl);
                        }
                    } catch (Exception e) {
                        FRContext.getLogger().error("Failed to read resultSubReport" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
      * Write to xml file.
      * @param writer the xml writer.
      */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The runtime class name written here is the one readXML loads back.
        writer.startTAG("packee").attr("class", this.packee.getClass().getName());
        packee.writeXML(writer);
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ResultSubReport cloneSubReport = (ResultSubReport) super.clone();
        // Replaces the reference copied by super.clone, so the clone does not share this
        // instance's workbook.
        cloneSubReport.packee = (ResultWorkBook) this.packee.clone();
        return cloneSubReport;
    }

}
