/*
 * String column in a detail table. It is parsed from JSON with its column, sort order and optional
 * string grouping. It reads each row's value from the cube table index and, when grouping is
 * active, shows the group name instead. The same group also turns the column's value-to-rows map
 * into a grouped map in createGroupValueMapGetter. Sort 0 and 1 use ascending and descending
 * string comparators, and any other value leaves rows unsorted.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.CubeIndexGetter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.BIStyleTarget;
import com.fr.bi.report.data.group.StringGroup;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

/**
 * 明细表中的字符串字段，可以分组
 */
public class BIStringDetailTarget extends BIStyleTarget implements BIDetailTarget {

    /**
     * Set from statistics_element in parseJSON; the key, table and relations of this target all
     * come from it.
     */
    protected BIDataColumn column;

    /**
     * 0升序 1降序 3不排序
     */
    protected int sortType = 3;

    /**
     * Null, or a group reporting isNullGroup, means values are shown ungrouped.
     */
    private StringGroup group;

    /**
     * Each key is optional; after the superclass parse, an absent key leaves the current column,
     * sort type or group as it was.
     */
    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("statistics_element")) {
            column = new BIDataColumn();
            column.parseJSON(jo.getJSONObject("statistics_element"));
        }
        if (jo.has("sort")) {
            sortType = jo.getInt("sort");
        }
        if (jo.has("group")) {
            group = new StringGroup();
            group.parseJSON(jo.getJSONObject("group"));
        }
    }

    @Override
    public ColumnKey createSumaryKey() {
        return column.createColumnKey();
    }

    @Override
    public boolean useGroup() {
        return group != null && !group.isNullGroup();
    }

    @Override
    public void clearGroup() {
        // Once the group is dropped, createDetailValue and createGroupValueMapGetter return
        // ungrouped values.
        group = null;
    }

    /**
     * @return 行在该列的值，分组时为所在的组名
     */
    @Override
    public Object createDetailValue(ColumnKey columnKey, Integer row, Map<String, Object> calculatedValueMap, Calculator calculator) {
        // A null or negative row means there is no row, which gives a null cell.
        if (row == null || row.intValue() < 0) {
            return null;
        }
        TableIndex index = CubeQueryEngine.getInstance().getTableIndex(columnKey);
        Object value = index.getRow(columnKey.getColumnIndex(), row);
        if (value == null || !useGroup()) {
            return value;
        }
        // Grouping matches on the value's string form; for example, if group "G1" holds "a" and
        // "b", a row holding "b" shows "G1".
        return group.getGroupName(value.toString());
    }

    @Override
    public void calculateUsedRelations(Set<ColumnFieldKey> ukSet) {
        // Only a column with a non-empty relation list adds a ColumnFieldKey; otherwise nothing is
        // added.
        BITableRelation[] list = column.getRelationList();
        if (list != null && list.length > 0) {
            ukSet.add(new ColumnFieldKey(column, list));
        }
    }

    @Override
    public int getSortType() {
        return sortType;
    }

    @Override
    public Comparator createCompactor() {
        // Sort 0 and 1 pick the string comparators; 3, or any other value, returns null.
        switch (sortType) {
            case 0:
                return BIConstant.COMPARATOR.STRING.ASC_STRING_CC;
            case 1:
                return BIConstant.COMPARATOR.STRING.DESC_STRING_CC;
            default:
                return null;
        }
    }

    @Override
    public CubeIndexGetter createGroupValueMapGetter(BITableKey key) {
        ColumnKey columnKey = column.createColumnKey();
        // Loads the column's value-to-rows map as seen from the given table, regroups it when
        // grouping applies, and casts the result to CubeIndexGetter.
        CubeCollectionGetter map = CubeQueryEngine.getInstance().loadGroup2(columnKey, key);
        if (useGroup()) {
            map = group.createGroupedMap(map);
        }
        return (CubeIndexGetter) map;
    }

    @Override
    public BITableKey getTable() {
        return new BITableKey(column);
    }

    @Override
    public boolean isCalculateTarget() {
        return false;
    }

    @Override
    public void createViewDimentions(ArrayList<String> usedViews, BIDetailTarget[] allDetailTargets) {
        // Adds this target's name only once, so usedViews gets no duplicate from it.
        if (!usedViews.contains(getName())) {
            usedViews.add(getName());
        }
    }

    @Override
    public boolean isReady4Calculate(Map<String, Object> calculatedValueMap) {
        // A plain column depends on no other calculated value, so it is always ready.
        return true;
    }

    @Override
    public Object createShowValue(Map<String, Object> resultObjectMap) {
        return resultObjectMap.get(getName());
    }
}
