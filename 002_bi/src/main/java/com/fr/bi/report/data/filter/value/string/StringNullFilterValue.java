/*
 * Filter that keeps null or empty strings. showNode applies StringUtils.isEmpty to the node's
 * display string, while createFilterIndex returns the cube group index for the empty-string key
 * directly. It reads no JSON settings, so equality and hash depend only on the fixed type code.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.filter.value.date.DateInRangeFilterValue;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

public class StringNullFilterValue implements StringFilterValue {

	@Override
	public boolean showNode(BIDimension dimension, Node node) {
		String str = dimension.toString(node.getData());
		return StringUtils.isEmpty(str);
	}

	/**
	 * No parameters exist for this filter, so the JSON is ignored.
	 */
	@Override
	public void parseJSON(JSONObject jo, long userId) throws Exception {

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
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
		StringNullFilterValue other = (StringNullFilterValue) obj;
		if (getType() != other.getType()) {
			return false;
		}
		return true;
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public GroupValueIndex createFilterIndex(ColumnKey d, BITableKey key) {
		CubeQueryEngine instance = CubeQueryEngine.getInstance();
		CubeCollectionGetter coll = instance.loadGroup2(d, key);
		// Fetches the row index for the single empty-string key; a null element is treated as no
		// matching rows.
		GroupValueIndex valueIndex = (GroupValueIndex) coll.get(new String[] { "" })[0];
		if(valueIndex == null) {
			// Falls back to an index sized to the table's row count from createAllEmptyIndex
			// instead of returning null.
			return LargeGroupValueIndex.createAllEmptyIndex(CubeQueryEngine.getInstance().getTableIndex(key).getRowCount());
		}
		return valueIndex;
	}

}
