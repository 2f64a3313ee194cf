/*
 * Exclusion filter: a node or row passes when its string value is not in valueSet. The row index
 * is the inherited membership union, inverted and then restricted to the table's visible rows.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.dimension.BIDimension;

public class StringNotINFilterValue extends StringRangeFilterValue {

	@Override
	public boolean showNode(BIDimension dimension, Node node) {
		String str = dimension.toString(node.getData());
		if (valueSet == null || valueSet.size() == 0) {
			return true;
		}
		return !valueSet.contains(str);
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public GroupValueIndex createFilterIndex(ColumnKey d, BITableKey key) {
		GroupValueIndex gvi = super.createFilterIndex(d, key);
		TableIndex tableIndex = CubeQueryEngine.getInstance().getTableIndex(key);
		// A null union, from an empty set or no matching keys, excludes nothing, so all visible
		// rows pass; otherwise NOT flips the matches and AND drops rows outside the visible set.
		return gvi == null ? tableIndex.getAllShowIndex() : gvi.NOT().AND(tableIndex.getAllShowIndex());
	}
}
