/*
 * Base type for the ways a data column splits the rows it is given into groups. A subclass
 * implements group, reading cells through valueAt. The XML and clone hooks here do nothing beyond
 * the defaults, so a subclass with settings of its own overrides them.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.base.FRContext;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;
import java.util.Iterator;

/**
 * 数据列把数据行分成若干组的方式.
 */
public abstract class RecordGrouper implements XMLable, Cloneable, Serializable {
    public static final String XML_TAG = "RG";

    /**
     * 把数据行分组.
     *
     * @param dataModel 数据集
     * @param columnIndex 数据列
     * @param rows 参与分组的行, 按顺序
     * @param calculator 计算器
     * @return Group 的迭代器
     */
    public abstract Iterator group(DataModel dataModel, int columnIndex, int[] rows, Calculator calculator);

    /**
     * A negative column index gives null without touching the model. A TableDataException is
     * logged and also turned into null, so a failing cell goes into grouping as a null value
     * instead of aborting the whole group call.
     */
    protected static Object valueAt(DataModel dataModel, int row, int columnIndex) {
        if (columnIndex < 0) {
            return null;
        }
        try {
            return dataModel.getValueAt(row, columnIndex);
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * A shallow Object clone; subclasses that hold mutable members deep-copy them themselves.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
