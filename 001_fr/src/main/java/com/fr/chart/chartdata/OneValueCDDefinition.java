/*
 * Builds ordinary chart data from a table in long form: each row gives a series name, a value and,
 * when a category column is set, a category. createChartData sums values per (series, category)
 * pair and lays them out as a NormalChartData indexed [series][category], with series and
 * categories in order of first appearance. The two column names round-trip through XML as
 * attributes of a Columns element after the inherited settings.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据集数据定义: 一列作系列名, 一列作值, 分类名列(可选)作分类
 */
public class OneValueCDDefinition extends TableDataDefinition {

    private static final long serialVersionUID = 2214980337102359532L;
    public static final String XML_TAG = "OneValueCDDefinition";

    private String seriesColumnName;
    private String valueColumnName;

    /**
     * 系列名所在的列
     */
    public void setSeriesColumnName(String seriesColumnName) {
        this.seriesColumnName = seriesColumnName;
    }

    public String getSeriesColumnName() {
        return seriesColumnName;
    }

    /**
     * 值所在的列
     */
    public void setValueColumnName(String valueColumnName) {
        this.valueColumnName = valueColumnName;
    }

    public String getValueColumnName() {
        return valueColumnName;
    }

    /**
     * 按分类列和系列列分组, 对值列求和. 没有分类列时只有一个空分类.
     */
    public ChartData createChartData(Calculator calculator) throws TableDataException {
        DataModel dataModel = createDataModel(calculator);
        List categories = new ArrayList();
        List series = new ArrayList();
        Map sums = new HashMap();
        if (dataModel != null) {
            // Without a category column every row falls into one category "".
            List cateValues = getCategoryName() == null ? null : columnValues(dataModel, getCategoryName());
            List seriesValues = columnValues(dataModel, seriesColumnName);
            List values = columnValues(dataModel, valueColumnName);
            // Rows are counted from the value column; a shorter series or category column gives ""
            // for the missing rows.
            for (int row = 0; row < values.size(); row++) {
                Object cate = cateValues == null || row >= cateValues.size() ? "" : cateValues.get(row);
                Object ser = row < seriesValues.size() ? seriesValues.get(row) : "";
                if (!categories.contains(cate)) {
                    categories.add(cate);
                }
                if (!series.contains(ser)) {
                    series.add(ser);
                }
                // Arrays.asList gives a list whose equals and hashCode follow its contents, so
                // rows with equal series and category values hit the same map entry.
                List key = Arrays.asList(new Object[]{ser, cate});
                Number number = ChartData.object2Number(values.get(row));
                double old = sums.containsKey(key) ? ((Double) sums.get(key)).doubleValue() : 0;
                // A non-numeric value adds 0.
                sums.put(key, new Double(old + (number == null ? 0 : number.doubleValue())));
            }
        }
        Object[][] value = new Object[series.size()][categories.size()];
        for (int s = 0; s < series.size(); s++) {
            for (int c = 0; c < categories.size(); c++) {
                // Pairs that never occur stay null; e.g. rows (X,S1,2), (X,S2,5), (Y,S1,3) give
                // categories [X,Y], series [S1,S2], S1=[2,3] and S2=[5,null].
                value[s][c] = sums.get(Arrays.asList(new Object[]{series.get(s), categories.get(c)}));
            }
        }
        return new NormalChartData(categories.toArray(), series.toArray(), value);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Columns".equals(reader.getTagName())) {
            seriesColumnName = reader.getAttrAsString("seriesColumnName", null);
            valueColumnName = reader.getAttrAsString("valueColumnName", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Columns");
        // Columns is always written; a null name is left out and reads back as null.
        if (seriesColumnName != null) {
            writer.attr("seriesColumnName", seriesColumnName);
        }
        if (valueColumnName != null) {
            writer.attr("valueColumnName", valueColumnName);
        }
        writer.end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof OneValueCDDefinition
                && ComparatorUtils.equals(((OneValueCDDefinition) ob).seriesColumnName, seriesColumnName)
                && ComparatorUtils.equals(((OneValueCDDefinition) ob).valueColumnName, valueColumnName)
                && super.equals(ob);
    }

}
