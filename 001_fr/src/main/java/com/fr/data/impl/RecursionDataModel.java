/*
 * Wraps a flat data model that has an id column and a parent-id column, and exposes it as a tree.
 * Original columns pass through unchanged and are followed by generated columns FR_GEN_0, FR_GEN_1
 * and so on, whose per-row values come from the tree path table. On first column access, build
 * reads every row, pairs each row's node with its parent node (taken from parentMarkField, or from
 * AutoParentBuilder when that field is negative), merges them in a Forest and caches the path
 * table, per-row node ids and row-ordered nodes. The row count is taken from the original model.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供迭代模型
 */
public class RecursionDataModel extends AbstractDataModel {

    private DataModel originalTableDataModel;

    /**
     * Empty means the columns are not built yet; initColumn uses this as its only guard.
     */
    private transient List columnNameList = new ArrayList();

    private int markField; //标识字段(唯一 不可重复)
    private int parentMarkField; //父节点标识字段
    private AutoParentBuilder autoParentBuilder;

    private static final String GENFIELD = "FR_GEN_";
    /**
     * Null until build; indexed by original row, with one column per generated field.
     */
    private Object[][] valuePath;
    /**
     * Indexed by original row, as is nodeArray below.
     */
    private String[] nodeIdArray;

    private Node[] nodeArray;

    public RecursionDataModel(DataModel originalTableDataModel, int markField, int parentMarkField) {
        this.originalTableDataModel = originalTableDataModel;
        this.setMarkField(markField);
        this.parentMarkField = parentMarkField;
    }


    public int getColumnCount() throws TableDataException {
        initColumn();
        return columnNameList.size();
    }

    private void build() throws TableDataException {
        // All three arrays are sized by the original row count.
        Forest forest = buildForest();
        int rowCount = originalTableDataModel.getRowCount();
        valuePath = forest.toTableArray(rowCount);
        nodeIdArray = forest.createQNodeIdArray(rowCount);
        nodeArray = forest.getNodeArrayOrderByRow(rowCount);
    }

    private Forest buildForest() throws TableDataException {
        Forest forest = new Forest();
        for (int row = 0; row < originalTableDataModel.getRowCount(); row++) {
            Object idFieldValue = originalTableDataModel.getValueAt(row, getMarkField());
            String parentFieldValue = getParentValue(idFieldValue, row);
            Node child = createNode(row, idFieldValue);
            // The parent node gets row -1 because it stands for the referenced id, not a row;
            // mergeTrees runs once after every pair is added.
            Node parent = createNode(-1, parentFieldValue);

            forest.addNodePair(parent, child);
        }
        forest.mergeTrees();
        return forest;
    }

    private String getParentValue(Object idFieldValue, int row) throws TableDataException {
        if (parentMarkField >= 0) {
            Object parentFieldValue = originalTableDataModel.getValueAt(row, parentMarkField);
            // A null parent stays null here, unlike _getParentValue, which turns it into "".
            return parentFieldValue == null ? null : parentFieldValue.toString();
        }

        return getAutoParentValue(idFieldValue, row);
    }

    private String getAutoParentValue(Object idFieldValue, int row) throws TableDataException {
        initAutoParentBuilder();
        return autoParentBuilder.getParentId(row);
    }

    private void initAutoParentBuilder() {
        // Created once and reused for every row of this model.
        if (autoParentBuilder == null) {
            autoParentBuilder = new AutoParentBuilder();
            autoParentBuilder.setDataModel(originalTableDataModel);
            autoParentBuilder.setMarkField(markField);
        }
    }


    private Node createNode(int row, Object idFieldValue) {
        if (isBlank(idFieldValue)) {
            // Null or whitespace-only ids map to the shared Node.NULL sentinel, with no row set.
            return Node.NULL;
        }
        Node child = new Node(idFieldValue.toString());
        child.setRow(row);
        return child;
    }

    private boolean isBlank(Object o) {
        if (o == null) {
            return true;
        }
        String s = o.toString();
        return StringUtils.isBlank(s);
    }


    private void initColumn() throws TableDataException {
        synchronized (this) {
            if (!columnNameList.isEmpty()) {
                return;
            }

            // Runs before the names are added so that valuePath exists when its width is read.
            init();

            for (int i = 0; i < originalTableDataModel.getColumnCount(); i++) {
                columnNameList.add(originalTableDataModel.getColumnName(i));
            }

            if (valuePath.length == 0) {
                return;
            }

            // The generated count is the width of the first path row: a width of 3 adds FR_GEN_0
            // to FR_GEN_2 after the original columns, and zero rows add none.
            for (int i = 0; i < valuePath[0].length; i++) {
                columnNameList.add(GENFIELD + i);
            }
        }
    }


    public String getColumnName(int columnIndex) throws TableDataException {
        initColumn();
        return (String) columnNameList.get(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return originalTableDataModel.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (rowIndex < 0 || columnIndex < 0) {
            return null;
        }

        // With 4 original columns, columnIndex 5 reads valuePath[rowIndex][1].
        if (columnIndex < originalTableDataModel.getColumnCount()) {
            return originalTableDataModel.getValueAt(rowIndex, columnIndex);
        }
        return getValueFromLayerList(rowIndex, columnIndex - originalTableDataModel.getColumnCount());
    }


    private Object getValueFromLayerList(int rowIndex, int columnIndex) throws TableDataException {
        if (valuePath == null) {
            init();
        }

        return valuePath[rowIndex][columnIndex];
    }


    /**
     * Does nothing, and the wrapped model is not released here.
     */
    public void release() throws Exception {
    }


    public Object[][] getValuePath() throws TableDataException {
        initColumn();
        if (valuePath == null) {
            init();
        }

        return valuePath;
    }


    private void init() throws TableDataException {
        if (valuePath == null) {
            build();
        }
    }

    /**
     * 是否存在孩子节点
     *
     * @param rowIndex 行号
     * @return 是否存在子节点
     * @throws TableDataException 异常
     */
    public boolean hasChildren(int rowIndex) throws TableDataException {
        initColumn();
        Node node = nodeArray[rowIndex];
        // Rows whose id was blank have the NULL node and so never report children.
        if (Node.isNULL(node)) {
            return false;
        }
        return node.getChildSize() != 0;
    }

    /**
     * 索引 - 父索引
     *
     * @param i 索引
     * @return 父索引
     */
    private int getParentIndex(int i) throws TableDataException {
        initColumn();
        String parentId = _getParentValue(i);
        int len = getRowCount();

        // A linear scan matching the mark column's text against the parent id; the first matching
        // row wins and -1 means none.
        for (int m = 0; m < len; m++) {
            if (ComparatorUtils.equals(getValueAt(m, markField).toString(), parentId)) {
                return m;
            }
        }

        return -1;
    }


    private String _getParentValue(int i) throws TableDataException {
        Object parentValueObj = null;

        // A non-negative index reads the parent column, and a negative one takes the auto-parent
        // path. A null parent becomes "".
        if (parentMarkField >= 0) {

            parentValueObj = originalTableDataModel.getValueAt(i, parentMarkField);
        } else {
            Object idValueObj = originalTableDataModel.getValueAt(i, markField);
            parentValueObj = getAutoParentValue(idValueObj, i);
        }
        return parentValueObj == null ? "" : parentValueObj.toString();
    }



    public String getParentValue(int i) throws TableDataException {
        initColumn();
        return _getParentValue(i);
    }

    public String getParentId(int i) throws TableDataException {
        initColumn();
        Node node = nodeArray[i];
        Node parent = node.getParent();

        // "0" is returned when there is no parent, when the parent has no row of its own, or when
        // the parent's id is null.
        if (!Node.isNULL(parent) && parent.hasIdentifyRow()) {
            String ret = nodeIdArray[parent.getRow()];
            return ret == null ? "0" : ret;
        }
        return "0";
    }

    public String getId(int i) throws TableDataException {
        initColumn();
        if(nodeIdArray == null) {
            init();
        }
        return nodeIdArray[i];
    }


    /**
     * Counts the entries before the first null: [a, b, null, c] gives 2, and an empty array gives
     * 0.
     */
    public static int getNotNullLength(Object[] obj) {
        int i;
        for (i = 0; i < obj.length; i++) {
            if (obj[i] == null) {
                break;
            }
        }
        return i;
    }


    public int getMarkField() {
        return markField;
    }

    public void setMarkField(int markField) {
        this.markField = markField;
    }
}
