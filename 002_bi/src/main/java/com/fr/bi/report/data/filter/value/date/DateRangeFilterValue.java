/*
 * Base for date filter values whose condition is a DateRange parsed from a JSON value object. The
 * range drives the cube query: with no range every row shown by the table index passes, otherwise
 * the engine builds a date range index from it. Before querying, transPara can fill range bounds
 * tied to controls from the filters those controls carry. Subclasses supply getType, which takes
 * part in equality and hashing alongside the range.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.report.data.target.filter.DateFilter;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.List;
import java.util.Map;

public abstract class DateRangeFilterValue implements DateFilterValue {


    /**
     * Null until parseJSON sees an object value or setRange is called; null means no date
     * restriction.
     */
    protected DateRange range;

    public DateRangeFilterValue() {

    }

    /**
     * Mixes getType into the range hash, matching the two things equals compares.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((range == null) ? 0 : range.hashCode());
        result = prime * result + getType();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DateRangeFilterValue other = (DateRangeFilterValue) obj;
        // Values of the same class still differ when their types do.
        if (getType() != other.getType()) {
            return false;
        }
        if (range == null) {
            if (other.range != null) {
                return false;
            }
        } else if (!range.equals(other.range)) {
            return false;
        }
        return true;
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        // A missing or non-object value leaves range unchanged.
        if (jo.has("value") && jo.get("value") instanceof JSONObject) {
            range = new DateRange();
            if (jo.has("type")) {
                // The type is stored one lower and must be set before parsing, since DateRange
                // reads it while handling year and other: an incoming type 3 becomes 2 and selects
                // a single month.
                range.setType(jo.getInt("type") - 1);
            }
            range.parseJSON(jo.getJSONObject("value"));
        }
    }

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey columnKey, BITableKey key) {
        // The zeros are passed to DateColumnKey as given; this key is only used when a range
        // exists.
        DateColumnKey dateColumnKey = new DateColumnKey(columnKey, 0, 0);
        if (range == null) {
            return CubeQueryEngine.getInstance().getTableIndex(columnKey).getAllShowIndex();
        }
        return CubeQueryEngine.getInstance().getDateRangeIndex(dateColumnKey, key, range);
    }


    /**
     * Both bounds are inclusive and a null bound is open: with a start and no end, every key not
     * below start passes.
     */
    private boolean inRange(DateKey dateKey) {
        if (range.getStart() != null && dateKey.compareTo(range.getStart()) < 0) {
            return false;
        }
        if (range.getEnd() != null && dateKey.compareTo(range.getEnd()) > 0) {
            return false;
        }
        return true;
    }

    public void setRange(DateRange range) {
        this.range = range;
    }

    public DateRange getRange() {
        return range;
    }

    @Override
    public void transPara(Map<String, List<TargetFilter>> controlFilter) {
        // A null range has nothing to bind. Only the first filter bound to each control is used, and
        // only when it is a DateFilter. The bound key is updated in place.
        if (this.range == null) {
            return;
        }
        if (this.range.getStart() != null && !StringUtils.isEmpty(this.range.getStart().getParaControl())) {
            if (controlFilter.get(this.range.getStart().getParaControl()) != null && (controlFilter.get(this.range.getStart().getParaControl())).get(0) instanceof DateFilter) {
                DateFilterValue filter = ((DateFilter) controlFilter.get(this.range.getStart().getParaControl()).get(0)).getFilterValue();
                this.range.getStart().transPara(filter);
            }
        }
        if (this.range.getEnd() != null && !StringUtils.isEmpty(this.range.getEnd().getParaControl())) {
            if (controlFilter.get(this.range.getEnd().getParaControl()) != null && (controlFilter.get(this.range.getEnd().getParaControl())).get(0) instanceof DateFilter) {
                DateFilterValue filter = ((DateFilter) controlFilter.get(this.range.getEnd().getParaControl()).get(0)).getFilterValue();
                this.range.getEnd().transPara(filter);
            }
        }
    }

    @Override
    public String getPara() {
        return null;
    }
}
