/*
 * Keeps a result node only when its data compares at or below the parent's top-N boundary value,
 * under the node's own comparator.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;

public class StringTOPNFilterValue extends StringNFilterValue {

	@Override
	public boolean showNode(BIDimension dimension, Node node) {
		// A null boundary from the parent hides the node.
		Comparable c = node.getParent().getChildTOPNValueLine(N);
		return (c != null && node.getComparator().compare(c, node.getData()) >= 0);
	}

	@Override
	public int getType() {
		return 8;
	}
}
