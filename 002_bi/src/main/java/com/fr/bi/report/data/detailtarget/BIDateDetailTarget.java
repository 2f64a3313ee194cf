/*
 * Detail column for date fields. parseJSON adds a "group" code. createDetailValue reads a row's
 * raw value from the cube table index, and createGroupValueMapGetter loads the column's grouping
 * under that code. createShowValue formats a date as text by the same code, and sorting follows
 * the inherited sortType.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.collection.CubeIndexGetter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.data.BIConstant;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

public class BIDateDetailTarget extends BIStringDetailTarget {

	/**
	 * Display codes: 0 full date, 1 year, 2 quarter, 3 month, 4 weekday, 5 or any other date with
	 * time. Any nonzero code counts as grouping.
	 */
	private int group = 0;

	@Override
	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("group")) {
			this.group = jo.getInt("group");
		}
	}

	public Object createDetailValue(ColumnKey columnKey, Integer row, Map<String, Object> calculatedValueMap, Calculator calculator) {
		// A null or negative row means there is no row; null is returned without touching the
		// index.
		if (row != null && row.intValue() > -1) {
			TableIndex index = CubeQueryEngine.getInstance().getTableIndex(
					columnKey);
			return index.getRowValue(columnKey.getColumnIndex(), row);
		}
		return null;
	}

	public boolean useGroup() {
		return group != 0;
	}

	public void clearGroup() {
		group = 0;
	}

	/**
	 * sortType 0 gives ascending, 1 descending, and any other value no comparator.
	 */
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

	public CubeIndexGetter createGroupValueMapGetter(BITableKey key) {
		// Pairs the column's key with the current group code and loads the grouped index along the
		// relations toward the given table key.
		DateColumnKey dateColumnKey = new DateColumnKey(column.createColumnKey(), group, 0);
		return (CubeIndexGetter) CubeQueryEngine.getInstance().getTableIndex(dateColumnKey)
				.loadGroup(dateColumnKey, dateColumnKey.getRelationList(key));
	}

	@Override
	public Object createShowValue(Map<String, Object> resultObjectMap) {
		// The date is looked up under this target's name; a missing value shows as null.
		Date d = (Date) resultObjectMap.get(this.getName());
		if (d == null) {
			return null;
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			switch (this.group) {
			case 1:// 年份
				return cal.get(Calendar.YEAR) + "年";
			case 2:// 季度
				int month = cal.get(Calendar.MONTH);
				// Calendar.MONTH is zero-based. May (4) gives 4/3+1 = 2, the second quarter, and
				// November (10) gives 4.
				return "第" + (month / 3 + 1) + "季度";
			case 3:// 月份
				month = cal.get(Calendar.MONTH);
				// month + 1 is added as numbers before the text is appended, because evaluation
				// runs left to right; March (2) shows 3.
				return month + 1 + "月份";
			case 4:// 星期
				int day = cal.get(Calendar.DAY_OF_WEEK);
				return "星期" + IndexUtils.getChineseWeekday(day);
			case 0:// 年月日
				return cal.get(Calendar.YEAR) + "年"
						+ (cal.get(Calendar.MONTH) + 1) + "月"
						+ cal.get(Calendar.DAY_OF_MONTH) + "日";
			case 5://完全显示时间
			default:
				// Hour, minute and second are not zero-padded, so 09:05:07 prints as 9:5:7.
				return cal.get(Calendar.YEAR) + "年"
				+ (cal.get(Calendar.MONTH) + 1) + "月"
				+ cal.get(Calendar.DAY_OF_MONTH) + "日 "
				+ cal.get(Calendar.HOUR_OF_DAY) + ":"
				+ cal.get(Calendar.MINUTE)+":"
				+ cal.get(Calendar.SECOND);
			}
		}

	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BIDateDetailTarget)) return false;

        BIDateDetailTarget target = (BIDateDetailTarget) o;

        // Compares group, column and name. hashCode uses only group, which stays consistent
        // because equal objects share a group.
        if (group != target.group) return false;
        if (column != null ? !column.equals(target.column) : target.column != null) return false;
        if (!ComparatorUtils.equals(getName(), target.getName())) return false;
        return true;
	}


	@Override
	public int hashCode() {
		return group;
	}

}
