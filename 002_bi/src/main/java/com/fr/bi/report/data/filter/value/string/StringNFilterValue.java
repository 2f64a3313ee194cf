/*
 * Shared base for the top-N and bottom-N string filters. It holds the count N parsed from JSON,
 * defines equality and hash by type code and N, and contributes no cube row index, so these
 * filters select only through showNode on result nodes.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.json.JSONObject;

/**
 * 字段条件如下： 1、value ： 整数值，表示关键字数值
 * 
 * 筛选类型包含： 1、top ： 获取前N个最大值 2、bottom：获取后N个最小值
 * 
 */
public abstract class StringNFilterValue implements StringFilterValue {

	/**
	 * Stays 10 when the JSON has no value key.
	 */
	protected int N = 10;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + N;
		result = prime * result + getType();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		// 不用管是否在一个继承体系中
		StringNFilterValue other = (StringNFilterValue) obj;
		if (getType() != other.getType()) {
			return false;
		}
		if (N != other.N) {
			return false;
		}
		return true;
	}

	@Override
	public void parseJSON(JSONObject jo, long userId) throws Exception {
		if (jo.has("value")) {
			N = jo.getInt("value");
		}
	}

	@Override
	public GroupValueIndex createFilterIndex(ColumnKey d, BITableKey key) {
		// Null means no row restriction from this filter at the index stage.
		return null;
	}
}
