/*
 * Turns a table widget's cube query into a grid of cells: the column dimensions run across the
 * grid as nested header rows, and each shown summary target becomes a row of values beneath them.
 * getCubeNode asks the query engine for a node tree, filters and sorts it by dimension and target
 * settings, optionally adds totals and, for widgets that pre-calculate everything, cuts out one
 * page of 20 top-level children. createCellElement sizes the grid from that tree, writes the
 * dimension and target names into the first column, and hands the rest to one of the two recursive
 * dealWithNode methods. The grid is indexed as e[column][row], and every cell is stored at its own
 * column and row, so the recursion only has to track the next free column.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.report.CBBoxElement;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.cube.engine.result.CrossExpander;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.result.NodeExpander;
import com.fr.bi.cube.engine.store.StaticPageProvider;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.BITargetAndDimension;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.data.target.style.TargetStyle;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.bi.report.widget.TableWidget;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.SessionDealWith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Executor for one table widget request: the base class holds the widget, page, targets, binding
 * and session, and this class adds the column dimensions and the expand state of the horizontal
 * header.
 */
public class HorGroupExecutor extends BIBaseExecutor<Node> {

    /**
     * Dimensions shown as header rows, outermost first; its length is both the number of header
     * rows and the index of the first value row.
     */
    private BIDimension[] colDimension;

    /**
     * The constructor replaces this default instance with its own argument, so the field holds
     * whatever the caller passed in.
     */
    private CrossExpander expander = new CrossExpander();

    /**
     * Widget name passed to the query engine and used when the widget's page count is recorded in
     * the session info.
     */
    private String widgetName;

    public HorGroupExecutor(TableWidget widget, int page, BIDimension[] colDimension, BIDimension[] allDimensions,
                            BISumaryTarget[] usedSumTarget,
                            BISumaryTarget[] allSumTarget, BITargetBind bind, String sessionID, CrossExpander expander) {
        super(widget, allDimensions, usedSumTarget, allSumTarget, page, bind, sessionID);
        this.colDimension = colDimension;
        this.expander = expander;
        widgetName = widget.getWidgetName();
    }

    @Override
    public Node getCubeNode() {
        // Without design-session info no query is run and null is returned, which
        // createCellElement turns into an empty grid.
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (info == null) {
            return null;
        }
        // Only the shown targets get summary keys here; targets needed only for sorting or
        // filtering are computed but never totalled.
        int filterTargetNum = usedSumTarget.length;
        long now = System.currentTimeMillis();
        // needPreCalculateAll decides both which page the engine builds and whether this method
        // later slices out a page itself.
        boolean isMobnile = widget.needPreCalculateAll();
        // -1 asks the engine for every page at once, because the pre-calculating widget cuts its
        // own page at the end of this method.
        int p = isMobnile ? -1 : page;
        // Extra targets needed only for sorting or filtering come from createTarget4Calculate;
        // with totals switched on the whole header is expanded, otherwise only branches open in
        // the X expander are requested.
        Node cubeNode = CubeQueryEngine.getInstance().buildPredictedNode(widgetName, createTarget4Calculate(), colDimension,
                allDimensions, allSumTarget, p,
                bind, sessionID, widget.needSumary() ? NodeExpander.ALL_EXPANDER : expander.getXExpander());
        // Keys for all targets, not just the shown ones, so dimension sorts and target filters can
        // refer to any target by name; if two targets share a name the later one's key wins.
        Map<String, TargetGettingKey> usedTargetKeyMap = new HashMap<String, TargetGettingKey>();
        for (int i = 0, len = allSumTarget.length; i < len; i++) {

            BISumaryTarget target = allSumTarget[i];
            usedTargetKeyMap.put(target.getName(), new TargetGettingKey(target.createSumaryKey(), target.getName()));
        }
        TargetGettingKey[] sumKeys = new TargetGettingKey[filterTargetNum];
        for (int i = 0; i < filterTargetNum; i++) {
            sumKeys[i] = new TargetGettingKey(usedSumTarget[i].createSumaryKey(), usedSumTarget[i].getName());
        }
        // Each stage returns a new node and may return null; a null is replaced by an empty root
        // with no data so the next stage has a node to work on.
        Node n = cubeNode.createResultFilterNode(colDimension, usedTargetKeyMap);
        if (n == null) {
            n = new Node(null, null);
        }
        n = n.createSortedNode(colDimension, usedTargetKeyMap);
        if (n == null) {
            n = new Node(null, null);
        }
        // Target filters run after the dimension filter and first sort, using the widget's filter
        // map keyed by target name.
        n = n.createResultFilterNode(widget.getTargetFilterMap(), usedTargetKeyMap);
        if (n == null) {
            n = new Node(null, null);
        }
        // The last sort uses the widget's target sort when one is switched on, otherwise the
        // dimension order again.
        if (widget.useTargetSort()) {
            n = n.createSortedNode(widget.getTargetSort(), usedTargetKeyMap);
        } else {
            n = n.createSortedNode(colDimension, usedTargetKeyMap);
        }
        if (n == null) {
            n = new Node(null, null);
        }
        /**
         * 添加汇总开关
         */
        if (widget.needSumary()) {
            // Totals are added after all filters and sorts, using only the keys of the shown
            // targets.
            n = n.sumary(sumKeys);
        }
        if (isMobnile) {
            // Pages hold 20 top-level children, rounded up: 41 children give 40 / 20 + 1 = 3
            // pages, 20 give 1, and an empty tree still reports 1 because -1 / 20 truncates to 0.
            info.setWidgetTotalPages(widgetName, new StaticPageProvider((n.getChildLength() - 1) / 20 + 1));
            // The page is cut only after the page count is stored, so the count reflects the whole
            // tree.
            n = n.createPageNode(page);
        }
        // Elapsed time since before the query is printed to standard output.
        System.out.println(DateUtils.timeCostFrom(now) + ": cal time");
        return n;
    }

    @Override
    public CBCell[][] createCellElement() throws NoneAccessablePrivilegeException {
        // A null tree means no session info and gives an empty 0 by 0 grid.
        Node n = getCubeNode();
        if (n == null) {

            return new CBCell[0][0];
        }
        // Both counts are numbers of grid rows: the dimension count is the number of header rows,
        // and the target count is the number of value rows below them.
        int rowLen = colDimension.length;
        int colLen = usedSumTarget.length;
        // Same keys as getCubeNode builds, one per shown target in display order; key i feeds
        // value row rowLen + i.
        TargetGettingKey[] sumKeys = new TargetGettingKey[colLen];
        for (int i = 0; i < colLen; i++) {
            sumKeys[i] = new TargetGettingKey(usedSumTarget[i].createSumaryKey(), usedSumTarget[i].getName());
        }
        CBCell[][] e;
        // The first index is the column: one per leaf or total column of the tree plus the label
        // column. The second is header rows plus value rows. Unpaged tables measure the whole
        // tree, paged ones only the branches open in the X expander; e.g. 2 dimensions, 3 targets
        // and a tree 6 columns wide give a 7 by 5 grid.
        if (page < 1) {
            e = new CBCell[n.getTotalLengthWithSumary() + 1][rowLen + colLen];
        } else {
            e = new CBCell[n.getTotalLengthWithSumary(expander.getXExpander()) + 1][rowLen + colLen];
        }
        // When a target sort is active, or IndexUtils reports the dimension sorts as consistent,
        // the dimension headers show sort type 3 instead of each dimension's own sort type.
        boolean isSort = widget.useTargetSort() || IndexUtils.isSortConsistent(colDimension);
        // Column 0 holds one label per dimension, one row each, in rows 0 to rowLen - 1, with odd
        // rows getting the alternate style.
        for (int i = 0; i < rowLen; i++) {
            CBCell cell = new CBCell(this.colDimension[i].getName());
            cell.setColumn(0);
            cell.setRow(i);
            cell.setRowSpan(1);
            cell.setColumnSpan(1);
            if (!widget.isMobile()) {
                cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number, i % 2 == 1));
            }
            List<CBCell> cList = new ArrayList<CBCell>();
            cList.add(cell);
            CBBoxElement box = new CBBoxElement(cList);
            box.setName(colDimension[i].getName());
            box.setType(7);
            if (isSort) {
                box.setSortType(3);
            } else {
                box.setSortType(colDimension[i].getSortType());
            }
            cell.setBoxElement(box);
            // Stored by the cell's own column and row, as every write to the grid is.
            e[cell.getColumn()][cell.getRow()] = cell;

        }
        // Target labels continue column 0 below the dimension labels, in rows rowLen to rowLen +
        // colLen - 1, the same rows where dealWithNode puts each target's values.
        for (int i = 0; i < colLen; i++) {
            CBCell cell = new CBCell(usedSumTarget[i].getName());
            cell.setColumn(0);
            cell.setRow(rowLen + i);
            cell.setRowSpan(1);
            cell.setColumnSpan(1);
            if (!widget.isMobile()) {
                cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number, cell.getRow() % 2 == 1));
            }
            List<CBCell> cList = new ArrayList<CBCell>();
            cList.add(cell);
            CBBoxElement box = new CBBoxElement(cList);
            BITargetAndDimension target = usedSumTarget[i];
            box.setName(target.getName());
            box.setType(9);
            box.setSortTargetName(target.getName());
            box.setSortTargetValue("[]");
            // Only the target the widget is sorted by carries the widget's sort type, and the rest
            // get 3; the sort object is cast to Integer, so it must hold one whenever it names a
            // shown target.
            if (widget.getTargetSort() != null && ComparatorUtils.equals(widget.getTargetSort().getName(), this.usedSumTarget[i].getName())) {
                box.setSortType((Integer) widget.getTargetSort().getObject());
            } else {
                box.setSortType(3);
            }
            cell.setBoxElement(box);
            e[cell.getColumn()][cell.getRow()] = cell;
        }
        // Both walks start at row 0 and column 1, just after the label column, with the style
        // level set to the deepest dimension index.
        if (page < 1) {
            dealWithNode(n, e, 0, 1, colDimension, usedSumTarget, sumKeys, colDimension.length - 1, widget.isMobile());
        } else {
            // The paged walk follows the X expander with per-target total columns, sort marking
            // and the dimension argument switched off; both position lists start empty and grow by
            // one child index per level.
            dealWithNode(n, expander.getXExpander(), e, 0, 1, colDimension, usedSumTarget, sumKeys, new ArrayList<Integer>(), colDimension.length - 1, false, new IntList(), false, null, widget);
        }
        return e;
    }

    /**
     * Builds the list of targets the engine must compute. Every shown target comes first, in
     * order. Then come the target named by the widget's target sort and each target named in the
     * target-filter map, each looked up in allSumTarget only when no shown target has that name.
     * Names that match no target are skipped.
     */
    private BISumaryTarget[] createTarget4Calculate() {
        ArrayList<BISumaryTarget> targets = new ArrayList<BISumaryTarget>();
        for (int i = 0; i < usedSumTarget.length; i++) {
            targets.add(usedSumTarget[i]);
        }
        if (widget.getTargetSort() != null) {
            String sortName = widget.getTargetSort().getName();
            // The loop keeps scanning after a match; the flag only records whether any shown
            // target has the name.
            boolean usePredefined = false;
            for (int i = 0; i < usedSumTarget.length; i++) {
                if (ComparatorUtils.equals(usedSumTarget[i].getName(), sortName)) {
                    usePredefined = true;
                }
            }
            if (!usePredefined) {
                for (int i = 0; i < allSumTarget.length; i++) {
                    if (ComparatorUtils.equals(allSumTarget[i].getName(), sortName)) {
                        targets.add(allSumTarget[i]);
                    }
                }
            }
        }
        // The filter map is read through a raw iterator and each key is cast, so its keys must be
        // Strings.
        Iterator iter = widget.getTargetFilterMap().keySet().iterator();
        while (iter.hasNext()) {
            String filterName = (String) iter.next();
            boolean usePredefined = false;
            for (int i = 0; i < usedSumTarget.length; i++) {
                if (ComparatorUtils.equals(usedSumTarget[i].getName(), filterName)) {
                    usePredefined = true;
                }
            }
            if (!usePredefined) {
                for (int i = 0; i < allSumTarget.length; i++) {
                    if (ComparatorUtils.equals(allSumTarget[i].getName(), filterName)) {
                        targets.add(allSumTarget[i]);
                    }
                }
            }
        }

        return targets.toArray(new BISumaryTarget[targets.size()]);
    }

    /**
     * Recursively writes, for node's children, a header cell in this row and their subtrees below
     * it, and, at the bottom, the target values. row is the depth of node's children, and column
     * is the first grid column this subtree owns. expander mirrors node, and a null expander shows
     * node collapsed as one column of its own totals. positionx and position_x carry the
     * child-index path from the root. sumary widens each branch by one column per target. Sort
     * markings apply only at row 0, where dimension must be non-null if isSort is true.
     */
    static void dealWithNode(Node node, NodeExpander expander, CBCell[][] e, int row, int column, BIDimension[] colDimension, BISumaryTarget[] usedSumTarget, TargetGettingKey[] sumKeys, ArrayList<Integer> positionx,
                             int styleLevel, boolean sumary, IntList position_x, boolean isSort, BIDimension dimension, TableWidget bind) {
        int layers = colDimension.length;
        int childLength = 0;
        int currentIndex = column;
        int expandingTotalLength = 1;
        // tag marks the top header row; only there do target and total labels get sort details.
        boolean tag = false;
        if (row == 0) {
            tag = true;
        }

        // A node without children is either a leaf at full depth, which gets its values, or an
        // empty node higher up, for which no value cells are written.
        if (node.getChildLength() == childLength) {
            if (row - layers == 0) {
                // One value per shown target is stacked under the headers, in rows layers to
                // layers + targets - 1 of this subtree's column; a missing value shows as "--".
                int targetAmount = sumKeys.length;
                for (int i = 0; i < targetAmount; i++) {
                    Number sumaryValue = node.getSumaryValue(sumKeys[i]);
                    CBCell cell = new CBCell(sumaryValue == null ? "--" : sumaryValue);
                    cell.setRow(layers + i);
                    cell.setColumn(currentIndex);
                    cell.setRowSpan(1);
                    cell.setColumnSpan(1);
                    if (!bind.isMobile()) {
                        cell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(sumaryValue, cell.getRow() % 2 == 1));
                    }
                    cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                    List<CBCell> cList = new ArrayList<CBCell>();
                    cList.add(cell);
                    CBBoxElement box = new CBBoxElement(cList);
                    JSONArray value = new JSONArray();
                    // Builds the branch's filter path from this leaf upward: the leaf's data pairs
                    // with the last dimension and its parent's data with the one before, down to
                    // dimension 0. The root above that is not visited because dIndex reaches -1.
                    // Entries run deepest first, and an entry whose conversion throws is left out.
                    int dIndex = layers - 1;
                    for (Node t = node; dIndex != -1 && t != null; t = t.getParent(),
                            dIndex--) {
                        try {
                            value.put(
                                    new JSONObject().put(
                                            colDimension[dIndex].getName(),
                                            colDimension[dIndex].toFilterObject(t.getData())));
                        } catch (Exception e1) {

                        }
                    }
                    box.setDimensionJSON(value.toString());
                    BISumaryTarget target = usedSumTarget[i];
                    box.setName(target.getName());
                    // The target's own style, when it has one, is applied after the default number
                    // style.
                    TargetStyle style = target.getStyle();
                    if (style != null) {
                        style.changeCellStyle(cell);
                    }
                    box.setType(3);
                    cell.setBoxElement(box);
                    e[cell.getColumn()][cell.getRow()] = cell;
                }
            }
            // With per-target total columns, target-name cells are written into row layers from
            // this column on, one column per target; when there are no targets, a single empty
            // cell is written there instead.
            if (sumary) {
                if (usedSumTarget.length == 0) {
                    CBCell cell = new CBCell("");
                    cell.setRow(layers);
                    cell.setColumn(currentIndex);
                    cell.setRowSpan(1);
                    cell.setColumnSpan(1);
                    if (!bind.isMobile()) {
                        cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number, layers % 2 == 1));
                    }
                    List<CBCell> cList = new ArrayList<CBCell>();
                    cList.add(cell);
                    CBBoxElement box = new CBBoxElement(cList);
                    box.setName("");
                    box.setType(1);
                    cell.setBoxElement(box);
                    e[cell.getColumn()][cell.getRow()] = cell;
                } else {
                    for (int i = 0; i < usedSumTarget.length; i++) {
                        CBCell cell = new CBCell(usedSumTarget[i].getName());
                        cell.setRow(layers);
                        cell.setColumn(currentIndex + i);
                        cell.setRowSpan(1);
                        cell.setColumnSpan(1);
                        if (!bind.isMobile()) {
                            cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number, layers % 2 == 1));
                        }
                        List<CBCell> cList = new ArrayList<CBCell>();
                        cList.add(cell);
                        CBBoxElement box = new CBBoxElement(cList);
                        box.setName(usedSumTarget[i].getName());
                        box.setType(1);
                        cell.setBoxElement(box);
                        e[cell.getColumn()][cell.getRow()] = cell;
                    }
                }
            }
            return;
        }

        // The node has children but its branch is collapsed, so the node gets one column with its
        // own totals instead of headers for its children.
        if (expander == null) {
            int targetAmount = sumKeys.length;
            for (int i = 0; i < targetAmount; i++) {
                Number sumaryValue = node.getSumaryValue(sumKeys[i]);
                CBCell cell = new CBCell(sumaryValue == null ? "--" : sumaryValue);
                cell.setRow(layers + i);
                cell.setColumn(currentIndex);
                cell.setRowSpan(1);
                cell.setColumnSpan(1);
                if (!bind.isMobile()) {
                    cell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(sumaryValue, cell.getRow() % 2 == 1));
                }
                cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                List<CBCell> cList = new ArrayList<CBCell>();
                cList.add(cell);
                CBBoxElement box = new CBBoxElement(cList);
                BISumaryTarget target = usedSumTarget[i];
                TargetStyle style = target.getStyle();
                if (style != null) {
                    style.changeCellStyle(cell);
                }
                box.setName(target.getName());
                box.setType(3);
                // Counts the node's ancestors to find its depth, and minus one gives the dimension
                // its data belongs to. E.g. root, then a, then this node gives 2 ancestors and
                // dIndex 1, pairing the node with dimension 1 and a with dimension 0.
                Node t = node;
                JSONArray value = new JSONArray();
                int dIndex = 0;
                while (t.getParent() != null) {
                    t = t.getParent();
                    dIndex++;
                }
                dIndex--;
                for (Node tmp = node; dIndex != -1 && tmp != null; tmp = tmp.getParent(),
                        dIndex--) {
                    try {
                        value.put(
                                new JSONObject().put(
                                        colDimension[dIndex].getName(),
                                        colDimension[dIndex].toFilterObject(tmp.getData())));
                    } catch (JSONException e1) {

                    }
                }
                box.setDimensionJSON(value.toString());
                cell.setBoxElement(box);
                e[cell.getColumn()][cell.getRow()] = cell;
            }
            // Same target-name row as in the leaf case, but at row 0 the cells also carry sort
            // details. Each cell takes the dimension's own sort type when isSort is set and the
            // dimension's sort target is this target (or "" when there are no targets); otherwise
            // it gets 3.
            if (sumary) {
                if (usedSumTarget.length == 0) {
                    CBCell cell = new CBCell("");
                    cell.setRow(layers);
                    cell.setColumn(currentIndex);
                    cell.setRowSpan(1);
                    cell.setColumnSpan(1);
                    if (!bind.isMobile()) {
                        cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number, layers % 2 == 1));
                    }
                    List<CBCell> cList = new ArrayList<CBCell>();
                    cList.add(cell);
                    CBBoxElement box = new CBBoxElement(cList);
                    box.setName("");
                    if (tag) {
                        box.setType(16);
                        box.setSortTargetName("");
                        box.setSortTargetValue("[]");
                        if (isSort && ComparatorUtils.equals(dimension.getSortTarget(), "")) {
                            box.setSortType(dimension.getSortType());
                        } else {
                            box.setSortType(3);
                        }
                    }
                    cell.setBoxElement(box);
                    e[cell.getColumn()][cell.getRow()] = cell;
                } else {
                    for (int i = 0; i < usedSumTarget.length; i++) {
                        CBCell cell = new CBCell(usedSumTarget[i].getName());
                        cell.setRow(layers);
                        cell.setColumn(currentIndex + i);
                        cell.setRowSpan(1);
                        cell.setColumnSpan(1);
                        if (!bind.isMobile()) {
                            cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number, layers % 2 == 1));
                        }
                        List<CBCell> cList = new ArrayList<CBCell>();
                        cList.add(cell);
                        CBBoxElement box = new CBBoxElement(cList);
                        BISumaryTarget target = usedSumTarget[i];
                        box.setName(target.getName());
                        if (tag) {
                            box.setType(16);
                            box.setSortTargetName(usedSumTarget[i].getName());
                            box.setSortTargetValue("[]");
                            if (isSort && ComparatorUtils.equals(dimension.getSortTarget(), target.getName())) {
                                box.setSortType(dimension.getSortType());
                            } else {
                                box.setSortType(3);
                            }
                        }
                        cell.setBoxElement(box);
                        e[cell.getColumn()][cell.getRow()] = cell;
                    }
                }
            }
            return;
        } else {
            // Expanded branch: each child gets a header cell in this row that spans its whole
            // subtree, the subtree is then drawn from the same column, and the next child starts
            // gap columns later.
            int childNum = node.getChildLength();
            for (int i = 0; i < childNum; i++) {
                Node curNode = node.getChild(i);
                // Each child gets its own copy of the path so siblings do not share it; e.g.
                // parent path [1] gives child 2 the path [1, 2].
                ArrayList<Integer> cpx = (ArrayList<Integer>) positionx.clone();
                cpx.add(i);
                NodeExpander ec = expander.getChildExpander(i);
                // Width of the child's subtree under its own expander, counting total columns when
                // there are targets to total. With per-target totals the width is multiplied by
                // the target count, at least 1, so a subtree 4 wide with 3 targets takes 12
                // columns.
                int gap = usedSumTarget.length == 0 ?
                        curNode.getTotalLength(ec)
                        : curNode.getTotalLengthWithSumary(ec);
                if (sumary) {
                    gap = gap * Math.max(
                            usedSumTarget.length, 1);
                }
                // The child's data is shown through the dimension for this row, so row must stay
                // below layers here.
                BIDimension dim = colDimension[row];
                CBCell cell = new CBCell(dim.toString(curNode.getData()));
                cell.setRow(row);
                cell.setColumn(currentIndex);
                cell.setColumnSpan(gap);
                // A collapsed child has no lower header rows, so its cell reaches down to the last
                // header row: with 3 dimensions at row 1 it spans rows 1 and 2. Expanded children
                // span one row.
                if (ec == null) {
                    cell.setRowSpan(layers - row);
                } else {
                    cell.setRowSpan(expandingTotalLength);
                }
                if (!bind.isMobile()) {
                    cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number, cell.getRow() % 2 == 1));
                }
                cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                List<CBCell> cList = new ArrayList<CBCell>();
                cList.add(cell);
                CBBoxElement box = new CBBoxElement(cList);
                box.setName(colDimension[row].getName());
                // The branch path and expand flag are set only above the last dimension row, where
                // a child can have children of its own.
                if (row != layers - 1) {
                    box.setIndexString_x(cpx.toString());
                    box.setExpand(expander.isChildExpand(i));
                }
                box.setType(2);
                cell.setBoxElement(box);
                JSONArray value = new JSONArray();
                // The child's filter path starts with the child at dimension row and walks up to
                // dimension 0.
                int dIndex = row;
                for (Node t = curNode; dIndex != -1 && t != null; t = t.getParent(),
                        dIndex--) {
                    try {
                        value.put(
                                new JSONObject().put(
                                        colDimension[dIndex].getName(),
                                        colDimension[dIndex].toFilterObject(t.getData())));
                    } catch (Exception e1) {

                    }
                }
                box.setDimensionJSON(value.toString());
                e[cell.getColumn()][cell.getRow()] = cell;
                // If cloning fails the error is printed, and null is passed down as the child's
                // position.
                IntList newIntPosition = null;
                try {
                    newIntPosition = (IntList) position_x.clone();
                    newIntPosition.add(i);

                } catch (CloneNotSupportedException e1) {
                    e1.printStackTrace();
                }

                // The recursion fills the child's subtree from currentIndex; styleLevel drops by
                // one per level, so when called from createCellElement it equals layers - 1 - r at
                // row r.
                dealWithNode(curNode, expander.getChildExpander(i), e, row + 1, currentIndex, colDimension, usedSumTarget, sumKeys, cpx, styleLevel - 1, sumary, newIntPosition, isSort, dimension, bind);
                currentIndex += gap;
            }

            // A total column follows the children only when there are at least two of them.
            if (node.getChildLength() > 1) {
                // With per-target totals there is one label column per target, and under each
                // label every target's value for this node.
                if (sumary) {
                    for (int i = 0; i < usedSumTarget.length; i++) {

                        CBCell cell = new CBCell("汇总:" + usedSumTarget[i].getName());
                        cell.setRow(row);
                        cell.setColumn(currentIndex + i);
                        // layers - row + 1 rows reach from this row down through the target-name
                        // row at layers.
                        cell.setRowSpan(layers - row + 1);
                        cell.setColumnSpan(1);
                        if (!bind.isMobile()) {
                            cell.setStyle(CubeExecutor.getBITableStyle().getXSumStringCellStyle(styleLevel));
                        }
                        cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                        List<CBCell> cList = new ArrayList<CBCell>();
                        cList.add(cell);
                        CBBoxElement box = new CBBoxElement(cList);
                        box.setName(colDimension[row].getName());
                        if (tag) {
                            box.setType(16);
                            box.setSortTargetName(usedSumTarget[i].getName());
                            box.setSortTargetValue("[]");
                            if (bind.getTargetSort() != null && ComparatorUtils.equals(bind.getTargetSort().getName(), usedSumTarget[i].getName())) {
                                box.setSortType((Integer) bind.getTargetSort().getObject());
                            } else {
                                box.setSortType(3);
                            }
                        }
                        cell.setBoxElement(box);
                        JSONArray value = new JSONArray();
                        // The label's filter path describes this node, not a child, so it starts
                        // at dimension row - 1 with node itself; at row 0 the loop does not run
                        // and the path is empty.
                        int dimIndex = row - 1;
                        for (Node t = node; dimIndex != -1 && t != null; t = t.getParent(),
                                dimIndex--) {
                            try {
                                value.put(
                                        new JSONObject().put(
                                                colDimension[dimIndex].getName(),
                                                colDimension[dimIndex].toFilterObject(t.getData())));
                            } catch (Exception e1) {

                            }
                        }
                        box.setDimensionJSON(value.toString());
                        e[cell.getColumn()][cell.getRow()] = cell;

                        // Every target's value goes under each label, so with 3 targets the label
                        // in column currentIndex + i gets the node's three values in rows layers
                        // to layers + 2.
                        int targetAmount = sumKeys.length;
                        for (int j = 0; j < targetAmount; j++) {
                            Number sumaryValue = node.getSumaryValue(sumKeys[j]);
                            CBCell cell2 = new CBCell(sumaryValue == null ? "--" : sumaryValue);
                            cell2.setRow(layers + j);
                            cell2.setColumn(currentIndex + i);
                            cell2.setRowSpan(1);
                            cell2.setColumnSpan(1);
                            if (!bind.isMobile()) {
                                cell2.setStyle(CubeExecutor.getBITableStyle().getXTotalCellStyle(sumaryValue, styleLevel));
                            }
                            cell2.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                            List<CBCell> cList2 = new ArrayList<CBCell>();
                            cList2.add(cell2);
                            CBBoxElement box2 = new CBBoxElement(cList2);
                            BISumaryTarget target = usedSumTarget[j];
                            TargetStyle style = target.getStyle();
                            if (style != null) {
                                style.changeCellStyle(cell2);
                            }
                            box2.setName(target.getName());
                            box2.setType(3);
                            // Same ancestor count as in the collapsed case; for this node it comes
                            // out as row - 1.
                            Node t = node;
                            JSONArray value2 = new JSONArray();
                            int dIndex = 0;
                            while (t.getParent() != null) {
                                t = t.getParent();
                                dIndex++;
                            }
                            dIndex--;
                            for (Node tmp = node; dIndex != -1 && tmp != null; tmp = tmp.getParent(), dIndex--) {
                                try {
                                    value2.put(new JSONObject().put(colDimension[dIndex].getName(), colDimension[dIndex].toFilterObject(tmp.getData())));
                                } catch (JSONException e1) {
                                }
                            }
                            box2.setDimensionJSON(value2.toString());
                            cell2.setBoxElement(box2);
                            e[cell2.getColumn()][cell2.getRow()] = cell2;
                        }
                    }
                } else {
                    // Without per-target totals, one total column is labelled 汇总, spanning from
                    // this row to the last header row, with the node's values written beneath it.
                    CBCell cell = new CBCell("汇总");
                    cell.setRow(row);
                    cell.setColumn(currentIndex);
                    // layers - row: e.g. with 3 dimensions, a total at row 0 covers header rows 0
                    // to 2.
                    cell.setRowSpan(layers - row);
                    cell.setColumnSpan(1);
                    if (!bind.isMobile()) {
                        cell.setStyle(CubeExecutor.getBITableStyle().getXSumStringCellStyle(styleLevel));
                    }
                    cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                    List<CBCell> cList = new ArrayList<CBCell>();
                    cList.add(cell);
                    CBBoxElement box = new CBBoxElement(cList);
                    box.setName(colDimension[row].getName());
                    box.setType(1);
                    cell.setBoxElement(box);
                    JSONArray value = new JSONArray();
                    int dimIndex = row - 1;
                    for (Node t = node; dimIndex != -1 && t != null; t = t.getParent(),
                            dimIndex--) {
                        try {
                            value.put(
                                    new JSONObject().put(
                                            colDimension[dimIndex].getName(),
                                            colDimension[dimIndex].toFilterObject(t.getData())));
                        } catch (Exception e1) {

                        }
                    }
                    box.setDimensionJSON(value.toString());
                    e[cell.getColumn()][cell.getRow()] = cell;

                    // One value per target goes in rows layers onward of the total column, styled
                    // by depth through styleLevel.
                    int targetAmount = sumKeys.length;
                    for (int i = 0; i < targetAmount; i++) {
                        Number sumaryValue = node.getSumaryValue(sumKeys[i]);
                        CBCell cell2 = new CBCell(sumaryValue == null ? "--" : sumaryValue);
                        cell2.setRow(layers + i);
                        cell2.setColumn(currentIndex);
                        cell2.setRowSpan(1);
                        cell2.setColumnSpan(1);
                        if (!bind.isMobile()) {
                            cell2.setStyle(CubeExecutor.getBITableStyle().getXTotalCellStyle(sumaryValue, styleLevel));
                        }
                        cell2.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                        List<CBCell> cList2 = new ArrayList<CBCell>();
                        cList2.add(cell2);
                        CBBoxElement box2 = new CBBoxElement(cList2);
                        BISumaryTarget target = usedSumTarget[i];
                        TargetStyle style = target.getStyle();
                        if (style != null) {
                            style.changeCellStyle(cell2);
                        }
                        box2.setName(target.getName());
                        box2.setType(3);
                        Node t = node;
                        JSONArray value2 = new JSONArray();
                        int dIndex = 0;
                        while (t.getParent() != null) {
                            t = t.getParent();
                            dIndex++;
                        }
                        dIndex--;
                        for (Node tmp = node; dIndex != -1 && tmp != null; tmp = tmp.getParent(),
                                dIndex--) {
                            try {
                                value2.put(
                                        new JSONObject().put(
                                                colDimension[dIndex].getName(),
                                                colDimension[dIndex].toFilterObject(tmp.getData())));
                            } catch (JSONException e1) {

                            }
                        }
                        box2.setDimensionJSON(value2.toString());
                        cell2.setBoxElement(box2);
                        e[cell2.getColumn()][cell2.getRow()] = cell2;
                    }
                }
            }

        }
    }


    /**
     * 不分页时按完整节点树生成横向表头和汇总单元格
     */
    public static void dealWithNode(Node node, CBCell[][] e, int row, int column, BIDimension[] colDimension, BISumaryTarget[] usedSumTarget, TargetGettingKey[] sumKeys, int styleLevel,
                                    boolean isMobile) {
        // Unlike the paged walk, every branch is drawn with its children, header cells span one
        // row, and there are no per-target total columns or sort markings. row is the depth of
        // node's children, and column is the first grid column this subtree owns.
        int layers = colDimension.length;
        int childLength = 0;
        int currentIndex = column;

        int expandingTotalLength = 1;
        // Childless node: a full-depth leaf gets one value per target in rows row to row + targets
        // - 1, which here start at layers. An empty node above the last level gets nothing, so an
        // empty tree leaves only the label column.
        if (node.getChildLength() == childLength) {
            if (row - layers == 0) {
                int targetAmount = sumKeys.length;
                for (int i = 0; i < targetAmount; i++) {
                    Number sumaryValue = node.getSumaryValue(sumKeys[i]);
                    CBCell cell = new CBCell(sumaryValue == null ? "--" : sumaryValue);
                    cell.setRow(row + i);
                    cell.setColumn(currentIndex);
                    cell.setRowSpan(1);
                    cell.setColumnSpan(1);
                    if (!isMobile) {
                        cell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(sumaryValue, cell.getRow() % 2 == 1));
                    }
                    cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                    List<CBCell> cList = new ArrayList<CBCell>();
                    cList.add(cell);
                    CBBoxElement box = new CBBoxElement(cList);
                    JSONArray value = new JSONArray();
                    // The filter path pairs the leaf with the last dimension and each ancestor
                    // with the one before, stopping at dimension 0 and leaving out any entry whose
                    // conversion throws.
                    int dIndex = layers - 1;
                    for (Node t = node; dIndex != -1 && t != null; t = t.getParent(),
                            dIndex--) {
                        try {
                            value.put(
                                    new JSONObject().put(
                                            colDimension[dIndex].getName(),
                                            colDimension[dIndex].toFilterObject(t.getData())));
                        } catch (Exception e1) {

                        }
                    }
                    box.setDimensionJSON(value.toString());
                    BISumaryTarget target = usedSumTarget[i];
                    box.setName(target.getName());
                    TargetStyle style = target.getStyle();
                    if (style != null) {
                        style.changeCellStyle(cell);
                    }
                    box.setType(3);
                    cell.setBoxElement(box);
                    e[cell.getColumn()][cell.getRow()] = cell;
                }
            }

            return;
        }
        // Each child's header cell spans its subtree's width, and the next child starts right
        // after it.
        int childNum = node.getChildLength();
        for (int i = 0; i < childNum; i++) {
            Node curNode = node.getChild(i);
            // Width of the child's whole subtree, counting total columns when there are targets.
            int gap = usedSumTarget.length == 0 ? curNode.getTotalLength() : curNode.getTotalLengthWithSumary();
            BIDimension dim = colDimension[row];
            CBCell cell = new CBCell(dim.toString(curNode.getData()));
            cell.setRow(row);
            cell.setColumn(currentIndex);
            cell.setColumnSpan(gap);
            if (!isMobile) {
                cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number, cell.getRow() % 2 == 1));
            }
            cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
            List<CBCell> cList = new ArrayList<CBCell>();
            cList.add(cell);
            CBBoxElement box = new CBBoxElement(cList);
            // expandingTotalLength is fixed at 1 here, so every header cell is one row high
            // whatever depth its subtree reaches.
            cell.setRowSpan(expandingTotalLength);

            box.setName(colDimension[row].getName());


            box.setType(2);
            cell.setBoxElement(box);
            JSONArray value = new JSONArray();
            int dIndex = row;
            for (Node t = curNode; dIndex != -1 && t != null; t = t.getParent(),
                    dIndex--) {
                try {
                    value.put(
                            new JSONObject().put(
                                    colDimension[dIndex].getName(),
                                    colDimension[dIndex].toFilterObject(t.getData())));
                } catch (Exception e1) {

                }
            }
            box.setDimensionJSON(value.toString());
            e[cell.getColumn()][cell.getRow()] = cell;

            // styleLevel falls by one per level, so when called from createCellElement it is
            // layers - 1 - r at row r, and deeper totals get lower levels.
            dealWithNode(curNode, e, row + 1, currentIndex, colDimension, usedSumTarget, sumKeys, styleLevel - 1, isMobile);

            currentIndex += gap;
        }

        // With two or more children a total column follows them, its label spanning from this row
        // to the last header row, with the node's totals below.
        if (node.getChildLength() > 1) {
            CBCell cell = new CBCell("汇总");
            cell.setRow(row);
            cell.setColumn(currentIndex);
            cell.setRowSpan(layers - row);
            cell.setColumnSpan(1);
            if (!isMobile) {
                cell.setStyle(CubeExecutor.getBITableStyle().getXSumStringCellStyle(styleLevel));
            }
            cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
            List<CBCell> cList = new ArrayList<CBCell>();
            cList.add(cell);
            CBBoxElement box = new CBBoxElement(cList);
            box.setName(colDimension[row].getName());
            box.setType(1);
            cell.setBoxElement(box);
            JSONArray value = new JSONArray();
            // Filter path of node itself, starting at dimension row - 1; it is empty for the grand
            // total at row 0.
            int dimIndex = row - 1;
            for (Node t = node; dimIndex != -1 && t != null; t = t.getParent(),
                    dimIndex--) {
                try {
                    value.put(
                            new JSONObject().put(
                                    colDimension[dimIndex].getName(),
                                    colDimension[dimIndex].toFilterObject(t.getData())));
                } catch (Exception e1) {

                }
            }
            box.setDimensionJSON(value.toString());
            e[cell.getColumn()][cell.getRow()] = cell;

            int targetAmount = sumKeys.length;
            for (int i = 0; i < targetAmount; i++) {
                Number sumaryValue = node.getSumaryValue(sumKeys[i]);
                CBCell cell2 = new CBCell(sumaryValue == null ? "--" : sumaryValue);
                cell2.setRow(layers + i);
                cell2.setColumn(currentIndex);
                cell2.setRowSpan(1);
                cell2.setColumnSpan(1);
                if (!isMobile) {
                    cell2.setStyle(CubeExecutor.getBITableStyle().getXTotalCellStyle(sumaryValue, styleLevel));
                }
                cell2.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                List<CBCell> cList2 = new ArrayList<CBCell>();
                cList2.add(cell2);
                CBBoxElement box2 = new CBBoxElement(cList2);
                BISumaryTarget target = usedSumTarget[i];
                TargetStyle style = target.getStyle();
                if (style != null) {
                    style.changeCellStyle(cell2);
                }
                box2.setName(target.getName());
                box2.setType(3);
                // Ancestor count minus one gives the node's dimension index, row - 1 here; e.g. a
                // node two levels below the root pairs with dimension 1 and its parent with
                // dimension 0.
                Node t = node;
                JSONArray value2 = new JSONArray();
                int dIndex = 0;
                while (t.getParent() != null) {
                    t = t.getParent();
                    dIndex++;
                }
                dIndex--;
                for (Node tmp = node; dIndex != -1 && tmp != null; tmp = tmp.getParent(),
                        dIndex--) {
                    try {
                        value2.put(
                                new JSONObject().put(
                                        colDimension[dIndex].getName(),
                                        colDimension[dIndex].toFilterObject(tmp.getData())));
                    } catch (JSONException e1) {

                    }
                }
                box2.setDimensionJSON(value2.toString());
                cell2.setBoxElement(box2);
                e[cell2.getColumn()][cell2.getRow()] = cell2;
            }
        }
    }
}
