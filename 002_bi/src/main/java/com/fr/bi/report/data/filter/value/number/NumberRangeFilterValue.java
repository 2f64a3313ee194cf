/*
 * Numeric filter that keeps values inside the range, or outside it when inRange is false. Each end
 * can be open or closed and is infinite when not set. showNode tests a result node's summary
 * value. createFilterIndex builds a grouped cube index for the range and, when excluding, takes
 * its complement within the table's shown rows.
 */
package com.fr.bi.report.data.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.json.JSONObject;

/**
 * 数值在(或不在)一个范围内，两端可以开闭，没有的一端不限
 */
public class NumberRangeFilterValue implements NumberFilterValue {

    private boolean inRange;

    /**
     * The infinite defaults mean an end missing from the JSON leaves that side unbounded.
     */
    private double min = Double.NEGATIVE_INFINITY;

    private boolean closeMin = true;

    private double max = Double.POSITIVE_INFINITY;

    private boolean closeMax = true;

    /**
     * @param inRange 为true时在范围内，否则不在范围内
     */
    public NumberRangeFilterValue(boolean inRange) {
        this.inRange = inRange;
    }

    /**
     * 读取value中的min, closemin, max, closemax
     */
    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        JSONObject value = jo.optJSONObject("value");
        if (value == null) {
            return;
        }
        if (value.has("min")) {
            min = value.getDouble("min");
            // An end's open or closed flag is read only when that end is present, and it defaults
            // to closed.
            closeMin = value.optBoolean("closemin", true);
        }
        if (value.has("max")) {
            max = value.getDouble("max");
            closeMax = value.optBoolean("closemax", true);
        }
    }

    private boolean contains(double v) {
        // Example: min 10 open and max 20 closed contains 20 but not 10; with both defaults every
        // finite value is inside.
        return (closeMin ? v >= min : v > min) && (closeMax ? v <= max : v < max);
    }

    @Override
    public boolean showNode(Node node, TargetGettingKey key) {
        Number value = key == null ? null : node.getSumaryValue(key);
        // A missing key or summary value hides the node in both modes, so nulls never pass, even
        // an exclusion filter.
        return value != null && contains(value.doubleValue()) == inRange;
    }

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey columnKey, BITableKey tableKey) {
        TableIndex index = CubeQueryEngine.getInstance().getTableIndex(columnKey);
        GroupValueIndex gvi = index.createGroupedIndex(columnKey.getRelationList(tableKey), columnKey.getColumnIndex(),
                NumberGroup.GroupInfo.createGroupInfo(min, closeMin, max, closeMax));
        // In inRange mode, or when no index was built, the grouped index is returned as it is.
        if (inRange || gvi == null) {
            return gvi;
        }
        // Exclusion is the target table's shown rows minus the range rows, so hidden rows stay
        // out; for example, shown rows {0..4} and range rows {1,3} give {0,2,4}.
        return CubeQueryEngine.getInstance().getTableIndex(tableKey).getAllShowIndex().AND(gvi.NOT());
    }

    @Override
    public int getType() {
        // 0 for inside the range, 1 for outside.
        return inRange ? 0 : 1;
    }

    @Override
    public int hashCode() {
        // The open/closed flags are left out of the hash, which still keeps equal objects hashing
        // alike, because equals compares them as well.
        return (int) (31 * Double.doubleToLongBits(min) + Double.doubleToLongBits(max)) + (inRange ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NumberRangeFilterValue)) {
            return false;
        }
        NumberRangeFilterValue other = (NumberRangeFilterValue) obj;
        return inRange == other.inRange && min == other.min && max == other.max && closeMin == other.closeMin && closeMax == other.closeMax;
    }
}
