/*
 * Filters nodes by a numeric test on one named target. parseJSON reads the target name and builds
 * a number filter value. showNode looks up that target's key in the map and passes the key and the
 * node to the filter value.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.filter.value.number.NumberFilterValue;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TargetValueDimensionFilter implements ResultFilter {
    private NumberFilterValue filterValue;
    private String target_name;

    /**
     * 解析JSON
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("target_name")) {
            target_name = jo.getString("target_name");
        }
        filterValue = BIConstant.TARGETFILTERTYPE.createNumberFilterValue(jo, -1L);
    }

    @Override
    public List<String> getUsedTargets() {
        List<String> list = new ArrayList<String>();
        list.add(target_name);
        return list;
    }


    @Override
    public boolean showNode(BIDimension dim, Node node, Map<String, TargetGettingKey> nameKeyMap) {
        if (filterValue != null) {
            return filterValue.showNode(node, nameKeyMap.get(target_name));
        }
        // Unlike the string filter, a missing filter value hides the node.
        return false;
    }
}
