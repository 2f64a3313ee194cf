/*
 * Adds to the filter contract a per-node test that decides whether a result node, rendered to a
 * string through its dimension, stays visible.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.filter.value.FilterValue;

public interface StringFilterValue extends FilterValue {
	
	public boolean showNode(BIDimension dimension, Node node);
	
}
