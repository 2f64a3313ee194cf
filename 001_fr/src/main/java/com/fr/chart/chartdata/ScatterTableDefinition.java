/*
 * Builds scatter chart data from a table data source using three column names: one for x, one for
 * y, and one that is either a column to split series by or itself the name of a single series.
 * createChartData fetches the data model through the base class, groups rows by series value in
 * first-seen order, and gathers each group's x and y values into parallel arrays for
 * ScatterChartData. The three names are saved as attributes of a Columns element, written after
 * the base content.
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
 * 散点图的数据集数据定义: x列, y列和系列名
 */
public class ScatterTableDefinition extends TableDataDefinition {

    private static final long serialVersionUID = -8845206731559146470L;
    public static final String XML_TAG = "ScatterTableDefinition";

    private String seriesName;
    private String scatterX;
    private String scatterY;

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
    public void setScatterX(String scatterX) {
        this.scatterX = scatterX;
    }

    public String getScatterX() {
        return scatterX;
    }

    /**
     * y值所在的列
     */
    public void setScatterY(String scatterY) {
        this.scatterY = scatterY;
    }

    public String getScatterY() {
        return scatterY;
    }

    /**
     * 系列名是数据集的列时按该列的值分成多个系列, 否则就是一个以它为名字的系列
     */
    public ChartData createChartData(Calculator calculator) throws TableDataException {
        DataModel dataModel = createDataModel(calculator);
        List items = new ArrayList();
        List points = new ArrayList();
        if (dataModel != null) {
            // seriesValues stays null when seriesName is null or not a column name, and then every
            // row goes to one series labelled with seriesName itself.
            List seriesValues = columnIndex(dataModel, seriesName) >= 0 ? columnValues(dataModel, seriesName) : null;
            List scatterXValues = columnValues(dataModel, scatterX);
            List scatterYValues = columnValues(dataModel, scatterY);
            for (int row = 0; row < dataModel.getRowCount(); row++) {
                // Example: series column values A, B, A in rows 0 to 2 give items [A, B], with A
                // holding rows 0 and 2 and B holding row 1; indexOf uses equals, so equal values
                // merge and null values form their own group.
                Object item = seriesValues == null ? seriesName : seriesValues.get(row);
                int index = items.indexOf(item);
                if (index < 0) {
                    items.add(item);
                    // Each series gets a pair of lists, x values at index 0 and y values at index
                    // 1.
                    points.add(new List[]{new ArrayList(), new ArrayList()});
                    index = items.size() - 1;
                }
                List[] lists = (List[]) points.get(index);
                // A missing x or y column yields an empty list, so every point gets null there and
                // a series' x and y arrays always have equal length.
                lists[0].add(row < scatterXValues.size() ? scatterXValues.get(row) : null);
                lists[1].add(row < scatterYValues.size() ? scatterYValues.get(row) : null);
            }
        }
        // Without a data model, items stays empty and the result is an empty ScatterChartData.
        Object[][] scatterXArray = new Object[items.size()][];
        Object[][] scatterYArray = new Object[items.size()][];
        for (int i = 0; i < items.size(); i++) {
            List[] lists = (List[]) points.get(i);
            scatterXArray[i] = lists[0].toArray();
            scatterYArray[i] = lists[1].toArray();
        }
        return new ScatterChartData(items.toArray(), scatterXArray, scatterYArray);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Columns".equals(reader.getTagName())) {
            // An attribute that is absent reads as null.
            seriesName = reader.getAttrAsString("seriesName", null);
            scatterX = reader.getAttrAsString("scatterX", null);
            scatterY = reader.getAttrAsString("scatterY", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Columns");
        // Null names are left out, and reading such XML restores them as null.
        if (seriesName != null) {
            writer.attr("seriesName", seriesName);
        }
        if (scatterX != null) {
            writer.attr("scatterX", scatterX);
        }
        if (scatterY != null) {
            writer.attr("scatterY", scatterY);
        }
        writer.end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof ScatterTableDefinition
                && ComparatorUtils.equals(((ScatterTableDefinition) ob).seriesName, seriesName)
                && ComparatorUtils.equals(((ScatterTableDefinition) ob).scatterX, scatterX)
                && ComparatorUtils.equals(((ScatterTableDefinition) ob).scatterY, scatterY)
                && super.equals(ob);
    }

}
