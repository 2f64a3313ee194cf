/*
 * Suffix filter on string values. showNode tests one node's display string with endsWith, while
 * createFilterIndex reuses the inherited cube-index builder, which calls contains on each group
 * key of the column to pick rows.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.dimension.BIDimension;

public class StringEndWithFilterValue extends StringOneValueFilterValue {

	@Override
	public boolean showNode(BIDimension dimension, Node node) {
		String str = dimension.toString(node.getData());
		// Null on both sides counts as a match; null on only one side hides the node.
		if (str == null && value == null) {
			return true;
		}
		if (str == null || value == null) {
			return false;
		}
		return str.endsWith(value);
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	protected boolean contains(String key) {
		return key.endsWith(value);
	}

	@Override
	public GroupValueIndex createFilterIndex(ColumnKey d, BITableKey key) {
		return super.createBaseFilterIndex(d, key);
	}

}
