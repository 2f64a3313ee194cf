/*
 * Substring filter. showNode checks whether the node's display string contains value, and
 * createFilterIndex builds a row index through the inherited builder, which ORs in each group
 * whose key contains value.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.dimension.BIDimension;

public class StringLikeFilterValue extends StringOneValueFilterValue {

	@Override
	public boolean showNode(BIDimension dimension, Node node) {
		String str = dimension.toString(node.getData());
		// Both null counts as a match; exactly one null hides the node.
		if (str == null && value == null) {
			return true;
		}
		if (str == null || value == null) {
			return false;
		}
		return str.indexOf(value) != -1;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public GroupValueIndex createFilterIndex(ColumnKey d, BITableKey key) {
		return super.createBaseFilterIndex(d, key);
	}

	@Override
	protected boolean contains(String key) {
		return key.indexOf(value) != -1;
	}
}
