/*
 * Base for summary targets over one table column. parseJSON reads the column and an optional
 * filter whose filter_type picks date, formula or column field handling. The target's table comes
 * from the column and is used to relate dimensions to it and to check access. A dimension's table,
 * or the target's own table, counts as accessible only when some business pack available to the
 * session contains it. The filter is read by sessions through getTargetFilter and collected by
 * target name in createParaSet.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.filter.ColumnFieldFilter;
import com.fr.bi.report.data.target.filter.DateFilter;
import com.fr.bi.report.data.target.filter.FormulaFilter;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.json.JSONObject;

import java.util.Map;

/**
 * 统计某张表某个字段的指标，维度通过关联连到这张表
 */
public abstract class BIDimensionTarget extends BISumaryTarget {

    /**
     * 统计的字段
     */
    protected BIDataColumn column;

    private TargetFilter targetFilter;

    /**
     * 读取统计的字段statistics_element和过滤条件filter，filter_type为0字段条件 1日期条件 2公式条件
     */
    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("statistics_element")) {
            column = new BIDataColumn();
            column.parseJSON(jo.getJSONObject("statistics_element"));
        }
        if (jo.has("filter")) {
            JSONObject filter = jo.getJSONObject("filter");
            // A missing filter_type, or any value other than 1 or 2, falls back to a column field
            // filter.
            switch (filter.optInt("filter_type", 0)) {
                case 1:
                    targetFilter = new DateFilter();
                    break;
                case 2:
                    targetFilter = new FormulaFilter();
                    break;
                default:
                    targetFilter = new ColumnFieldFilter();
                    break;
            }
            // The filter parses the same object that carried filter_type, and the user id is
            // passed on.
            targetFilter.parseJSON(filter, userId);
        }
    }

    /**
     * @return 指标所在的表
     */
    private BITableKey getTableKey() {
        return column.createKey();
    }

    public TargetFilter getTargetFilter() {
        return targetFilter;
    }

    /**
     * 把指标的过滤条件按指标名放入map
     */
    public void createParaSet(Map<String, TargetFilter> targetFilters) {
        if (targetFilter != null) {
            // A target without a filter adds nothing; an entry with the same name already in the
            // map is replaced.
            targetFilters.put(getName(), targetFilter);
        }
    }

    /**
     * @param dimension 维度
     * @return 维度连到指标所在表的key
     */
    public ColumnKey createColumnKey(BIDimension dimension) {
        ColumnKey key = dimension.createColumnKey(null);
        key.getRelationList(getTableKey());
        return key;
    }

    /**
     * @return 当前用户可以使用的业务包中有维度所在的表时返回true
     */
    public boolean hasAccessablePrivilege(BIDimension dimension, BIDesignSessionIDInfo info) {
        return hasTablePrivilege(dimension.createColumnKey(null).createKey(), info);
    }

    /**
     * @return 当前用户可以使用的业务包中有指标所在的表时返回true
     */
    public boolean selfAccessablePrivilege(BIDesignSessionIDInfo info) {
        return hasTablePrivilege(getTableKey(), info);
    }

    /**
     * Searches the packs available to the session in order and returns on the first one holding
     * the table; it returns false when no pack holds it.
     */
    private static boolean hasTablePrivilege(BITableKey table, BIDesignSessionIDInfo info) {
        for (BIBusiPack pack : BIInterfaceAdapter.getBIBusiPackManager().getAllUserAviableBIPack(info)) {
            if (pack.containsTable(table)) {
                return true;
            }
        }
        return false;
    }
}
