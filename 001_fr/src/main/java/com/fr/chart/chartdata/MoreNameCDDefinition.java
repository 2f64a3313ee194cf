/*
 * Builds ordinary chart data from a table where one column supplies categories and each
 * ChartSummaryColumn names a column summed into its own series, labelled with that column's
 * display name. createChartData groups rows by category value in order of first appearance and
 * returns a NormalChartData indexed [series][category]. The summary columns round-trip through XML
 * in a SummaryColumns element after the inherited table settings.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据集数据定义: 一列作分类, 多个汇总列各作一个系列
 */
public class MoreNameCDDefinition extends TableDataDefinition {

    private static final long serialVersionUID = -1197442108720722611L;
    public static final String XML_TAG = "MoreNameCDDefinition";

    /**
     * Starts empty rather than null; createChartData and writeXML read its length and each
     * element, so a null array or null entry passed to the setter fails there.
     */
    private ChartSummaryColumn[] chartSummaryColumn = new ChartSummaryColumn[0];

    /**
     * 作为系列的汇总列, 每列一个系列
     */
    public void setChartSummaryColumn(ChartSummaryColumn[] chartSummaryColumn) {
        this.chartSummaryColumn = chartSummaryColumn;
    }

    public ChartSummaryColumn[] getChartSummaryColumn() {
        return chartSummaryColumn;
    }

    /**
     * 分类所在的列名
     */
    public String getCategoryName() {
        // Narrows the inherited category name to a String for use as a column name; null stays
        // null.
        Object name = super.getCategoryName();
        return name == null ? null : name.toString();
    }

    /**
     * 按分类列分组, 每个汇总列求和成一个系列
     */
    public ChartData createChartData(Calculator calculator) throws TableDataException {
        DataModel dataModel = createDataModel(calculator);
        List categories = new ArrayList();
        Object[] seriesNames = new Object[chartSummaryColumn.length];
        for (int s = 0; s < seriesNames.length; s++) {
            // Series are fixed by the summary columns, so with no rows the result still has this
            // many series and zero categories.
            seriesNames[s] = chartSummaryColumn[s].getCustomName();
        }
        List sums = new ArrayList();
        if (dataModel != null) {
            List cateValues = columnValues(dataModel, getCategoryName());
            List[] columns = new List[chartSummaryColumn.length];
            for (int s = 0; s < columns.length; s++) {
                columns[s] = columnValues(dataModel, chartSummaryColumn[s].getName());
            }
            // Rows come from the data model's row count; a missing category cell becomes "",
            // grouping such rows into one empty category.
            for (int row = 0; row < dataModel.getRowCount(); row++) {
                Object cate = row < cateValues.size() ? cateValues.get(row) : "";
                // Equal category values merge; e.g. categories X, Y, X with one column holding 1,
                // 2, 3 give X=4 and Y=2.
                int index = categories.indexOf(cate);
                if (index < 0) {
                    categories.add(cate);
                    sums.add(new double[columns.length]);
                    index = categories.size() - 1;
                }
                double[] sum = (double[]) sums.get(index);
                for (int s = 0; s < columns.length; s++) {
                    Number number = row < columns[s].size() ? ChartData.object2Number(columns[s].get(row)) : null;
                    // A missing or non-numeric cell adds 0.
                    sum[s] += number == null ? 0 : number.doubleValue();
                }
            }
        }
        Object[][] value = new Object[seriesNames.length][categories.size()];
        for (int c = 0; c < categories.size(); c++) {
            double[] sum = (double[]) sums.get(c);
            for (int s = 0; s < seriesNames.length; s++) {
                // Turns sums[category][series] into value[series][category], the layout
                // NormalChartData expects.
                value[s][c] = new Double(sum[s]);
            }
        }
        return new NormalChartData(categories.toArray(), seriesNames, value);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "SummaryColumns".equals(reader.getTagName())) {
            final List list = new ArrayList();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && ChartSummaryColumn.XML_TAG.equals(reader.getTagName())) {
                        list.add(reader.readXMLObject(new ChartSummaryColumn()));
                    }
                }
            });
            // The columns read replace the current array rather than being added to it.
            chartSummaryColumn = (ChartSummaryColumn[]) list.toArray(new ChartSummaryColumn[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // SummaryColumns is written even when empty, so an empty array round-trips.
        writer.startTAG("SummaryColumns");
        for (int i = 0; i < chartSummaryColumn.length; i++) {
            chartSummaryColumn[i].writeXML(writer);
        }
        writer.end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof MoreNameCDDefinition
                && ComparatorUtils.equals(((MoreNameCDDefinition) ob).chartSummaryColumn, chartSummaryColumn)
                && super.equals(ob);
    }

}
