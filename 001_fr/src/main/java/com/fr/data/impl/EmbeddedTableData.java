/*
 * Keeps a table in memory as parallel lists of column names and column classes, plus a list of
 * rows in which each row is a list of values. An inner data model serves the table and reports
 * nulls as Primitive.NULL. embedify copies another data set into this form, turning Primitive.NULL
 * back into null and guessing each column's class from the copied values. The same structure
 * round-trips through XML as ColumnNames and RowData elements, and clone copies each row list, so
 * editing a clone's rows leaves the original's rows untouched.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据直接保存在数据集里的内置数据集: 各列的名字和类型, 以及各行的值.
 */
public class EmbeddedTableData extends AbstractParameterTableData implements Serializable {
    private List columnNames = new ArrayList();
    private List columnClasses = new ArrayList();
    /**
     * 每行是一个List, 第i个值为第i列的值.
     */
    private List rowData = new ArrayList();

    public EmbeddedTableData() {
    }

    /**
     * 取出数据集的数据(最多rowCount行, 小于0时为全部)存为内置数据集. 计算器为空时用新的计算器.
     */
    public static EmbeddedTableData embedify(TableData tableData, Calculator calculator, int rowCount) throws TableDataException {
        // A null data set gives an empty table with no columns and no rows.
        EmbeddedTableData embedded = new EmbeddedTableData();
        if (tableData == null) {
            return embedded;
        }
        DataModel dm = tableData.createDataModel(calculator == null ? Calculator.createCalculator() : calculator);
        try {
            int columnCount = dm.getColumnCount();
            for (int c = 0; c < columnCount; c++) {
                // Columns start as Object and are refined after all rows are read, because the
                // class is guessed from the values.
                embedded.addColumn(dm.getColumnName(c), Object.class);
            }
            // hasRow is used rather than a row count, so the source need not know its total; a
            // negative rowCount reads every row, while 0 reads none.
            for (int r = 0; (rowCount < 0 || r < rowCount) && dm.hasRow(r); r++) {
                List row = new ArrayList(columnCount);
                for (int c = 0; c < columnCount; c++) {
                    Object value = dm.getValueAt(r, c);
                    // Primitive.NULL is stored as null, which is how this class marks empty cells;
                    // the inner model turns it back on the way out.
                    row.add(value == Primitive.NULL ? null : value);
                }
                embedded.addRow(row);
            }
            for (int c = 0; c < columnCount; c++) {
                embedded.columnClasses.set(c, embedded.guessColumnClass(c));
            }
        } finally {
            try {
                // Release runs in finally, so the source model is freed even when reading fails.
                dm.release();
            } catch (Exception e) {
                // 数据已经取完
            }
        }
        return embedded;
    }

    private Class guessColumnClass(int column) {
        // Nulls are skipped. The first non-null value sets the class, and any value of a different
        // exact class makes the column Object. Two Integer values and a null give Integer, an
        // Integer and a String give Object, and an all-null or empty column becomes String.
        Class cls = null;
        for (int r = 0; r < rowData.size(); r++) {
            Object value = ((List) rowData.get(r)).get(column);
            if (value == null) {
                continue;
            }
            if (cls == null) {
                cls = value.getClass();
            } else if (cls != value.getClass()) {
                return Object.class;
            }
        }
        return cls == null ? String.class : cls;
    }

    public void addColumn(String name, Class cls) {
        columnNames.add(name);
        // A null class is stored as Object, so getColumnClass and writeXML never see null.
        columnClasses.add(cls == null ? Object.class : cls);
    }

    public void addRow(List row) {
        rowData.add(row);
    }

    public void clear() {
        // Only rows are removed; column names and classes stay.
        rowData.clear();
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int column) {
        return (String) columnNames.get(column);
    }

    public Class getColumnClass(int column) {
        return (Class) columnClasses.get(column);
    }

    public int getRowCount() {
        return rowData.size();
    }

    /**
     * 各行, 每行是一个List.
     */
    public List getRowData() {
        // Returns the live list, so changes made by the caller change this table.
        return rowData;
    }

    /**
     * 第row行第column列的值, 该行没有这一列时为null.
     */
    public Object getValueAt(int row, int column) {
        List list = (List) rowData.get(row);
        // Rows may be shorter than the column list, for instance when read from XML; the row index
        // is not checked here, so an invalid one throws from the list.
        return column >= 0 && column < list.size() ? list.get(column) : null;
    }

    public DataModel createDataModel(Calculator calculator) {
        // The model reads this table live, so rows added later show through a model created
        // earlier; the calculator is not used.
        return new EmbeddedDataModel();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("ColumnNames".equals(tagName)) {
            columnNames.clear();
            columnClasses.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Column".equals(reader.getTagName())) {
                        Class cls = Object.class;
                        try {
                            // A missing class attribute defaults to java.lang.Object, and a
                            // missing name defaults to an empty string.
                            cls = GeneralUtils.classForName(reader.getAttrAsString("class", "java.lang.Object"));
                        } catch (ClassNotFoundException e) {
                            // 类不在时按Object
                        }
                        addColumn(reader.getAttrAsString("name", ""), cls);
                    }
                }
            });
        } else if ("RowData".equals(tagName)) {
            rowData.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Row".equals(reader.getTagName())) {
                        // Each Row collects O values and Null markers in document order; other
                        // child tags are skipped, so the row can end up shorter than the column
                        // list.
                        final List row = new ArrayList();
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode()) {
                                    if ("O".equals(reader.getTagName())) {
                                        row.add(GeneralXMLTools.readObject(reader));
                                    } else if ("Null".equals(reader.getTagName())) {
                                        row.add(null);
                                    }
                                }
                            }
                        });
                        addRow(row);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("ColumnNames");
        for (int i = 0; i < columnNames.size(); i++) {
            // The class is written by name so readXML can load it again with classForName.
            writer.startTAG("Column").attr("name", getColumnName(i)).attr("class", getColumnClass(i).getName()).end();
        }
        writer.end();
        writer.startTAG("RowData");
        for (int r = 0; r < rowData.size(); r++) {
            writer.startTAG("Row");
            List row = (List) rowData.get(r);
            for (int c = 0; c < row.size(); c++) {
                // A null cell needs an explicit Null element so that later values in the row keep
                // their positions.
                if (row.get(c) == null) {
                    writer.startTAG("Null").end();
                } else {
                    GeneralXMLTools.writeObject(writer, row.get(c));
                }
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        EmbeddedTableData cloned = (EmbeddedTableData) super.clone();
        cloned.columnNames = new ArrayList(columnNames);
        cloned.columnClasses = new ArrayList(columnClasses);
        // Rows are copied one level deep: each row list is new, but the cell objects are shared.
        cloned.rowData = new ArrayList();
        for (int r = 0; r < rowData.size(); r++) {
            cloned.rowData.add(new ArrayList((List) rowData.get(r)));
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        // Column classes are not compared, so tables that differ only in their guessed classes are
        // equal.
        return obj instanceof EmbeddedTableData
                && ComparatorUtils.equals(columnNames, ((EmbeddedTableData) obj).columnNames)
                && ComparatorUtils.equals(rowData, ((EmbeddedTableData) obj).rowData);
    }

    public int hashCode() {
        return columnNames.hashCode();
    }

    /**
     * 内置数据的数据模型, 空值取出为Primitive.NULL.
     */
    private class EmbeddedDataModel extends AbstractDataModel implements Serializable {
        public int getColumnCount() {
            return EmbeddedTableData.this.getColumnCount();
        }

        public String getColumnName(int column) {
            return EmbeddedTableData.this.getColumnName(column);
        }

        public int getRowCount() {
            return EmbeddedTableData.this.getRowCount();
        }

        public Object getValueAt(int row, int column) {
            Object value = EmbeddedTableData.this.getValueAt(row, column);
            // Empty cells, including those beyond the end of a short row, come out as
            // Primitive.NULL.
            return value == null ? Primitive.NULL : value;
        }

        public void release() {
        }
    }
}
