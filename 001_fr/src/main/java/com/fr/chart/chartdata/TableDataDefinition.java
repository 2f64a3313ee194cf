/*
 * Base for chart data definitions that read from a table data source. It holds the source, obtains
 * a DataModel from it with a Calculator, and gives subclasses helpers that find a column by name
 * and read out a whole column, both treating a missing column as absent rather than failing.
 * Subclasses build their chart data on these helpers in createChartData. The source is saved
 * inside a TableData element after the base content and restored from that element.
 */
package com.fr.chart.chartdata;

import com.fr.base.TableData;
import com.fr.base.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据集数据定义的父类: 从一个数据集按列名取图表数据. 分类名(getCategoryName)在这里是列名.
 */
public abstract class TableDataDefinition extends ReportDataDefinition {

    private static final long serialVersionUID = -3524466700264452393L;

    private TableData tableData;

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    public TableData getTableData() {
        return tableData;
    }

    /**
     * 从数据集取数生成图表数据
     *
     * @param calculator 算子
     * @return 图表数据
     * @throws TableDataException 取数出错时抛出
     */
    public abstract ChartData createChartData(Calculator calculator) throws TableDataException;

    /**
     * 取出数据集的数据
     *
     * @param calculator 算子
     * @return 数据, 没有数据集时为null
     * @throws TableDataException 取数出错时抛出
     */
    protected DataModel createDataModel(Calculator calculator) throws TableDataException {
        // With no source this returns null, so subclasses must check the result before use.
        return tableData == null ? null : tableData.createDataModel(calculator);
    }

    /**
     * 按列名找列序号, 找不到时为-1
     */
    protected static int columnIndex(DataModel dataModel, Object columnName) throws TableDataException {
        // A null name can match no column.
        if (columnName == null) {
            return -1;
        }
        for (int i = 0; i < dataModel.getColumnCount(); i++) {
            // The name is compared by its toString with each column name from left to right, so
            // with duplicate names the leftmost wins; e.g. columns x, y, x and name x give 0.
            if (ComparatorUtils.equals(dataModel.getColumnName(i), columnName.toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 取出一列的全部值, 列不存在时为空
     */
    protected static List columnValues(DataModel dataModel, Object columnName) throws TableDataException {
        List list = new ArrayList();
        int column = columnIndex(dataModel, columnName);
        // A missing column gives an empty list rather than null, so callers that index it by row
        // must check its size; a found column gives one entry per row.
        if (column < 0) {
            return list;
        }
        for (int row = 0; row < dataModel.getRowCount(); row++) {
            list.add(dataModel.getValueAt(row, column));
        }
        return list;
    }

    public void readXML(XMLableReader reader) {
        // The base reader sees every child first; only a TableData child is handled here.
        super.readXML(reader);
        if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        // Any element inside TableData is read as the source, and if there are
                        // several the last one read wins.
                        tableData = (TableData) GeneralXMLTools.readXMLable(reader);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (tableData != null) {
            writer.startTAG("TableData");
            // The source goes inside the outer TableData element, which readXML unwraps with
            // readXMLObject.
            GeneralXMLTools.writeXMLable(writer, tableData, "TableData");
            writer.end();
        }
    }

    public boolean equals(Object ob) {
        // Equality needs an equal source as well as equal base settings.
        return ob instanceof TableDataDefinition
                && ComparatorUtils.equals(((TableDataDefinition) ob).tableData, tableData)
                && super.equals(ob);
    }
}
