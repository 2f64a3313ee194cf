/*
 * Filters a date column by a set of date keys, one per year, quarter, month or day value.
 * parseJSON maps the JSON type or subtype to a key slot and a grouping level, then fills the set
 * from "value". transPara lets keys bound to another control take that control's date filter
 * value. createFilterIndex ORs the index of each key on the grouped column. An empty or unset set
 * returns null, which the not-equals subclass reads as no restriction.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.report.data.target.filter.DateFilter;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * details:过滤的规则的值, 过滤年，过滤季度，过滤月,过滤周...
 *
 */
public class DateKeyTargetFilterValue implements DateFilterValue {

    /**
     * Null until parseJSON finds a type or subtype, or until the two-argument constructor stores
     * the caller's set itself, without copying it.
     */
    private Set<DateKey> valueSet;
    /**
     * Grouping level, passed as the second DateColumnKey argument.
     */
    private int group;


    public DateKeyTargetFilterValue() {


    }

    public DateKeyTargetFilterValue(int group, Set<DateKey> value) {

        this.group = group;
        this.valueSet = value;
    }

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey columnKey, BITableKey tableKey) {
        // Null means there is no condition; DateNotEqualsTargetFilterValue then shows all rows.
        if (valueSet == null || valueSet.size() == 0) {
            return null;
        }
        DateColumnKey dck = new DateColumnKey(columnKey, group, 0);
        CubeCollectionGetter cg = CubeQueryEngine.getInstance().loadGroup2(dck, tableKey);
        GroupValueIndex gi = null;
        for (DateKey dateKey : valueSet) {
            GroupValueIndex index = (GroupValueIndex) cg.get(new DateKey[]{dateKey})[0];
            if (gi == null) {
                gi = index;
            } else {
                // OR lets a row pass if it matches any key in the set; two keys keep the rows
                // matching either one.
                gi = gi.OR(index);
            }
        }
        // Reached only when every lookup returned null: an all-empty index sized to the table's
        // row count then matches no row.
        if (gi == null) {
            gi = LargeGroupValueIndex.createAllEmptyIndex(CubeQueryEngine.getInstance().getTableIndex(columnKey).getRowCount());
        }
        return gi;
    }


    public Set<DateKey> getValues() {
        return this.valueSet;
    }

    @Override
    public int getType() {
        return 7;
    }


    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        // type is the DateKey slot for the "other" value and group is the column grouping. A code
        // that matches no branch leaves type at 0 and group unchanged.
        int type = 0;
        int typeValue;
        if (jo.has("subtype")) {
            typeValue = jo.getInt("subtype");
            // "subtype" is checked first and wins over "type". Subtypes 8, 9 and 10 give the same
            // slot and group pairs as types 1, 3 and 2.
            if (typeValue == 8) {
                type = 0;
                group = 1;
            } else if (typeValue == 9) {
                type = 2;
                group = 3;
            } else if (typeValue == 10) {
                type = 1;
                group = 2;
            }
        } else if (jo.has("type")) {
            typeValue = jo.getInt("type");
            if (typeValue == 1) {
                type = 0;
                group = 1;
            } else if (typeValue == 3) {
                type = 2;
                group = 3;
            } else if (typeValue == 2) {
                type = 1;
                group = 2;
            } else if (typeValue == 7) {
                type = 4;
                group = 0;
            }
        } else {
            // With neither key present, the set stays as it was and nothing is read.
            return;
        }
        // Each parse starts a new set and drops any values from an earlier parse or from the
        // constructor.
        valueSet = new HashSet<DateKey>();
        try {
            Object ob = jo.opt("value");
            // Types 1, 3 and 2 expect an object with an optional year and an optional "other";
            // type 2 with {year:2020, other:5} sets slot 0 to 2020 and slot 1 to 5.
            if (typeValue == 1 || typeValue == 3 || typeValue == 2) {

                if (ob instanceof JSONObject) {
                    JSONObject date = (JSONObject) ob;
                    DateKey dateKey = new DateKey();

                    if (date.has("year")) {
                        dateKey.set(0, date.getInt("year"));
                    }
                    if (date.has("other")) {
                        dateKey.set(type, date.getInt("other"));
                    }

                    valueSet.add(dateKey);
                }
            } else if (typeValue == 7) {
                // 值为长整型时间戳，或为描述偏移、周期或绑定控件的JSONObject
                if (ob instanceof Long) {
                    // Year goes to slot 0, the zero-based Calendar month to slot 2 and the day of
                    // month to slot 4, all in the default time zone.
                    DateKey dateKey = new DateKey();
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date((Long) ob));
                    dateKey.set(0, c.get(Calendar.YEAR));
                    dateKey.set(2, c.get(Calendar.MONTH));
                    dateKey.set(4, c.get(Calendar.DATE));

                    valueSet.add(dateKey);
                } else if (ob instanceof JSONObject) {

                    DateKey dateKey = null;
                    if (((JSONObject) ob).has("number")) {
                        int number = ((JSONObject) ob).getInt("number");
                        int unit = 4;
                        int shift = 0;
                        //number为0时使用默认的unit和type，不读取
                        if (number != 0) {
                            unit = ((JSONObject) ob).getInt("unit");
                            shift = ((JSONObject) ob).getInt("type");
                        }
                        dateKey = IndexUtils.getShiftedDateKey(number, unit, shift);
                    } else if (((JSONObject) ob).has("control")) {
                        // Binds the key to a control by name; transPara fills in its value later.
                        dateKey = new DateKey();
                        JSONObject paramTrans = (JSONObject) ob;
                        dateKey.setParaControl(paramTrans.getString("control"));
                        if (paramTrans.has("start")) {
                            dateKey.setStartSide(paramTrans.getBoolean("start"));
                        }
                        valueSet.add(dateKey);
                    } else {
                        dateKey = IndexUtils.getPeriodDateKey(((JSONObject) ob).getInt("unit"), ((JSONObject) ob).getInt("type"));
                    }
                    valueSet.add(dateKey);
                }
            }
        } catch (Exception e) {
            // Any parse error stops reading and is passed on to the caller.
            throw e;
        }
    }

    public void transPara(Map<String, List<TargetFilter>> controller) {
        if (valueSet == null || valueSet.size() == 0) {
            return;
        }
        for (DateKey dateKey : valueSet) {
            // Only keys whose named control has a DateFilter as its first entry are updated, in
            // place, with that filter's value. Every other key stays as parsed.
            if (!StringUtils.isEmpty(dateKey.getParaControl()) && controller.get(dateKey.getParaControl()) != null && controller.get(dateKey.getParaControl()).get(0) instanceof DateFilter) {
                DateFilter cf = (DateFilter) controller.get(dateKey.getParaControl()).get(0);
                dateKey.transPara(cf.getFilterValue());
            }
        }
    }

    public String getPara() {
        // Always null; bound control names are kept on the individual keys instead.
        return null;
    }

}
