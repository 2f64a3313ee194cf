/*
 * Hides or shows a result node by testing it against a string filter value built from the JSON.
 * parseJSON must run before showNode, which otherwise shows every node. The decision rests on the
 * dimension and the node alone, so no target names are reported.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.filter.value.string.StringFilterValue;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CurrentDimensionValueFilter implements ResultFilter {
    private StringFilterValue filterValue;

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        filterValue = BIConstant.STRINGFILTERTYPE.createStringFilterValue(jo, -1L);
    }

    public List<String> getUsedTargets() {
        // Returns a new empty list on each call, so a caller can add to it without touching other
        // results.
        return new ArrayList<String>();
    }

    @Override
    public boolean showNode(BIDimension dim, Node node, Map<String, TargetGettingKey> nameKeyMap) {
        if (filterValue != null) {
            return filterValue.showNode(dim, node);
        }
        return true;
    }
}
