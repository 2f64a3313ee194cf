/*
 * Builds the header cells of a table whose horizontal groups come from the row dimensions and that
 * shows no target values, one cell per group value with a column span covering its leaf columns.
 * getCubeNode asks the cube engine for the grouped node tree under the session's filters and, when
 * the widget needs it, records a page count and cuts the tree to one page. createCellElement puts
 * the dimension names in column 0 and then walks the tree with one of the two dealWithNode
 * methods, the expander-aware one when page is 1 or more. Cells are stored column first, as
 * cells[column][row]. calculateExpand fills expanded nodes with child values drawn from index
 * filters.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.single.CountKey;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.TraversalAction;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.report.CBBoxElement;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.cube.engine.result.CrossExpander;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.result.NodeExpander;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.cube.engine.store.StaticPageProvider;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.filter.value.date.DateKeyTargetFilterValue;
import com.fr.bi.report.data.filter.value.string.StringINFilterValue;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.bi.report.widget.TableWidget;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.SessionDealWith;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class HorGroupNoneTargetExecutor extends BIBaseExecutor<Node> {

    /**
     * Dimensions laid out as header rows, outermost first: tree depth i is drawn on header row i.
     */
    private BIDimension[] rowDimension;
    /**
     * Overwritten by the constructor argument. Its X expander is passed to the engine when
     * building the tree and decides spans when laying out pages.
     */
    private CrossExpander expander = new CrossExpander();
    private String widgetName;

    public HorGroupNoneTargetExecutor(TableWidget widget, int page, BIDimension[] rowDimension, BIDimension[] dimension, BISumaryTarget[] usedSumTarget, BISumaryTarget[] allSumTarget, BITargetBind bind, String sessionID, CrossExpander expander) {
        super(widget, dimension, usedSumTarget, allSumTarget, page, bind, sessionID);
        this.widgetName = widget.getWidgetName();
        this.rowDimension = rowDimension;
        this.expander = expander;
    }

    @Override
    public CBCell[][] createCellElement() throws NoneAccessablePrivilegeException {
        // A null node, from missing session info or from no dimensions and no targets, gives a
        // result holding one empty array.
        Node node = getCubeNode();
        if (node == null) {
            return new CBCell[][]{new CBCell[0]};
        }


        // Bound of the second index, which holds header rows: one per dimension, with extra room
        // for the used targets.
        int length = rowDimension.length + usedSumTarget.length;

        // Bound of the first index, which holds columns: one per leaf of the tree plus column 0
        // for the names. For example, 5 leaves with page 0 gives 6. Paged layouts count through
        // the expander instead.
        int rowLength = (page < 1 ? node.getTotalLength() : node.getTotalLengthWithSumary(expander.getXExpander())) + 1;


        CBCell[][] cbcells = new CBCell[rowLength][length];

        // Column 0 gets one name cell per dimension, dimension i on row i.
        for (int i = 0; i < rowDimension.length; i++) {
            CBCell cbCell = new CBCell(rowDimension[i].getName());
            cbCell.setColumn(0);
            cbCell.setRow(i);
            cbCell.setRowSpan(1);
            cbCell.setColumnSpan(1);
            if (!widget.isMobile()) {
                cbCell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cbCell.getValue() instanceof Number, false));
            }
            cbCell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());


            List list = new ArrayList<CBCell>();
            list.add(cbCell);
            CBBoxElement ele = new CBBoxElement(list);

            BIDimension temp = rowDimension[i];
            ele.setName(temp.getName());
            ele.setType(7);
            // The dimension's own sort type is copied only when it is not sorted by a target.
            if (temp.getSortTarget() == null) {
                ele.setSortType(rowDimension[i].getSortType());
            }
            cbCell.setBoxElement(ele);

            // Column-first indexing, the same order dealWithNode uses when it writes cells.
            cbcells[cbCell.getColumn()][cbCell.getRow()] = cbCell;
        }
        // Tree cells start at column 1 and depth 0. Below page 1 the whole tree is laid out
        // without expansion state; otherwise the expander decides spans.
        if (page < 1) {
            dealWithNode(node, cbcells, 1, 0, rowDimension, usedSumTarget, rowDimension.length - 1, widget.isMobile());
        } else {
            dealWithNode(node, expander.getXExpander(), cbcells, 1, 0, rowDimension, usedSumTarget, new ArrayList<Integer>(), rowDimension.length - 1, widget.isMobile());
        }
        return cbcells;
    }

    /**
     * For each child of node that the expander marks as expanded, builds a row filter and adds one
     * sub-node per matching value of the dimension at depth, then recurses one level deeper with
     * that child's expander. A null expander ends the recursion.
     */
    private void calculateExpand(final BIDesignSessionIDInfo info, final Node node, NodeExpander expander, final int depth) {
        if (expander == null) {
            return;
        }

        int len = node.getChildLength();
        for (int i = 0; i < len; i++) {
            if (expander.isChildExpand(i)) {
                // Column of the level being filled. The count key over it selects the session's
                // filter index for this column.
                final ColumnKey columnKey = rowDimension[depth].createColumnKey(null);
                BITargetKey key = new CountKey(columnKey, null);
                GroupValueIndex gvi = info.createFilterGvi(new ColumnKey[]{columnKey}, key.createKey());
                // Without a session filter, the table's all-shown index is the starting set of
                // rows.
                if (gvi == null) {
                    gvi = CubeQueryEngine.getInstance().getTableIndex(columnKey).getAllShowIndex();
                }
                final Node temp = node.getChild(i);
                Node n = temp;
                int j = 0;
                // Walks from the child up toward the root, narrowing gvi by each node's value
                // under the dimension depth - j. Date values may arrive as JSON, as DateKey or as
                // strings; string values become an IN filter.
                while (n.getParent() != null) {
                    j++;
                    ColumnKey c = rowDimension[depth - j].createColumnKey(null);
                    Object v = n.getData();
                    // A node without data adds no filter, but j still advances, so the dimension
                    // pairing stays tied to the distance from the child.
                    if (v == null) {
                        n = n.getParent();
                        continue;
                    }
                    if (c instanceof DateColumnKey) {
                        DateKey dateKey = new DateKey();
                        if (v instanceof JSONObject) {
                            try {
                                dateKey.parseJSON((JSONObject) v);
                            } catch (Exception ignore) {
                            }
                        } else if (v instanceof DateKey) {
                            dateKey = (DateKey) v;
                        } else {
                            dateKey = ((DateColumnKey) c).getDateValueFromString((String) v);
                        }
                        Set ks = new HashSet();
                        ks.add(dateKey);
                        gvi = gvi.AND(new DateKeyTargetFilterValue(((DateColumnKey) c).getGroupDate(), ks).createFilterIndex(c, key.createKey()));
                    } else if (c instanceof StringColumnKey) {
                        Set keys = ((StringColumnKey) c).createFilterValueSet((String) v);
                        gvi = gvi.AND(new StringINFilterValue(keys).createFilterIndex(c, key.createKey()));
                    }
                    n = n.getParent();
                }
                // An empty filter returns from the whole method, so later children of this node
                // are not expanded either.
                if (gvi.isAllEmpty()) {
                    return;
                }
                // When every row matches, all values of the column become children without a
                // per-value check.
                if (gvi.get1PostionCount() == gvi.getRowCount()) {//记得下钻想想
                    Map map = columnKey.createValueMap(key.createKey());
                    for (Object e : map.entrySet()) {
                        Map.Entry entry = (Map.Entry) e;
                        Object k = entry.getKey();
                        Node sub = new Node(columnKey, k);
                        temp.addChild(sub);
                    }
                    calculateExpand(info, temp, expander.getChildExpander(i), depth + 1);
                } else if (columnKey.isSupperLargeGroup()) {
                    final Set set = new TreeSet(columnKey.getComparator());
                    final TableIndex ti = CubeQueryEngine.getInstance().getTableIndex(columnKey);
                    final int index = columnKey.getColumnIndex();
                    gvi.Traversal(new TraversalAction() {
                        @Override
                        public void actionPerformed(int[] a) {
                            for (int k = 0; k < a.length; k++) {
                                Object x = ti.getRowValue(index, a[k]);
                                if (x != null) {
                                    set.add(x);
                                }
                            }
                        }
                    });
                    Iterator<Object> it = set.iterator();
                    while (it.hasNext()) {
                        Object o = it.next();
                        Node sub = new Node(columnKey, o);
                        temp.addChild(sub);
                    }
                    calculateExpand(info, temp, expander.getChildExpander(i), depth + 1);
                } else {
                    // Otherwise each value's own row index is compared with the filter. Only
                    // values passing hasSameValue are kept, and null keys are skipped.
                    Iterator it = columnKey.createValueMapIterator(key.createKey());
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();

                        Object k = entry.getKey();
                        if (k == null) {
                            continue;
                        }
                        GroupValueIndex currentGvi = (GroupValueIndex) entry.getValue();
                        if (currentGvi == null || !currentGvi.hasSameValue(gvi)) {
                            continue;//不用这个能不能聚合曲线
                        }
                        Node sub = new Node(columnKey, k);
                        temp.addChild(sub);
                    }
                    calculateExpand(info, temp, expander.getChildExpander(i), depth + 1);
                }
            }
        }
    }

    /**
     * Lays out the children of node on header row currentDepth, each spanning the leaf columns its
     * expander shows, then recurses into each child. indexString is the path of child positions
     * from the root to node.
     */
    private static void dealWithNode(Node node, NodeExpander xe, CBCell[][] result, int startColumn, int currentDepth, BIDimension[] rowDims, BISumaryTarget[] sumTargetArray, ArrayList<Integer> indexString, int depth, boolean isMobile) {
        int size = node.getChildLength();
        int currentRow = rowDims.length;
        int currentColumn = 0;
        // currentEndColumn carries over between siblings, so each child starts where the previous
        // one ended. For example, startColumn 1 with spans 2 and 3 puts the children at columns 1
        // and 3, ending at 6.
        int currentEndColumn = startColumn;
        int currentStartColumn = startColumn;

        for (int i = 0; i < size; i++) {
            Node sub = node.getChild(i);
            // Each child gets its own copy of the path, so siblings do not share it. Parent path
            // [1] and i = 2 give "[1, 2]".
            ArrayList indexString_x = (ArrayList) indexString.clone();
            indexString_x.add(i);

            NodeExpander childX = xe.getChildExpander(i);
            int xLength = sub.getTotalLength(childX);
            currentStartColumn = currentEndColumn;
            currentEndColumn = currentStartColumn + xLength;
            currentColumn = currentStartColumn;
            BIDimension dim = rowDims[currentDepth];
            CBCell dimension = new CBCell(dim.toString(sub.getData()));
            dimension.setRow(currentDepth);
            dimension.setColumn(currentColumn);
            dimension.setColumnSpan(xLength);
            // A child without an expander is collapsed and fills the rows below it. With 3
            // dimensions at depth 0 it gets a row span of 3.
            if (childX == null) {
                dimension.setRowSpan(currentRow - currentDepth);
            } else {
                dimension.setRowSpan(1);
            }
            if (!isMobile) {
                dimension.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(dimension.getValue() instanceof Number, false));
            }
            dimension.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());


            List list = new ArrayList<CBCell>();
            list.add(dimension);
            CBBoxElement ele = new CBBoxElement(list);

            ele.setName(rowDims[currentDepth].getName());
            // The last level has nothing below it to expand, so it gets no path and no expand
            // flag.
            if (currentDepth != rowDims.length - 1) {
                ele.setIndexString_x(indexString_x.toString());
                ele.setExpand(xe.isChildExpand(i));
            }
            ele.setType(2);

            dimension.setBoxElement(ele);

            // Filter JSON from this cell up to the root, innermost level first. For sub "B" under
            // "A" it gives [{dim1: B}, {dim0: A}].
            JSONArray jsonArray = new JSONArray();
            int index = currentDepth;
            Node temp = sub;
            while (index != -1 && temp != null) {
                // A level whose value fails to convert is left out of the array.
                try {
                    jsonArray.put(new JSONObject().put(rowDims[index].getName(), rowDims[index].toFilterObject(temp.getData())));
                } catch (Exception e) {
                }
                index--;
                temp = temp.getParent();
            }
            ele.setDimensionJSON(jsonArray.toString());

            result[dimension.getColumn()][dimension.getRow()] = dimension;
            // Each child starts at its own first column, one row deeper, with its own child
            // expander.
            dealWithNode(sub, xe.getChildExpander(i), result, currentColumn, currentDepth + 1, rowDims, sumTargetArray, indexString_x, depth - 1, isMobile);
        }
    }

    /**
     * Same layout as the expander version, but spans use the full leaf count of each node. Every
     * cell takes one row, with no path or expand flag.
     */
    public static void dealWithNode(Node node, CBCell[][] result, int startColumn, int currentDepth, BIDimension[] rowDims, BISumaryTarget[] sumTargetArray, int depth, boolean isMobile) {
        int size = node.getChildLength();
        int currentColumn = 0;
        int currentEndColumn = startColumn;
        int currentStartColumn = startColumn;

        for (int i = 0; i < size; i++) {
            Node sub = node.getChild(i);
            int xLength = sub.getTotalLength();
            // As in the paged version, siblings sit side by side, each starting where the previous
            // one ended.
            currentStartColumn = currentEndColumn;
            currentEndColumn = currentStartColumn + xLength;
            currentColumn = currentStartColumn;
            BIDimension dim = rowDims[currentDepth];
            CBCell dimension = new CBCell(dim.toString(sub.getData()));
            dimension.setRow(currentDepth);
            dimension.setColumn(currentColumn);
            dimension.setColumnSpan(xLength);
            if (!isMobile) {
                dimension.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(dimension.getValue() instanceof Number, false));
            }
            dimension.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());


            List list = new ArrayList<CBCell>();
            list.add(dimension);
            CBBoxElement ele = new CBBoxElement(list);
            dimension.setRowSpan(1);
            ele.setName(rowDims[currentDepth].getName());
            ele.setType(2);
            dimension.setBoxElement(ele);

            JSONArray jsonArray = new JSONArray();
            int index = currentDepth;
            Node temp = sub;
            while (index != -1 && temp != null) {
                try {
                    jsonArray.put(new JSONObject().put(rowDims[index].getName(), rowDims[index].toFilterObject(temp.getData())));
                } catch (Exception e) {
                }
                index--;
                temp = temp.getParent();
            }
            ele.setDimensionJSON(jsonArray.toString());

            result[dimension.getColumn()][dimension.getRow()] = dimension;
            // The recursion stops at leaves, where getChildLength gives zero iterations.
            dealWithNode(sub, result, currentColumn, currentDepth + 1, rowDims, sumTargetArray, depth - 1, isMobile);
        }
    }

    @Override
    public Node getCubeNode() {
        // Missing session info yields null, which createCellElement turns into an empty result.
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo)SessionDealWith.getSessionIDInfor(sessionID);
        if (info == null) {
            return null;
        }
        int row = rowDimension.length;
        int column = usedSumTarget.length;
        // Zero only when both the dimension and target arrays are empty.
        if (row + column + row + column == 0) {
            return null;
        }
        long s = System.currentTimeMillis();
        Node n = CubeQueryEngine.getInstance().buildWidgetNode(widget, rowDimension, expander.getXExpander(), page, bind, sessionID);
        // An empty root lets result filtering and paging still run.
        if (n == null) {
            n = new Node(null, null);
        }
        n = n.createResultFilterNode(rowDimension, null);
        if(widget.needPreCalculateAll()) {
            // Pages of 20 children. 45 children give 44 / 20 + 1 = 3 pages. Zero children give 1
            // page, since -1 / 20 truncates to 0.
            info.setWidgetTotalPages(widgetName, new StaticPageProvider((n.getChildLength() - 1) / 20 + 1));
            n = n.createPageNode(page);
        }
        // Prints the build time since s to standard output.
        System.out.println(DateUtils.timeCostFrom(s) + ": cal time");
        return n;
    }

}
