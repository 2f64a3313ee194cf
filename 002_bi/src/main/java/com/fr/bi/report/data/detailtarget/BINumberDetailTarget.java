/*
 * Detail column for numeric fields. parseJSON reads the source column, a sort code and an optional
 * NumberGroup. createDetailValue fetches the row value from the cube table index and swaps it for
 * the group name when a group is set. createGroupValueMapGetter loads either the column's plain
 * index grouping or a map grouped by the NumberGroup.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.collection.CubeIndexGetter;
import com.fr.bi.cube.engine.index.collection.CubeTreeMap;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.ColumnIndexKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.BIStyleTarget;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public class BINumberDetailTarget extends BIStyleTarget implements BIDetailTarget {

	/**
	 * Null until parseJSON sees "statistics_element". createSumaryKey, calculateUsedRelations,
	 * getTable and createGroupValueMapGetter all dereference it, so it must be parsed first.
	 */
	private BIDataColumn column;

	// sortType 0 升序 1 倒序 3 不排序
	private int sortType = 3;

	/**
	 * Null means no grouping; clearGroup resets it to null.
	 */
	private NumberGroup group;

	@Override
	public void parseJSON(JSONObject jo, long userId)  throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("statistics_element")) {
			column = new BIDataColumn();
			column.parseJSON(jo.getJSONObject("statistics_element"));
		}

		if (jo.has("sort")) {
			sortType = jo.getInt("sort");
		}

		if (jo.has("group")) {
			group = new NumberGroup();
			group.parseJSON(jo.getJSONObject("group"));
		}
	}

	public ColumnKey createSumaryKey() {
		return column.createColumnKey();
	}

	public boolean useGroup() {
		// Only group types 1 and 2 count as grouping. With any other type useGroup is false, yet
		// createDetailValue still maps values through the group.
		return group != null && (group.getGroupType() == 1 || group.getGroupType() == 2);
	}

	public Object createDetailValue(ColumnKey columnKey, Integer row, Map<String, Object> lastColumnData, Calculator calculator) {
		if (row != null && row.intValue() > -1) {
			TableIndex index = CubeQueryEngine.getInstance().getTableIndex(columnKey);
			Object value = index.getRow(columnKey.getColumnIndex(), row);
			if (group == null){
				return value;
			} else {
				// The raw value must be a Double, otherwise the cast throws ClassCastException.
				return group.getGroupName((Double) value);
			}

		}
		return null;
	}

	public void calculateUsedRelations(Set<ColumnFieldKey> ukSet) {
		BITableRelation[] list = column.getRelationList();
		// Only columns with at least one relation are recorded. Repeats collapse as far as
		// ColumnFieldKey equality allows.
		if (list != null && list.length > 0) {
			ukSet.add(new ColumnFieldKey(column, list));
		}
	}

	public int getSortType() {
		return sortType;
	}

	public Comparator createCompactor() {
		switch (this.sortType) {
			case 0:
				return BIConstant.COMPARATOR.COMPARABLE.ASC;
			case 1:
				return BIConstant.COMPARATOR.COMPARABLE.DESC;
			default:
				return null;
		}
	}

	public void clearGroup() {
		this.group = null;
	}

	public CubeIndexGetter createGroupValueMapGetter(BITableKey key) {
		ColumnKey columnKey = column.createColumnKey();
		TableIndex ti = CubeQueryEngine.getInstance().getTableIndex(columnKey);
		CubeIndexGetter m = null;
		// A missing group, or one reporting isNullGroup, uses the column's own index grouping.
		// Otherwise the group builds a grouped map over the same column index of ti.
		if (group == null || group.isNullGroup()) {
			m = (CubeIndexGetter) ti.loadGroup(new ColumnIndexKey(ti.getColumnIndex(column.getFieldName())),
					columnKey.getRelationList(key));
		} else {
			m = (CubeTreeMap) group.createGroupedMap(columnKey.getRelationList(key),
					ti.getColumnIndex(column.getFieldName()), ti, 0);
		}
		return m;
	}

	public BITableKey getTable() {
		return new BITableKey(column);
	}

	public boolean isCalculateTarget() {
		return false;
	}

	public void createViewDimentions(ArrayList<String> dtList, BIDetailTarget[] allDims) {
		// Adds the name once. A number target references no other target, so nothing more is
		// added.
		if (!dtList.contains(this.getName())) {
			dtList.add(this.getName());
		}
	}

	public boolean isReady4Calculate(Map<String, Object> calculatedValueMap) {
		// Values come straight from the index, so nothing must be computed first.
		return true;
	}

	public Object createShowValue(Map<String, Object> resultObjectMap) {
		return resultObjectMap.get(this.getName());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BINumberDetailTarget)) return false;

		BINumberDetailTarget that = (BINumberDetailTarget) o;

		// The name is not compared, so two targets over the same column with the same sort and
		// group are equal even when named differently.
		if (sortType != that.sortType) return false;
		if (column != null ? !column.equals(that.column) : that.column != null) return false;
		if (group != null ? !group.equals(that.group) : that.group != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the 31-multiplier pattern over exactly the fields equals compares, so equal objects
		// hash alike.
		int result = column != null ? column.hashCode() : 0;
		result = 31 * result + sortType;
		result = 31 * result + (group != null ? group.hashCode() : 0);
		return result;
	}
}
