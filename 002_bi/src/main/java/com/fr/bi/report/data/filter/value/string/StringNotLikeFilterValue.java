/*
 * Negated substring filter. showNode hides nodes whose string contains value, and
 * createFilterIndex inverts the inherited contains-based index, then intersects it with all
 * visible rows.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.dimension.BIDimension;

public class StringNotLikeFilterValue extends StringOneValueFilterValue {

	@Override
	public boolean showNode(BIDimension dimension, Node node) {
		String str = dimension.toString(node.getData());
		// Both null keeps the node; exactly one null hides it.
		if (str == null && value == null) {
			return true;
		}
		if (str == null || value == null) {
			return false;
		}
		return str.indexOf(value) == -1;
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public GroupValueIndex createFilterIndex(ColumnKey d, BITableKey key) {
		return super.createBaseFilterIndex(d, key).NOT().AND(CubeQueryEngine.getInstance().getTableIndex(d).getAllShowIndex());
	}

	@Override
	protected boolean contains(String key) {
		// Tests for containment, not absence, because createFilterIndex negates the resulting
		// index.
		return key.indexOf(value) != -1;
	}
}
