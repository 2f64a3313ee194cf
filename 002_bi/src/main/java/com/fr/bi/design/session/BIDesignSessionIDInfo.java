/*
 * Holds one user's BI analysis session: the user id, the open analysis report, paging state and
 * clicked values per widget, control filters, and data mining and prediction results. Most of the
 * work is row filtering. createFilterGvi starts from a table's shown rows, ANDs in the user's row
 * rights taken from the login user info table, then ANDs every control filter. The four-argument
 * form also ANDs the target's own filter and a linked widget's filter, then wraps the result in a
 * ColumnkeyGVIGetter. release drops the report, mining and prediction state, so their getters
 * return null afterwards, while the user id stays.
 */
package com.fr.bi.design.session;

import com.fr.base.FRContext;
import com.fr.data.TableDataSource;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.cube.engine.index.ColumnkeyGVIGetter;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.PageProvider;
import com.fr.bi.cube.engine.store.filter.FilterDimensionForDrill;
import com.fr.bi.mining.general.MiningStream;
import com.fr.bi.report.BIAnalyReport;
import com.fr.bi.report.data.target.BIDimensionTarget;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.fs.control.UserControl;
import com.fr.script.CalculatorMap;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.core.SessionIDInfor;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * BI分析的会话：当前用户、打开的模板、组件的页数和点选的值，以及按用户权限和控件过滤数据
 */
public class BIDesignSessionIDInfo extends SessionIDInfor {
    private static final long serialVersionUID = -3412278307431716208L;

    /**
     * -1 means no user; createUserRightIndex applies no row limit for a negative id.
     */
    private long userId = -1;

    private BIAnalyReport report;

    /**
     * 控件名到控件上的过滤条件
     */
    private Map<String, List<TargetFilter>> filterMap = new HashMap<String, List<TargetFilter>>();

    /**
     * Widget name to its paging state; a later setWidgetTotalPages call for the same name replaces
     * the earlier value.
     */
    private Map<String, PageProvider> widgetPages = new HashMap<String, PageProvider>();

    /**
     * Widget name to the value clicked on it; setBindWidgetValue removes the entry instead of
     * storing null.
     */
    private Map<String, FilterDimensionForDrill> bindWidgetValues = new HashMap<String, FilterDimensionForDrill>();

    /**
     * 只用于计算，没有用户和模板
     */
    /**
     * 数据挖掘预览的结果，没有预览时为null
     */
    private transient MiningStream miningStream;

    /**
     * Non-null once a summary target is chosen for prediction; isPredictionTarget only tests it
     * for null.
     */
    private BISumaryTarget predictionTarget;

    /**
     * 预测出的行：每行一个维度名到值、一个指标名到值的HashMap，没有预测时为null
     */
    private LinkedList stringMaps;

    /**
     * Indicator-name-to-value maps for the predicted rows, matched to stringMaps by position.
     */
    private LinkedList numberMaps;

    public BIDesignSessionIDInfo() {
    }

    /**
     * The raw request parameters are kept as a CalculatorMap in the inherited parameterMap4Execute
     * field.
     */
    public BIDesignSessionIDInfo(String remoteAddress, Map parameterMap, long userId, BIAnalyReport report) {
        this.remoteAddress = remoteAddress;
        this.parameterMap4Execute = CalculatorMap.create(parameterMap);
        this.userId = userId;
        this.report = report;
    }

    public long getUserId() {
        return userId;
    }

    public BIAnalyReport getBIReport() {
        return report;
    }

    /**
     * The given map itself is stored, not a copy, so the filterMap.clear() in release also empties
     * the caller's map.
     */
    public void setFilterMap(Map<String, List<TargetFilter>> filterMap) {
        this.filterMap = filterMap;
    }

    public void setWidgetTotalPages(String widgetName, PageProvider pageProvider) {
        widgetPages.put(widgetName, pageProvider);
    }

    /**
     * @return 组件的分页情况，没有时为null
     */
    public PageProvider getWidgetTotalPages(String widgetName) {
        return widgetPages.get(widgetName);
    }

    /**
     * @param widgetName 组件名
     * @param value      组件上点选的值，null时清掉
     */
    public void setBindWidgetValue(String widgetName, FilterDimensionForDrill value) {
        // A null value clears the selection, so getBindWidgetValue returns null for this widget
        // again.
        if (value == null) {
            bindWidgetValues.remove(widgetName);
        } else {
            bindWidgetValues.put(widgetName, value);
        }
    }

    public FilterDimensionForDrill getBindWidgetValue(String widgetName) {
        return bindWidgetValues.get(widgetName);
    }

    /**
     * @param target 目标表
     * @return 当前用户可以看到并满足控件条件的行
     */
    public GroupValueIndex createFilterGvi(BITableKey target) {
        // Narrows the rows by repeated AND: first the user rights, then each control's filters in
        // map order. A null user index means no limit and is skipped. With no filters the result
        // is every shown row. Example: shown rows {0..9}, user rows {2,3,5} and one control filter
        // {3,5,7} give {3,5}.
        TableIndex table = CubeQueryEngine.getInstance().getTableIndex(target);
        GroupValueIndex gvi = table.getAllShowIndex();
        GroupValueIndex userRows = createUserRightIndex(target, table.getRowCount());
        if (userRows != null) {
            gvi = gvi.AND(userRows);
        }
        for (List<TargetFilter> filters : filterMap.values()) {
            for (TargetFilter filter : filters) {
                // A null entry in a filter list, or a filter that builds no index, adds no
                // condition.
                GroupValueIndex filterIndex = filter == null ? null : filter.createFilterIndex(target);
                if (filterIndex != null) {
                    gvi = gvi.AND(filterIndex);
                }
            }
        }
        return gvi;
    }

    /**
     * @param keys   各维度
     * @param target 目标表
     * @return 当前用户可以看到并满足控件条件的行
     */
    public GroupValueIndex createFilterGvi(ColumnKey[] keys, BITableKey target) {
        return createFilterGvi(target);
    }

    /**
     * @param keys        各维度
     * @param target      目标表
     * @param dimTarget   指标，有过滤条件时也按它过滤
     * @param bind        联动的组件，null时不联动
     * @return 可以使用的行
     */
    public ColumnkeyGVIGetter createFilterGvi(ColumnKey[] keys, BITableKey target, BIDimensionTarget dimTarget, BITargetBind bind) {
        // Starts from the session's user-rights and control filtering for the table.
        GroupValueIndex gvi = createFilterGvi(keys, target);
        // The target's own filter applies only when a dimension target is given and that target
        // has a filter.
        TargetFilter targetFilter = dimTarget == null ? null : dimTarget.getTargetFilter();
        GroupValueIndex filterIndex = targetFilter == null ? null : targetFilter.createFilterIndex(target);
        if (filterIndex != null) {
            gvi = gvi.AND(filterIndex);
        }
        // The linked widget builds its index from this session's id; a null index adds no limit.
        if (bind != null) {
            GroupValueIndex bindIndex = bind.createFilterIndex(target, getSessionID());
            if (bindIndex != null) {
                gvi = gvi.AND(bindIndex);
            }
        }
        return new ColumnkeyGVIGetter(gvi);
    }

    /**
     * 设置了登录用户信息表时，只能看到通过关联与用户名对应的行；管理员和不相关的表不限制
     *
     * @return 不限制时为null
     */
    private GroupValueIndex createUserRightIndex(BITableKey target, long rowCount) {
        // Returns null, meaning no restriction, when no login user info table is configured, when
        // there is no user id (negative), or for the super manager.
        BILoginUserInfo userInfo = BIConnectionManager.getInstance().analysisUseGetLoginUserInfo();
        if (userInfo == null || userId < 0 || userId == UserControl.getInstance().getSuperManagerID()) {
            return null;
        }
        try {
            String userName = UserControl.getInstance().getUser(userId).getUsername();
            // The login user info table itself is narrowed to the rows of this user name; if the
            // user has no rows, an all-empty index of rowCount rows means the user sees nothing.
            if (target.equals(userInfo.getTableKey())) {
                GroupValueIndex rows = userInfo.getUserRows(userName);
                return rows == null ? LargeGroupValueIndex.createAllEmptyIndex(rowCount) : rows;
            }
            // Any other table is restricted only when the user name column reaches it through
            // relations; with no relation path, the table is not limited.
            ColumnKey userKey = userInfo.createUserNameColumnKey();
            if (userKey.getRelationList(target).length == 0) {
                return null;
            }
            CubeCollectionGetter map = CubeQueryEngine.getInstance().loadGroup2(userKey, target);
            // Looks up the group for the user name and takes element 0 as its row index; a missing
            // map or group again gives an empty index.
            GroupValueIndex rows = map == null ? null : (GroupValueIndex) map.get(new Object[]{userName})[0];
            return rows == null ? LargeGroupValueIndex.createAllEmptyIndex(rowCount) : rows;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return LargeGroupValueIndex.createAllEmptyIndex(rowCount);
        }
    }

    /**
     * BI分析不用报表的数据集
     */
    @Override
    public TableDataSource getTableDataSource() {
        return null;
    }

    public boolean isMiningPreviewed() {
        return miningStream != null;
    }

    public MiningStream getMiningStream() {
        return miningStream;
    }

    public void setMiningStream(MiningStream miningStream) {
        this.miningStream = miningStream;
    }

    public void setPredictionTarget(BISumaryTarget predictionTarget) {
        this.predictionTarget = predictionTarget;
    }

    public BISumaryTarget getPredictionTarget() {
        return predictionTarget;
    }

    public boolean isPredictionTarget() {
        return predictionTarget != null;
    }

    /**
     * @param stringMaps 预测出的各行的维度值
     * @param numberMaps 预测出的各行的指标值，与stringMaps一一对应
     */
    public void setPredictedRows(LinkedList stringMaps, LinkedList numberMaps) {
        this.stringMaps = stringMaps;
        this.numberMaps = numberMaps;
    }

    public boolean isTargetPredicted() {
        // Both lists must be set; calling setPredictedRows with either argument null makes this
        // false.
        return stringMaps != null && numberMaps != null;
    }

    public LinkedList getStringMaps() {
        return stringMaps;
    }

    public LinkedList getNumberMaps() {
        return numberMaps;
    }

    @Override
    public String getWebTitle() {
        return "BI";
    }

    @Override
    public void release() {
        // Clears the maps and drops the references; userId and the parameter map are kept.
        widgetPages.clear();
        bindWidgetValues.clear();
        filterMap.clear();
        report = null;
        miningStream = null;
        predictionTarget = null;
        stringMaps = null;
        numberMaps = null;
    }

    @Override
    public String getDuarationPrefix() {
        return "";
    }

    /**
     * 只有会话参数，没有其它变量
     */
    @Override
    protected Object resolveVariable(Object var, CalculatorProvider calculator) {
        // A null variable resolves to null; any other variable is looked up as a parameter by its
        // string form.
        return var == null ? null : getParameterValue(var.toString());
    }

    /**
     * BI分析不导出模板图片
     */
    @Override
    public File exportTemplateAsImage(HttpServletRequest req) {
        return null;
    }
}
