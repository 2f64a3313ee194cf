/*
 * Keeps dates that fall within a period, which is read as a PeriodPara from the JSON "value"
 * object. The period becomes a concrete range only when transPara runs with the controller map, so
 * transPara must come before createFilterIndex. createFilterIndex then queries the inherited range
 * against the date column key built with both extra arguments 0.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 在某段时间，例如数据在1970-1-1至1974-1-1里。
 */
public class DateInPeriodFilterValue extends DateRangeFilterValue {
    /**
     * Set only when the JSON has a "value" key. transPara leaves the range null without it;
     * getPara reads it without a null check.
     */
    private PeriodPara para;

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey columnKey, BITableKey tableKey) {
        DateColumnKey dck = new DateColumnKey(columnKey, 0, 0);
        return CubeQueryEngine.getInstance().getDateRangeIndex(dck, tableKey, range);
    }


    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        if (jo.has("value")) {
            para = new PeriodPara();
            para.parseJSON(jo.getJSONObject("value"));
        }

    }

    @Override
    public void transPara(Map<String, List<TargetFilter>> controller) {
        if (para == null) {
            return;
        }
        // Each call recomputes the range from the controller map and replaces the previous one.
        range = para.transPara(controller);
    }


    @Override
    public String getPara() {
        return para.getBindwidget();
    }
}
