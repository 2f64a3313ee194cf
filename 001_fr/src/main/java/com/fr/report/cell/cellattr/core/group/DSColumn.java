/*
 * Binds a cell to a column of a named dataset and turns the dataset rows into the groups the cell
 * expands into. dataIterator runs a fixed pipeline: take the given rows (all rows when none are
 * given), filter them by the condition, optionally sort them by the column value, hand them to the
 * grouper, and, if a result formula is set, replace each group's value with the formula's result.
 * The grouper's class name is stored in the XML, so readXML can recreate any RecordGrouper
 * subclass by reflection. clone copies the column, condition, grouper and parameters so the copy
 * is independent.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.NameSpace;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 数据列: 格子的值取自数据集的一列, 按条件过滤, 按方式分组, 每组扩展出一个格子.
 */
public class DSColumn implements XMLable, Cloneable, Serializable {
    public static final String XML_TAG = "DSColumn";
    /**
     * In sort, only ORDER_DESC reverses the comparison. ORDER_ASC, and any other non-zero value,
     * sorts ascending.
     */
    public static final int ORDER_NONE = 0;
    public static final int ORDER_ASC = 1;
    public static final int ORDER_DESC = 2;

    private String dsName;
    private TableDataColumn column;
    private Condition condition;
    /**
     * Starts as a FunctionGrouper in its default grouping mode.
     */
    private RecordGrouper grouper = new FunctionGrouper();
    private ParameterProvider[] parameters = new ParameterProvider[0];
    /**
     * 显示值公式, $$$ 表示当前值. 为空时显示原值.
     */
    private String result;
    private int order = ORDER_NONE;

    public String getDSName() {
        return dsName;
    }

    public void setDSName(String dsName) {
        this.dsName = dsName;
    }

    public TableDataColumn getColumn() {
        return column;
    }

    public void setColumn(TableDataColumn column) {
        this.column = column;
    }

    public String getColumnName() {
        // The name is derived from the column object by TableDataColumn, not stored separately.
        return TableDataColumn.getColumnName(column);
    }

    public void setColumnName(String columnName) {
        // Replaces the current column with a new one built from the name.
        this.column = TableDataColumn.createColumn(columnName);
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public RecordGrouper getGrouper() {
        return grouper;
    }

    public void setGrouper(RecordGrouper grouper) {
        this.grouper = grouper;
    }

    /**
     * 传给数据集的参数.
     */
    public ParameterProvider[] getParameters() {
        return parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        this.parameters = parameters == null ? new ParameterProvider[0] : parameters;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * 在数据行 rows(为 null 时是全部行)中过滤, 排序, 分组, 得到每组(Group).
     */
    public Iterator dataIterator(DataModel dataModel, int columnIndex, int[] rows, Calculator calculator) {
        // Null means all rows. A failure to read the row count is logged and treated as zero, so
        // the result is an empty iteration instead of an exception. rows is then built with
        // IntList.range over that count.
        if (rows == null) {
            int count;
            try {
                count = dataModel.getRowCount();
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                count = 0;
            }
            rows = IntList.range(count);
        }
        if (condition != null) {
            // Filtering comes before sorting and grouping, so only matching rows are ordered and
            // grouped. A null result is treated as no rows.
            rows = condition.evalTableData(dataModel, rows, columnIndex, calculator);
            if (rows == null) {
                rows = new int[0];
            }
        }
        // Sorting is skipped when columnIndex is negative. It runs before grouping because the
        // grouping depends on row order. FunctionGrouper's grouping mode orders groups by first
        // appearance, so sorted rows give groups in value order, and in continuum mode sorting
        // makes equal values adjacent and so merges them.
        if (order != ORDER_NONE && columnIndex >= 0) {
            rows = sort(dataModel, columnIndex, rows);
        }
        Iterator groups = grouper.group(dataModel, columnIndex, rows, calculator);
        // A blank formula, or "$$$" or "=$$$" after trimming, means the value itself, so the
        // groups are returned without evaluating anything.
        if (StringUtils.isBlank(result) || "$$$".equals(result.trim()) || "=$$$".equals(result.trim())) {
            return groups;
        }
        List list = new ArrayList();
        while (groups.hasNext()) {
            Group group = (Group) groups.next();
            // Each new Group keeps the original row array; only the displayed value is replaced.
            list.add(new Group(evalResult(group.getValue(), calculator), group.getArray()));
        }
        return list.iterator();
    }

    private Object evalResult(Object value, Calculator calculator) {
        // The group value is exposed through CurrentValueNameSpace for the formula. The namespace
        // is pushed before evaluation and removed in the finally block, so the shared calculator
        // is restored even when evaluation fails.
        NameSpace ns = new CurrentValueNameSpace(value);
        calculator.pushNameSpace(ns);
        try {
            // A leading "=" is stripped, so the result "=$$$*2" is evaluated as "$$$*2".
            String content = result.startsWith("=") ? result.substring(1) : result;
            return calculator.evalValue(content);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // On an evaluation error the group keeps its original value.
            return value;
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    private int[] sort(final DataModel dataModel, final int columnIndex, int[] rows) {
        // Boxed because Arrays.sort with a Comparator needs objects. That sort is stable, so rows
        // with equal values keep their filtered order.
        Integer[] boxed = new Integer[rows.length];
        for (int i = 0; i < rows.length; i++) {
            boxed[i] = Integer.valueOf(rows[i]);
        }
        Arrays.sort(boxed, new Comparator() {
            public int compare(Object a, Object b) {
                // Compares the column values of the two rows and negates the result for descending
                // order.
                int c = ComparatorUtils.compare(RecordGrouper.valueAt(dataModel, ((Integer) a).intValue(), columnIndex),
                        RecordGrouper.valueAt(dataModel, ((Integer) b).intValue(), columnIndex));
                return order == ORDER_DESC ? -c : c;
            }
        });
        int[] sorted = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            sorted[i] = boxed[i].intValue();
        }
        return sorted;
    }

    /**
     * 子节点 Attributes(属性 dsName, columnName), Condition, RG(分组方式, class 属性是类名), Parameters, Result, Order.
     */
    public void readXML(XMLableReader reader) {
        // Each child tag is handled on its own event, and unknown tags are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                dsName = reader.getAttrAsString("dsName", null);
                String columnName = reader.getAttrAsString("columnName", null);
                // A missing columnName leaves the current column unchanged.
                if (columnName != null) {
                    setColumnName(columnName);
                }
            } else if ("Condition".equals(tagName)) {
                condition = DataCoreXmlUtils.readCondition(reader);
            } else if (RecordGrouper.XML_TAG.equals(tagName)) {
                // The grouper is created through the named class's no-arg constructor and then
                // reads its own attributes and children. It is assigned only after both steps
                // succeed. On any failure the error is logged and the previous grouper stays.
                String className = reader.getAttrAsString("class", null);
                if (className != null) {
                    try {
                        RecordGrouper rg = (RecordGrouper) GeneralUtils.classForName(className).newInstance();
                        reader.readXMLObject(rg);
                        grouper = rg;
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            } else if ("Parameters".equals(tagName)) {
                setParameters(BaseXMLUtils.readParameters(reader));
            } else if ("Result".equals(tagName)) {
                result = reader.getElementValue();
            } else if ("Order".equals(tagName)) {
                order = reader.getAttrAsInt("order", ORDER_NONE);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The Attributes element is always written, even when both attributes are absent.
        writer.startTAG("Attributes");
        if (dsName != null) {
            writer.attr("dsName", dsName);
        }
        if (column != null) {
            writer.attr("columnName", TableDataColumn.getColumnName(column));
        }
        writer.end();
        if (condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }
        if (grouper != null) {
            // The class attribute lets readXML recreate the same subclass. The grouper's own
            // writeXML adds its attributes and children inside this RG element.
            writer.startTAG(RecordGrouper.XML_TAG).attr("class", grouper.getClass().getName());
            grouper.writeXML(writer);
            writer.end();
        }
        StableXMLUtils.writeParameters(writer, parameters);
        if (result != null) {
            writer.startTAG("Result").textNode(result).end();
        }
        // ORDER_NONE is the reader's default, so it is not written.
        if (order != ORDER_NONE) {
            writer.startTAG("Order").attr("order", order).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DSColumn cloned = (DSColumn) super.clone();
        if (column != null) {
            // The column, condition, grouper and parameters are each copied, so changing the clone
            // does not touch the original.
            cloned.column = (TableDataColumn) column.clone();
        }
        if (condition != null) {
            cloned.condition = (Condition) BaseUtils.cloneObject(condition);
        }
        if (grouper != null) {
            cloned.grouper = (RecordGrouper) grouper.clone();
        }
        cloned.parameters = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            cloned.parameters[i] = (ParameterProvider) BaseUtils.cloneObject(parameters[i]);
        }
        return cloned;
    }

    public boolean equals(Object o) {
        if (!(o instanceof DSColumn)) {
            return false;
        }
        DSColumn d = (DSColumn) o;
        // All seven fields must match. Nullable fields go through ComparatorUtils.equals and the
        // parameter arrays through Arrays.equals.
        return ComparatorUtils.equals(dsName, d.dsName) && ComparatorUtils.equals(column, d.column)
                && ComparatorUtils.equals(condition, d.condition) && ComparatorUtils.equals(grouper, d.grouper)
                && Arrays.equals(parameters, d.parameters) && ComparatorUtils.equals(result, d.result) && order == d.order;
    }

    public String toString() {
        // Gives dataset and column name joined by a dot, for example "sales.amount"; a null dsName
        // prints as "null".
        return dsName + "." + getColumnName();
    }
}
