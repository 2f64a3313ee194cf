/*
 * Read access to one table's cube: row count, column lookup, cell values, value indexes and
 * groupings, null-value indexes, date-range and formula filters, and aggregates over a set of
 * rows. Methods with a BITableRelation path answer in terms of the table at the end of that path.
 * The interface extends NeedRelease, so implementations hold resources that must be released.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.base.NeedRelease;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.filter.value.date.DateRange;
import com.fr.bi.report.data.group.NumberGroup.GroupInfo;
import com.fr.bi.report.data.target.filter.FormulaFilter;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 一张表的cube：各列的值、分组索引和与其它表的关联索引
 */
public interface TableIndex extends NeedRelease, Serializable {

    /**
     * @return 取数的时间
     */
    Date getLastSQLDate();

    long getRowCount();

    /**
     * @return 每列的分组个数
     */
    int[] getGroupCount();

    BITableKey getTableKey();

    int getTableVersion();

    /**
     * @return 列的序号，没有时为-1
     */
    int getColumnIndex(String fieldName);

    BIDataColumn[] getColumn();

    boolean contains(String fieldName);

    /**
     * @return 这个字段的值不重复时返回true
     */
    boolean isDistinctColumn(BITableRelation.BITableField field);

    long getMaxDate(ColumnKey key);

    long getMinDate(ColumnKey key);

    double getMaxValue(ColumnKey key);

    double getMinValue(ColumnKey key);

    /**
     * @return 没有删除的所有行
     */
    GroupValueIndex getAllShowIndex();

    /**
     * @return 增量更新中删除的行
     */
    IntList getRemovedList();

    /**
     * Batch form of getRow that reads one column for several row numbers.
     */
    Object[] getRow(int columnIndex, int[] rowIndex);

    Object getRow(int columnIndex, int rowIndex);

    Object getRowValue(int columnIndex, int rowIndex);

    /**
     * Same lookup as the form below, but the result rows follow the relation path to another
     * table.
     */
    GroupValueIndex[] getIndices(BITableRelation[] path, int columnIndex, Object[] v);

    /**
     * Callers in this code pass one value and read element 0, treating a null entry as no matching
     * rows.
     */
    GroupValueIndex[] getIndices(int columnIndex, Object[] v);

    CubeCollectionGetter loadGroup(BITableRelation[] path, int columnIndex);

    /**
     * @param key  分组的列
     * @param path 从本表到目标表的关联
     * @return 目标表中各分组值对应的行
     */
    CubeCollectionGetter loadGroup(ColumnKey key, BITableRelation[] path);

    GroupValueIndex getNumberNullIndex(BITableRelation[] relations, int columnIndex);

    GroupValueIndex getDateNullIndex(BITableRelation[] relations, int columnIndex);

    GroupValueIndex getDateRangeFilterIndex(ColumnKey key, BITableRelation[] relations, DateRange dateRange);

    /**
     * GroupIndexKey combines the same three inputs: group, column and relations.
     */
    GroupValueIndex createGroupedIndex(BITableRelation[] relations, int columnIndex, GroupInfo numberGroup);

    Map<String, GroupValueIndex> createGroupedMap(BITableRelation[] relations, int columnIndex, GroupInfo[] numberGroup, int sort);

    /**
     * The four aggregates work only on the rows set in gvi.
     */
    double getMAXValue(GroupValueIndex gvi, int columnIndex);

    double getMINValue(GroupValueIndex gvi, int columnIndex);

    double getSUMValue(GroupValueIndex gvi, int columnIndex);

    double getDistinctCountValue(GroupValueIndex gvi, int columnIndex);

    GroupValueIndex getFormulaFilterIndex(FormulaFilter filter);
}
