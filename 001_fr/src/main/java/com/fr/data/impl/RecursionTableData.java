/*
 * Builds tree-shaped data from another dataset, named by originalTableDataName and resolved like
 * any name reference. The source model goes to RecursionDataModel together with the id and
 * parent-id column indexes. The parameters are those of the source dataset. All three settings are
 * stored as attributes of one XML element and are compared in equals.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 树状数据集: 取另一个数据集的数据, 按标识列和父标识列(小于0时按标识的编码)排成树,
 * 在原有列后面加上各层的标识列.
 */
public class RecursionTableData extends AbstractParameterTableData {
    private String originalTableDataName;
    /**
     * Column index of the id; by default 0, the first column.
     */
    private int markFieldIndex = 0;
    /**
     * Column index of the parent id; negative values, including the default -1, mean there is no
     * parent-id column.
     */
    private int parentmarkFieldIndex = -1;

    public String getOriginalTableDataName() {
        return originalTableDataName;
    }

    public void setOriginalTableDataName(String originalTableDataName) {
        this.originalTableDataName = originalTableDataName;
    }

    public int getMarkFieldIndex() {
        return markFieldIndex;
    }

    public void setMarkFieldIndex(int markFieldIndex) {
        this.markFieldIndex = markFieldIndex;
    }

    public int getParentmarkFieldIndex() {
        return parentmarkFieldIndex;
    }

    public void setParentmarkFieldIndex(int parentmarkFieldIndex) {
        this.parentmarkFieldIndex = parentmarkFieldIndex;
    }

    private TableData getOriginalTableData() {
        // A new name reference on each call, so the source is resolved against the current
        // templates and server datasets every time.
        return new NameTableData(originalTableDataName);
    }

    public ParameterProvider[] getParameters(Calculator calculator) {
        return getOriginalTableData().getParameters(calculator);
    }

    public DataModel createDataModel(Calculator calculator) {
        // The source lookup, including a shared model or the empty-dataset fallback, is left to
        // NameTableData.
        return new RecursionDataModel(getOriginalTableData().createDataModel(calculator), markFieldIndex, parentmarkFieldIndex);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "RecursionTableDataAttr".equals(reader.getTagName())) {
            originalTableDataName = reader.getAttrAsString("originalTableDataName", null);
            // Missing attributes fall back to the same defaults as the fields, 0 and -1.
            markFieldIndex = reader.getAttrAsInt("markFieldIndex", 0);
            parentmarkFieldIndex = reader.getAttrAsInt("parentmarkFieldIndex", -1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("RecursionTableDataAttr").attr("originalTableDataName", originalTableDataName)
                .attr("markFieldIndex", markFieldIndex).attr("parentmarkFieldIndex", parentmarkFieldIndex).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof RecursionTableData
                && ComparatorUtils.equals(originalTableDataName, ((RecursionTableData) obj).originalTableDataName)
                && markFieldIndex == ((RecursionTableData) obj).markFieldIndex
                && parentmarkFieldIndex == ((RecursionTableData) obj).parentmarkFieldIndex;
    }

    public int hashCode() {
        // Uses only the name, which equals also compares, so equal objects hash alike.
        return originalTableDataName == null ? 0 : originalTableDataName.hashCode();
    }
}
