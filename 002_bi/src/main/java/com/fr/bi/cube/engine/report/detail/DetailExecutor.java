/*
 * Computes one page of a detail table for a design session. createCellElement checks the session
 * and looks up the shown targets by region name. readRows then walks every base-table row that the
 * session's filter lets through and fills a name-to-value map for each row: plain columns are read
 * through the relation chain to their own table, and calculated columns are filled afterwards once
 * their inputs exist. sortRows orders the maps by the sort targets, and the chosen page becomes a
 * column-major grid of styled cells headed by the region names.
 */
package com.fr.bi.cube.engine.report.detail;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.SingleRowTraversalAction;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.index.build.GeneratingIndexManager;
import com.fr.bi.cube.engine.index.build.TableIndexProvider;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.cube.engine.report.sumary.CubeExecutor;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.detailtarget.BIDetailTarget;
import com.fr.bi.report.widget.BIDetailWidget;
import com.fr.script.Calculator;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 明细表的计算：主表中当前用户可以看到的行，每行取各列的值(其它表的列沿关联找到对应的行)，排序后分页
 */
public class DetailExecutor {

    /**
     * 每页的行数
     */
    private static final int PAGE_SIZE = 20;

    private BIDetailWidget widget;

    private BITableKey baseTableKey;

    private BIDetailTarget[] targets;

    private String[] regionNames;

    private String[] sortedTargets;

    private String parentWidgetName;

    private int page;

    private String sessionID;

    public DetailExecutor(BIDetailWidget widget, BITableKey baseTableKey, BIDetailTarget[] targets, String[] regionNames,
                          String[] sortedTargets, String parentWidgetName, int page, String sessionID) {
        this.widget = widget;
        this.baseTableKey = baseTableKey;
        this.targets = targets;
        this.regionNames = regionNames;
        this.sortedTargets = sortedTargets;
        this.parentWidgetName = parentWidgetName;
        this.page = page;
        this.sessionID = sessionID;
    }

    /**
     * @param relations 从某列所在的表连到主表的关联
     * @return 关联的链，没有关联时为null
     */
    public static DirectTableConnection creatDirectTableConnection(BITableRelation[] relations) {
        if (relations == null || relations.length == 0) {
            return null;
        }
        TableIndexProvider loader = GeneratingIndexManager.getInstance();
        return IndexUtils.buildConnectionChain(loader, Arrays.asList(relations));
    }

    /**
     * @return 按[列][行]放置的单元格，第一行为列名
     */
    public CBCell[][] createCellElement() throws NoneAccessablePrivilegeException {
        // Only design sessions may proceed; any other session, including a null result, fails with
        // the privilege exception.
        SessionIDInfor sessionInfo = SessionDealWith.getSessionIDInfor(sessionID);
        if (!(sessionInfo instanceof BIDesignSessionIDInfo)) {
            throw new NoneAccessablePrivilegeException();
        }
        // One view per region name, in region order; if findByName gives null, that column's data
        // cells get null values.
        BIDetailTarget[] views = new BIDetailTarget[regionNames.length];
        for (int i = 0; i < views.length; i++) {
            views[i] = IndexUtils.findByName(regionNames[i], targets);
        }
        List<Map<String, Object>> rows = readRows((BIDesignSessionIDInfo) sessionInfo);
        sortRows(rows);
        int from = 0;
        int to = rows.size();
        // Page numbers start at 1, and page 0 or less shows all rows. Example: with 45 rows, page
        // 3 gives rows 40 to 44, and page 4 gives from = to = 45, leaving only the header row.
        if (page > 0) {
            from = Math.min((page - 1) * PAGE_SIZE, rows.size());
            to = Math.min(page * PAGE_SIZE, rows.size());
        }
        // Each column gets one extra row at the top for the header holding the region name.
        CBCell[][] cells = new CBCell[views.length][to - from + 1];
        for (int column = 0; column < views.length; column++) {
            cells[column][0] = createCell(regionNames[column], column, 0);
            for (int row = from; row < to; row++) {
                // Values come from the row map through the view's own display conversion.
                Object value = views[column] == null ? null : views[column].createShowValue(rows.get(row));
                cells[column][row - from + 1] = createCell(value, column, row - from + 1);
            }
        }
        return cells;
    }

    private CBCell createCell(Object value, int column, int row) {
        CBCell cell = new CBCell(value);
        cell.setColumn(column);
        cell.setRow(row);
        // Mobile widgets get no cell style, but every cell still gets the shared cell attributes.
        if (!widget.isMobile()) {
            // The style depends on whether the value is numeric and whether the row is odd, which
            // gives alternating row styles; header row 0 counts as even.
            cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(value instanceof Number, row % 2 == 1));
        }
        cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
        return cell;
    }

    /**
     * 主表的每一行算出各列的值，计算列在它用到的列算出后再算
     */
    private List<Map<String, Object>> readRows(BIDesignSessionIDInfo info) {
        // Rows of the base table visible to this session, collected in traversal order.
        GroupValueIndex gvi = info.createFilterGvi(baseTableKey);
        final List<Integer> baseRows = new ArrayList<Integer>();
        gvi.Traversal(new SingleRowTraversalAction() {
            @Override
            public void actionPerformed(int row) {
                baseRows.add(row);
            }
        });
        final int count = targets.length;
        ColumnKey[] keys = new ColumnKey[count];
        ConnectionRowGetter[] getters = new ConnectionRowGetter[count];
        for (int i = 0; i < count; i++) {
            // Only non-calculated targets get a column key and a row getter; calculated ones keep
            // a null key and are handled after the plain values of each row.
            if (!targets[i].isCalculateTarget()) {
                keys[i] = targets[i].createSumaryKey();
                // Each getter is built once per target, not once per row.
                getters[i] = new ConnectionRowGetter(creatDirectTableConnection(keys[i].getRelationList(baseTableKey)));
            }
        }
        Calculator calculator = Calculator.createCalculator();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(baseRows.size());
        for (Integer baseRow : baseRows) {
            Map<String, Object> values = new HashMap<String, Object>();
            List<BIDetailTarget> waiting = new ArrayList<BIDetailTarget>();
            for (int i = 0; i < count; i++) {
                if (keys[i] == null) {
                    waiting.add(targets[i]);
                } else {
                    // Maps the base row to the matching row of the column's own table before the
                    // value is read.
                    int row = getters[i].getConnectedRow(baseRow);
                    values.put(targets[i].getName(), targets[i].createDetailValue(keys[i], row, values, calculator));
                }
            }
            // Runs at most count + 1 passes. Each pass computes every waiting target whose inputs
            // are ready, and the last pass (pass == count) computes whatever remains regardless,
            // so every target ends up with a value.
            for (int pass = 0; !waiting.isEmpty() && pass <= count; pass++) {
                // Walks backward so that removing index i does not skip an element. Targets later
                // in the list are tried first: if waiting is [A, B] and A needs B, B is computed
                // and then A in the same pass.
                for (int i = waiting.size() - 1; i >= 0; i--) {
                    BIDetailTarget target = waiting.get(i);
                    if (target.isReady4Calculate(values) || pass == count) {
                        values.put(target.getName(), target.createDetailValue(null, baseRow, values, calculator));
                        waiting.remove(i);
                    }
                }
            }
            rows.add(values);
        }
        return rows;
    }

    /**
     * 依次按各排序列排序，没有值的行在后
     */
    private void sortRows(List<Map<String, Object>> rows) {
        // With no sort targets, rows stay in base-table order.
        if (sortedTargets == null || sortedTargets.length == 0) {
            return;
        }
        final List<String> names = new ArrayList<String>();
        final List<Comparator> comparators = new ArrayList<Comparator>();
        for (String name : sortedTargets) {
            BIDetailTarget target = IndexUtils.findByName(name, targets);
            // Sort names whose target is not found or yields no comparator are dropped, so the
            // later names still apply.
            Comparator comparator = target == null ? null : target.createCompactor();
            if (comparator != null) {
                names.add(name);
                comparators.add(comparator);
            }
        }
        // Collections.sort is stable, so rows that are equal on every name keep base-table order.
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                for (int i = 0; i < names.size(); i++) {
                    Object v1 = o1.get(names.get(i));
                    Object v2 = o2.get(names.get(i));
                    // A null value sorts after any non-null one without calling the comparator,
                    // and two nulls tie so that the next sort name decides.
                    int c = v1 == null || v2 == null ? (v1 == v2 ? 0 : (v1 == null ? 1 : -1)) : comparators.get(i).compare(v1, v2);
                    if (c != 0) {
                        return c;
                    }
                }
                return 0;
            }
        });
    }
}
