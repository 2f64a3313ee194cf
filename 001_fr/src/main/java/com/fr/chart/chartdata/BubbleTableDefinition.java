/*
 * Turns a table data set into bubble chart data. It names the columns for x, y and bubble size,
 * plus a series name that is either a column or a literal. createChartData groups the rows into
 * series, gathers each series' three value lists and packs them into a BubbleChartData. readXML
 * and writeXML keep the four names as attributes of one Columns element.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 气泡图的数据集数据定义: x列, y列, 大小列和系列名
 */
public class BubbleTableDefinition extends TableDataDefinition {

    private static final long serialVersionUID = 4121006542932760043L;
    public static final String XML_TAG = "BubbleTableDefinition";

    /**
     * All four names default to null, and a null name is left out of the XML.
     */
    private String seriesName;
    private String bubbleX;
    private String bubbleY;
    private String bubbleSize;

    /**
     * 系列名: 数据集的列名, 或直接是系列名
     */
    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesName() {
        return seriesName;
    }

    /**
     * x值所在的列
     */
    public void setBubbleX(String bubbleX) {
        this.bubbleX = bubbleX;
    }

    public String getBubbleX() {
        return bubbleX;
    }

    /**
     * y值所在的列
     */
    public void setBubbleY(String bubbleY) {
        this.bubbleY = bubbleY;
    }

    public String getBubbleY() {
        return bubbleY;
    }

    /**
     * 气泡大小所在的列
     */
    public void setBubbleSize(String bubbleSize) {
        this.bubbleSize = bubbleSize;
    }

    public String getBubbleSize() {
        return bubbleSize;
    }

    /**
     * 系列名是数据集的列时按该列的值分成多个系列, 否则就是一个以它为名字的系列
     */
    public ChartData createChartData(Calculator calculator) throws TableDataException {
        // A null data model yields a BubbleChartData with no series.
        DataModel dataModel = createDataModel(calculator);
        List items = new ArrayList();
        List points = new ArrayList();
        if (dataModel != null) {
            // seriesName is treated as a column only when columnIndex finds it. Otherwise
            // seriesValues stays null and every row joins one series called seriesName.
            List seriesValues = columnIndex(dataModel, seriesName) >= 0 ? columnValues(dataModel, seriesName) : null;
            List bubbleXValues = columnValues(dataModel, bubbleX);
            List bubbleYValues = columnValues(dataModel, bubbleY);
            List bubbleSizeValues = columnValues(dataModel, bubbleSize);
            for (int row = 0; row < dataModel.getRowCount(); row++) {
                // Rows are grouped by series value in order of first appearance, matched with
                // equals through indexOf. For example, a series column a, b, a with x values 1, 2,
                // 3 gives items a, b and x rows [1, 3] and [2].
                Object item = seriesValues == null ? seriesName : seriesValues.get(row);
                int index = items.indexOf(item);
                if (index < 0) {
                    items.add(item);
                    // Each new series gets three parallel lists, for x, y and size, kept at the
                    // same index as its item.
                    points.add(new List[]{new ArrayList(), new ArrayList(), new ArrayList()});
                    index = items.size() - 1;
                }
                List[] lists = (List[]) points.get(index);
                // A column list shorter than the row count pads with null, so the three lists of a
                // series always have equal length.
                lists[0].add(row < bubbleXValues.size() ? bubbleXValues.get(row) : null);
                lists[1].add(row < bubbleYValues.size() ? bubbleYValues.get(row) : null);
                lists[2].add(row < bubbleSizeValues.size() ? bubbleSizeValues.get(row) : null);
            }
        }
        // The outer arrays line up with items, so series i owns x, y and size row i.
        Object[][] bubbleXArray = new Object[items.size()][];
        Object[][] bubbleYArray = new Object[items.size()][];
        Object[][] bubbleSizeArray = new Object[items.size()][];
        for (int i = 0; i < items.size(); i++) {
            List[] lists = (List[]) points.get(i);
            bubbleXArray[i] = lists[0].toArray();
            bubbleYArray[i] = lists[1].toArray();
            bubbleSizeArray[i] = lists[2].toArray();
        }
        return new BubbleChartData(items.toArray(), bubbleXArray, bubbleYArray, bubbleSizeArray);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Columns".equals(reader.getTagName())) {
            // Each attribute missing from Columns sets its field to null.
            seriesName = reader.getAttrAsString("seriesName", null);
            bubbleX = reader.getAttrAsString("bubbleX", null);
            bubbleY = reader.getAttrAsString("bubbleY", null);
            bubbleSize = reader.getAttrAsString("bubbleSize", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Columns");
        if (seriesName != null) {
            writer.attr("seriesName", seriesName);
        }
        if (bubbleX != null) {
            writer.attr("bubbleX", bubbleX);
        }
        if (bubbleY != null) {
            writer.attr("bubbleY", bubbleY);
        }
        if (bubbleSize != null) {
            writer.attr("bubbleSize", bubbleSize);
        }
        // The first end closes Columns and the second closes the outer XML_TAG element opened
        // above.
        writer.end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof BubbleTableDefinition
                && ComparatorUtils.equals(((BubbleTableDefinition) ob).seriesName, seriesName)
                && ComparatorUtils.equals(((BubbleTableDefinition) ob).bubbleX, bubbleX)
                && ComparatorUtils.equals(((BubbleTableDefinition) ob).bubbleY, bubbleY)
                && ComparatorUtils.equals(((BubbleTableDefinition) ob).bubbleSize, bubbleSize)
                && super.equals(ob);
    }

}
