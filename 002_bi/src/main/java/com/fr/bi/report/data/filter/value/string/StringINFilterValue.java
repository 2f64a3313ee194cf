/*
 * Membership filter: a node or row passes when its string value is in valueSet. Index building
 * takes the inherited union of matching groups and falls back to all visible rows when that union
 * is null.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.dimension.BIDimension;

import java.util.Set;

public class StringINFilterValue extends StringRangeFilterValue {
	
	public StringINFilterValue() {
		super();
	}
	
	public StringINFilterValue(Set<String> set) {
		this.valueSet = set;
	}

	@Override
	public boolean showNode(BIDimension dimension, Node node) {
		String str = dimension.toString(node.getData());
		// A null or empty set means no restriction, so every node is shown.
		if (valueSet == null || valueSet.size() == 0) {
			return true;
		}
		return valueSet.contains(str);
	}

	@Override
	public int getType() {
		return 0;
	}
	
	@Override
	public GroupValueIndex createFilterIndex(ColumnKey d, BITableKey key) {
		GroupValueIndex gvi = super.createFilterIndex(d, key);
		TableIndex tableIndex = CubeQueryEngine.getInstance().getTableIndex(key);
		// The parent returns null both for an empty set and when no key is found in the cube, so
		// both cases show all visible rows.
		return gvi == null ? tableIndex.getAllShowIndex() : gvi;
	}

}
