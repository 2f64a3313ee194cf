/*
 * Holds an optional start and end DateKey and builds them from JSON. Each bound may be an absolute
 * long value, a shift from the current date by number, unit and type, a period key from unit and
 * type, or a key bound to a named control that is filled in later. A year field then replaces both
 * bounds with a whole year or, with other, one month or quarter of it. The type field, set before
 * parsing, only chooses between month and quarter in that step, and equality and hashing look at
 * the two bounds alone.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;

public class DateRange implements JSONParser {

    /**
     * Stays -1 unless setType is called. parseJSON reads it only in the year-with-other step, so
     * it must be set before parsing. Being transient, it is skipped by Java serialization, and
     * equals and hashCode ignore it too.
     */
    private transient int type = -1;
    private DateKey start;

    private DateKey end;

    public DateRange() {

    }

    public DateRange(DateKey start, DateKey end) {
        this.start = start;
        this.end = end;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Combines end then start, each null counted as 0, matching the fields that equals compares.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((end == null) ? 0 : end.hashCode());
        result = prime * result + ((start == null) ? 0 : start.hashCode());
        return result;
    }

    /**
     * Two ranges match when each bound is null in both or equal in both; type plays no part.
     */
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
        DateRange other = (DateRange) obj;
        if (end == null) {
            if (other.end != null) {
                return false;
            }
        } else if (!end.equals(other.end)) {
            return false;
        }
        if (start == null) {
            if (other.start != null) {
                return false;
            }
        } else if (!start.equals(other.start)) {
            return false;
        }
        return true;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        // A missing start key leaves start as it was, null on a fresh range, which inRange in
        // DateRangeFilterValue treats as no lower limit.
        if (jo.has("start")) {
            Object startValue = jo.get("start");
            if (startValue instanceof JSONObject) {
                if (((JSONObject) startValue).has("number")) {
                    int number = ((JSONObject) startValue).getInt("number");
                    // A number of 0 skips reading unit and type, so an object holding only number
                    // 0 is enough; unit 4 and type 0 are passed in their place.
                    int unit = 4;
                    int type = 0;
                    if (number != 0) {
                        unit = ((JSONObject) startValue).getInt("unit");
                        type = ((JSONObject) startValue).getInt("type");
                    }
                    start = IndexUtils.getShiftedDateKey(number, unit, type);
                } else if (((JSONObject) startValue).has("control")) {
                    // The key carries only the control name and, if given, its side flag;
                    // transPara in DateRangeFilterValue fills it later from the filter bound to
                    // that control.
                    start = new DateKey();
                    start.setParaControl(((JSONObject) startValue).getString("control"));
                    if (((JSONObject) startValue).has("start")) {
                        start.setStartSide(((JSONObject) startValue).getBoolean("start"));
                    }
                } else {
                    start = IndexUtils.getPeriodDateKey(((JSONObject) startValue).getInt("unit"), ((JSONObject) startValue).getInt("type"));
                }
            } else {
                // A bare value is read as a long and turned into a key by IndexUtils.toDateKey.
                start = IndexUtils.toDateKey(jo.getLong("start"));
            }

        }
        // The end value accepts the same four forms as start.
        if (jo.has("end")) {

            Object endValue = jo.get("end");
            if (endValue instanceof JSONObject) {
                if (((JSONObject) endValue).has("number")) {
                    int number = ((JSONObject) endValue).getInt("number");
                    int unit = 4;
                    int type = 0;
                    if (number != 0) {
                        unit = ((JSONObject) endValue).getInt("unit");
                        type = ((JSONObject) endValue).getInt("type");
                    }
                    end = IndexUtils.getShiftedDateKey(number, unit, type);
                } else if (((JSONObject) endValue).has("control")) {
                    end = new DateKey();
                    end.setParaControl(((JSONObject) endValue).getString("control"));
                    if (((JSONObject) endValue).has("start")) {
                        end.setStartSide(((JSONObject) endValue).getBoolean("start"));
                    }
                } else {
                    end = IndexUtils.getPeriodDateKey(((JSONObject) endValue).getInt("unit"), ((JSONObject) endValue).getInt("type"));
                }
            } else {

                end = IndexUtils.toDateKey(jo.getLong("end"));
            }
        }
		/*如果year不为空的话，等于从年初到年末，否则不做改变*/
        if (jo.has("year")) {
            // Fresh keys below discard any start or end parsed above, so a year entry always wins
            // over them.
            int year = jo.getInt("year");
            start = new DateKey();
            end = new DateKey();
            // DateKey slots: 0 is the year, 2 the month
            if (jo.has("other")) {
                start.set(0, year);
                end.set(0, year);
                // other is one-based. With type 2 it is a month: other 5 gives start slot 4 and
                // end slot 5. Otherwise it is a quarter: other 2 gives start slot 3 and end slot
                // 6.
                int other = jo.getInt("other") - 1;
                int month;
                int size;
                // This is the type field set through setType, not the locals of the same name
                // declared in the start and end branches.
                if (type == 2) {
                    month = other;
                    size = 1;
                } else {
                    month = 3 * other;
                    size = 3;
                }
                start.set(2, month);
                end.set(2, month + size);
            } else {
                // Only the year slot is set: year 2015 gives start year 2015 and end year 2016.
                start.set(0, year);
                end.set(0, year + 1);
            }
        }
    }

    /**
     * Returns the stored key itself, so in-place changes such as DateKey.transPara alter this
     * range.
     */
    public final DateKey getStart() {
        return start;
    }

    public final DateKey getEnd() {
        return end;
    }

}
