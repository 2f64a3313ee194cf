/*
 * Identifies a cube column by table and column index plus a relation path to a target table, and
 * is the lookup key for loading group maps from the query engine. Relations are resolved lazily:
 * getRelationList finds a path to a target, stores it in the key and registers it with
 * CubeManager. Equality includes the relations, so the key's hash and equality can change once a
 * path is stored. sortType picks the comparator used to order group values.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.bi.data.BIConstant;
import com.fr.general.ComparatorUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 表中的一列，加上从这列所在的表连到目标表的关联路径.
 * <p>
 * 作为分组、过滤的缓存键使用.
 */
public class ColumnKey extends BIAbstractTableDefine {
    private static final long serialVersionUID = 8119315327061416312L;

    /**
     * 超过这个分组数就算超大分组
     */
    private static final int SUPPER_LARGE_GROUP_SIZE = 20000;

    /**
     * Stays -1 until set; while negative, getRelationList does not register the relation with
     * CubeManager.
     */
    private int columnIndex = -1;

    /**
     * A value of 1 selects the descending comparator; any other value sorts ascending.
     */
    private int sortType;

    /**
     * 从本列所在表到目标表的关联，第一个关联的主键在本表，最后一个关联的外键在目标表
     */
    private BITableRelation[] relations;

    /**
     * 复制前一个key的表、列和关联
     *
     * @param preColumn 前一个key，可以为null
     */
    public ColumnKey(ColumnKey preColumn) {
        // The relation array is shared with preColumn rather than copied, so changing its elements
        // affects both keys; clone copies it instead.
        if (preColumn != null) {
            this.dbName = preColumn.dbName;
            this.schema = preColumn.schema;
            this.tableName = preColumn.tableName;
            this.dbLink = preColumn.dbLink;
            this.columnIndex = preColumn.columnIndex;
            this.sortType = preColumn.sortType;
            this.relations = preColumn.relations;
        }
    }

    /**
     * @param table   列所在的表
     * @param iIndex  列在cube中的序号
     */
    public ColumnKey(BIAbstractTableDefine table, int iIndex) {
        super(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink());
        this.columnIndex = iIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    protected void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * @return 同一张表的同一列时返回true，不比较关联
     */
    public boolean fieldEquals(ColumnKey key) {
        return key != null && columnIndex == key.columnIndex && tableEquals(key);
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setRelationList(BITableRelation[] relations) {
        this.relations = relations;
    }

    /**
     * 得到从本列的表到目标表的关联并记在key里，新找到的关联记到CubeManager中
     *
     * @param target 目标表，null时返回当前记下的关联
     * @return 关联，找不到时为空数组
     */
    public BITableRelation[] getRelationList(BITableKey target) {
        // The checks run cheapest first: no target returns the stored path as is, possibly null; a
        // stored path whose last foreign key is in the target is reused; a column already in the
        // target table needs no relations; only then is a path searched.
        if (target == null) {
            return relations;
        }
        if (relations != null && relations.length > 0
                && relations[relations.length - 1].getForeignKey().tableEquals(target)) {
            return relations;
        }
        if (target.tableEquals(this)) {
            relations = new BITableRelation[0];
            return relations;
        }
        BITableRelation[][] paths = IndexUtils.findRelationPaths(this, target);
        // When several paths exist the first is kept; when none is found an empty array is stored
        // and returned.
        relations = paths == null || paths.length == 0 ? new BITableRelation[0] : paths[0];
        // Registration needs a non-empty path and a non-negative column index, and the field
        // definition is taken from the table index at that column.
        TableIndex ti = relations.length > 0 && columnIndex >= 0 ? CubeQueryEngine.getInstance().getTableIndex(this) : null;
        if (ti != null) {
            CubeManager.getCubeManager().addRelationInUse(new ColumnFieldKey(ti.getColumn()[columnIndex], relations));
        }
        return relations;
    }

    /**
     * @return 有自定义分组时返回true
     */
    public boolean hasSelfGroup() {
        return false;
    }

    /**
     * @return 值的个数超过两万时返回true
     */
    public boolean isSupperLargeGroup() {
        // The group map is loaded with a clone of this key, whose relation array is copied,
        // against the key from createKey; more than 20000 entries counts as super large, so 20000
        // does not and 20001 does.
        CubeCollectionGetter map = CubeQueryEngine.getInstance().loadGroup2((ColumnKey) this.clone(), createKey());
        return map != null && map.size() > SUPPER_LARGE_GROUP_SIZE;
    }

    /**
     * @param key 目标表
     * @return 值到行号索引的映射
     */
    public CubeCollectionGetter createValueMap(BITableKey key) {
        return CubeQueryEngine.getInstance().loadGroup2(this, key);
    }

    /**
     * @param key 目标表
     * @return 按值排好序的(值, 行号索引)
     */
    public Iterator createValueMapIterator(BITableKey key) {
        CubeCollectionGetter map = createValueMap(key);
        // Returns null rather than an empty iterator when the engine has no map for this key.
        return map == null ? null : map.entrySet().iterator();
    }

    public Comparator getComparator() {
        return sortType == 1 ? BIConstant.COMPARATOR.COMPARABLE.DESC : BIConstant.COMPARATOR.COMPARABLE.ASC;
    }

    /**
     * @return 空值在分组中的值
     */
    public Object createEmptyValue() {
        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Combines table identity, column index and relations, leaving sortType out as equals
        // does, so keys that differ only in sort type are equal.
        int result = tableHashCode();
        result = prime * result + columnIndex;
        result = prime * result + IndexUtils.hashCodeOfObjects(relations);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An exact class match is required, so a subclass key never equals a base key with the
        // same fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ColumnKey other = (ColumnKey) obj;
        return columnIndex == other.columnIndex
                && ComparatorUtils.equals(dbName, other.dbName)
                && ComparatorUtils.equals(schema, other.schema)
                && ComparatorUtils.equals(tableName, other.tableName)
                && ComparatorUtils.equals(dbLink, other.dbLink)
                && Arrays.equals(relations, other.relations);
    }

    @Override
    public Object clone() {
        // The relation array is copied, so changing the clone's array elements leaves this key's
        // array untouched.
        ColumnKey key = (ColumnKey) super.clone();
        if (relations != null) {
            key.relations = relations.clone();
        }
        return key;
    }
}
