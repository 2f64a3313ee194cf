/*
 * Builds a row-filter index over a cube table from another summary widget that this one is bound
 * to. The bound widget's current selection, which the session holds as dimension-name to value
 * pairs, is turned into one filter per value according to the column type (date, number or
 * string), and the filters are ANDed onto the table's shown rows. createFilterIndex also finds the
 * bound target by name, checks privileges, skips dimensions that the target's own parameter
 * filters already cover, and adds the target's filter. Both methods end by asking the bound
 * widget's own binding for its index, so chained bindings narrow the result further.
 */
package com.fr.bi.report.widget;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.cube.engine.store.NumberColumnKey;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.cube.engine.store.filter.FilterDimensionForDrill;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.BITargetAndDimension;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.filter.value.date.DateKeyTargetFilterValue;
import com.fr.bi.report.data.filter.value.string.StringINFilterValue;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.bi.report.data.target.BIDimensionTarget;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.data.target.filter.ColumnFieldFilter;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;
import com.fr.web.core.SessionDealWith;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds only the bound widget name and target name, set by the constructor or by parseJSON; each
 * index build looks everything else up again in the session.
 */
public class BITargetBind implements JSONParser {
    /**
     * Looked up through the session's report; filtering happens only when it names a
     * BISumaryWidget.
     */
    private String bind_widget_name;
    /**
     * Compared with ComparatorUtils.equals against each target's getName(); the first match in
     * array order is used.
     */
    private String bind_target_name;

    public BITargetBind() {

    }

    public BITargetBind(String bind_widget_name, String bind_target_name) {
        super();
        this.bind_widget_name = bind_widget_name;
        this.bind_target_name = bind_target_name;
    }

    /**
     * A missing key leaves that field as it was, so a partial JSON object keeps the earlier name;
     * errors from getString propagate to the caller.
     */
    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("name_of_widget")) {
            this.bind_widget_name = jo.getString("name_of_widget");
        }
        if (jo.has("name_of_target")) {
            this.bind_target_name = jo.getString("name_of_target");
        }
    }

    /**
     * Starts from every shown row of the table and narrows it with one AND per applicable filter,
     * so the result never grows past the starting index. It returns early and unfiltered when the
     * bound widget is not a summary widget or the named target is not a BIDimensionTarget.
     */
    public GroupValueIndex createFilterIndex(BITableKey key, String sessionID) {
        // A missing session throws NoneAccessablePrivilegeException instead of returning
        // unfiltered rows.
        BIDesignSessionIDInfo session = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (session == null) {
        	throw new NoneAccessablePrivilegeException();
        }
        // Every later filter is ANDed onto this; the null checks before each AND make the first
        // non-null index the base if this one is null.
        GroupValueIndex base = CubeQueryEngine.getInstance().getTableIndex(key).getAllShowIndex();
        // 获取当前的widget
        BIWidget widget = session.getBIReport().getWidgetByName(bind_widget_name);
        if (!(widget instanceof BISumaryWidget)) {
            return base;
        }
        BISumaryWidget targetWidget = (BISumaryWidget) widget;
        // jo starts as an empty map, so with no bound value the dimension loop runs zero times;
        // getDimensionMap may still replace it with null, which the check further down handles.
        FilterDimensionForDrill bindWidgetVal = session.getBindWidgetValue(bind_widget_name);
        Map<String, Object> jo = new HashMap<String, Object>();
        if (bindWidgetVal != null) {
            jo = bindWidgetVal.getDimensionMap();
        }
        BISumaryTarget[] sumTargets = targetWidget.getTargets();
        // 根据指标名字查找指标
        BITargetAndDimension target = null;
        for (int i = 0, len = sumTargets.length; i < len; i++) {
            if (ComparatorUtils.equals(sumTargets[i].getName(), bind_target_name)) {
                target = sumTargets[i];
                break;
            }
        }
        // Only a BIDimensionTarget supplies the parameter filters, privilege check and column keys
        // used below; any other target leaves the rows unfiltered.
        if (target == null || !(target instanceof BIDimensionTarget)) {
            return base;
        }
        BIDimensionTarget dt = (BIDimensionTarget) target;
        // 指标的参数
        Map<String, TargetFilter> targetFilters = new HashMap<String, TargetFilter>();
        // createParaSet fills the map with the target's parameter filters; only ColumnFieldFilter
        // entries add a column to the overlap set checked for each dimension.
        dt.createParaSet(targetFilters);
        Set<ColumnKey> targetFilterColumn = new HashSet<ColumnKey>();
        for (TargetFilter tf : targetFilters.values()) {
            if (tf instanceof ColumnFieldFilter) {
                targetFilterColumn.add(((ColumnFieldFilter) tf).getCk());
            }
        }
        if (jo != null) {
            BIDimension[] dimensions = targetWidget.getDimensions();
            // Each entry pairs a dimension name with the value selected for it in the bound
            // widget; names not found among this widget's dimensions are skipped.
            for (Map.Entry<String, Object> objMap : jo.entrySet()) {
                BIDimension dimension = IndexUtils.findByName(objMap.getKey(), dimensions);
                if (dimension != null) {
                	// One dimension without privilege aborts the whole build with an exception,
                	// rather than dropping just that filter.
                	if(!dt.hasAccessablePrivilege(dimension, session)){
                		throw new NoneAccessablePrivilegeException();
                	}
                    ColumnKey tarKey = (ColumnKey) dt.createColumnKey(dimension).clone();
                    boolean hasTargetFilter = false;
                    // The loop does not break, but any single match is enough to set the flag.
                    for (ColumnKey oneKey : targetFilterColumn) {
                        if (oneKey.fieldEquals(tarKey)) {
                            //如果这个指标的过滤条件和这个维度又交集，这忽略此维度。
                            hasTargetFilter = true;
                        }
                    }
                    if (hasTargetFilter) {
                        // 如指标上有这个维度的条件，则忽略次维度过滤
                        continue;
                    }
                    Object val = objMap.getValue();
                    // A null relation list means this dimension's column has no path to the table
                    // being filtered, so its value cannot restrict these rows.
                    if (tarKey.getRelationList(key) == null) {
                        //如果没有该维度相关的关系，忽略
                        continue;
                    }
                    // A JSON value is parsed into a DateKey and a parse error is swallowed,
                    // leaving the default key; any other value is read as a string through the
                    // column's own date parsing.
                    if (tarKey instanceof DateColumnKey) {
                        DateKey dateKey = new DateKey();
                        if (val instanceof JSONObject) {
                            try {
                                dateKey.parseJSON((JSONObject) val);
                            } catch (Exception e1) {
                            }
                        } else {
                            dateKey = ((DateColumnKey) tarKey).getDateValueFromString((String) val);
                        }
                        Set<DateKey> set = new HashSet<DateKey>();
                        set.add(dateKey);
                        // The set holds the single selected date, matched at the column's
                        // group-date granularity.
                        DateKeyTargetFilterValue fv = new DateKeyTargetFilterValue(((DateColumnKey) tarKey).getGroupDate(), set);
                        GroupValueIndex gvi = fv.createFilterIndex(tarKey, key.createKey());
                        if (base == null) {
                        	base = gvi;
                        } else {
                        	base = base.AND(gvi);
                        }
                    } else if (tarKey instanceof NumberColumnKey) {
                        // Without a grouping, the value is taken as a Number or parsed from text
                        // ("12.5" becomes 12.5) into a one-value group, and text that does not
                        // parse is logged and the dimension skipped. With a grouping, the value's
                        // string names a group through getGroupInfo; a null value leaves groupInfo
                        // null and the dimension is skipped.
                        NumberGroup group = ((NumberColumnKey) tarKey).getGroup();
                        NumberGroup.GroupInfo groupInfo = null;
                        if (group == null && val != null) {
                            Number number = null;
                            if (val instanceof Number) {
                                number = (Number) val;
                            } else {
                                try {
                                    number = new Double(Double.parseDouble(val.toString()));
                                } catch (Exception e) {
                                    FRContext.getLogger().error(e.getMessage(), e);
                                    continue;
                                }
                            }
                            groupInfo = NumberGroup.GroupInfo.createOneValueGroup(number);
                        } else if(val!=null){
                            groupInfo = ((NumberColumnKey) tarKey).getGroupInfo(val.toString());
                        }
                        if (groupInfo == null) {
                            continue;
                        }
                        BITableKey fromTable = key.createKey();
                        // The grouped map is built over the relation path and column index, with
                        // either the single one-value group or all groups of the grouping, and the
                        // index for the selected group is then taken by its name.
                        Map<String, GroupValueIndex> groupedMap = CubeQueryEngine.getInstance().getTableIndex(fromTable).createGroupedMap(tarKey.getRelationList(fromTable),
                                tarKey.getColumnIndex(), group == null ? new NumberGroup.GroupInfo[]{groupInfo} : group.getGroups(), 0);
                        GroupValueIndex gvi = groupedMap.get(groupInfo.getName());
                        if (base == null) {
                        	base = gvi;
                        } else {
                        	base = base.AND(gvi);
                        }
                    } else if (tarKey instanceof StringColumnKey) {
                        // The string value is expanded by the column into a value set, and rows
                        // matching any member of the set pass the IN filter.
                        Set<String> filterValue = ((StringColumnKey) tarKey).createFilterValueSet((String) val);
                        GroupValueIndex gvi = (new StringINFilterValue(filterValue)).createFilterIndex(tarKey, key.createKey());
                        if (base == null) {
                        	base = gvi;
                        } else {
                        	base = base.AND(gvi);
                        }
                    }
                }
            }
        }
        // The target's own filter is applied after all dimension filters, on the same table.
        TargetFilter tf = dt.getTargetFilter();
        if (tf != null) {
            GroupValueIndex gvi = tf.createFilterIndex(key.createKey());
            if (base == null) {
            	base = gvi;
            } else {
            	base = base.AND(gvi);
            }
        }
        // Follows the bound widget's own binding with the same table and session, so each link in
        // a chain of bindings adds its restriction.
        BITargetBind targetBind = targetWidget.getTargetBind();
        if (targetBind != null) {
            GroupValueIndex gvi = targetBind.createFilterIndex(key, sessionID);
            if (base == null) {
            	base = gvi;
            } else {
            	base = base.AND(gvi);
            }
        }
        return base;

    }
    
    /**
     * Works like createFilterIndex but without a target: there is no target lookup, no privilege
     * check, no overlap skip against target filters and no target filter, and each column key
     * comes from the dimension itself.
     */
    public GroupValueIndex createFilterIndexForDimension(BITableKey key, String sessionID) {
        BIDesignSessionIDInfo session = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (session == null) {
        	throw new NoneAccessablePrivilegeException();
        }
        GroupValueIndex base = CubeQueryEngine.getInstance().getTableIndex(key).getAllShowIndex();
        // 获取当前的widget
        BIWidget widget = session.getBIReport().getWidgetByName(bind_widget_name);
        if (!(widget instanceof BISumaryWidget)) {
            return base;
        }
        BISumaryWidget targetWidget = (BISumaryWidget) widget;
        FilterDimensionForDrill bindWidgetVal = session.getBindWidgetValue(bind_widget_name);
        Map<String, Object> jo = new HashMap<String, Object>();
        if (bindWidgetVal != null) {
            jo = bindWidgetVal.getDimensionMap();
        }
        targetWidget.getTargets();
        if (jo != null) {
            BIDimension[] dimensions = targetWidget.getDimensions();
            for (Map.Entry<String, Object> objMap : jo.entrySet()) {
                BIDimension dimension = IndexUtils.findByName(objMap.getKey(), dimensions);
                if (dimension != null) {
                    // The column key is built from the dimension with a null argument rather than
                    // from a target, so it reflects only the dimension's own column.
                    ColumnKey tarKey = (ColumnKey) dimension.createColumnKey(null).clone();
                    Object val = objMap.getValue();
                    // Skipped for the same reason as in createFilterIndex: no relation path to the
                    // filtered table.
                    if (tarKey.getRelationList(key) == null) {
                        continue;
                    }
                    if (tarKey instanceof DateColumnKey) {
                        DateKey dateKey = new DateKey();
                        if (val instanceof JSONObject) {
                            try {
                                dateKey.parseJSON((JSONObject) val);
                            } catch (Exception e1) {
                            }
                        } else {
                            dateKey = ((DateColumnKey) tarKey).getDateValueFromString((String) val);
                        }
                        Set<DateKey> set = new HashSet<DateKey>();
                        set.add(dateKey);
                        DateKeyTargetFilterValue fv = new DateKeyTargetFilterValue(((DateColumnKey) tarKey).getGroupDate(), set);
                        GroupValueIndex gvi = fv.createFilterIndex(tarKey, key.createKey());
                        if (base == null) {
                        	base = gvi;
                        } else {
                        	base = base.AND(gvi);
                        }
                    } else if (tarKey instanceof NumberColumnKey) {
                        // Same number handling as above: one-value group for ungrouped columns,
                        // named group otherwise, and skip on unparsable or null values.
                        NumberGroup group = ((NumberColumnKey) tarKey).getGroup();
                        NumberGroup.GroupInfo groupInfo = null;
                        if (group == null && val != null) {
                            Number number = null;
                            if (val instanceof Number) {
                                number = (Number) val;
                            } else {
                                try {
                                    number = new Double(Double.parseDouble(val.toString()));
                                } catch (Exception e) {
                                    FRContext.getLogger().error(e.getMessage(), e);
                                    continue;
                                }
                            }
                            groupInfo = NumberGroup.GroupInfo.createOneValueGroup(number);
                        } else if(val!=null){
                            groupInfo = ((NumberColumnKey) tarKey).getGroupInfo(val.toString());
                        }
                        if (groupInfo == null) {
                            continue;
                        }
                        BITableKey fromTable = key.createKey();
                        Map<String, GroupValueIndex> groupedMap = CubeQueryEngine.getInstance().getTableIndex(fromTable).createGroupedMap(tarKey.getRelationList(fromTable),
                                tarKey.getColumnIndex(), group == null ? new NumberGroup.GroupInfo[]{groupInfo} : group.getGroups(), 0);
                        GroupValueIndex gvi = groupedMap.get(groupInfo.getName());
                        if (base == null) {
                        	base = gvi;
                        } else {
                        	base = base.AND(gvi);
                        }
                    } else if (tarKey instanceof StringColumnKey) {
                        // String values become an IN filter over the set the column builds from
                        // the selected text.
                        Set<String> filterValue = ((StringColumnKey) tarKey).createFilterValueSet((String) val);
                        GroupValueIndex gvi = (new StringINFilterValue(filterValue)).createFilterIndex(tarKey, key.createKey());
                        if (base == null) {
                        	base = gvi;
                        } else {
                        	base = base.AND(gvi);
                        }
                    }
                }
            }
        }
        // The chain continues through createFilterIndex, not this method, so the next bound widget
        // is filtered with its target-based rules.
        BITargetBind targetBind = targetWidget.getTargetBind();
        if (targetBind != null) {
            GroupValueIndex gvi = targetBind.createFilterIndex(key, sessionID);
            if (base == null) {
            	base = gvi;
            } else {
            	base = base.AND(gvi);
            }
        }
        // Each AND has only narrowed the shown rows of the starting table.
        return base;
    }
}
