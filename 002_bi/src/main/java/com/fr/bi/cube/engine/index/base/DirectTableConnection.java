/*
 * Links table relations into a doubly linked chain so that a row of the child table can be traced
 * to a row of the parent table. setNext wires both directions. getEnd follows next to the last
 * link, whose foreign table is the child. getParentTableRow starts from that link and walks back
 * through last; at each step toPrimaryRow reads the foreign key value and looks it up in the
 * primary table's index. The value methods then read columns of the parent row from this link's
 * primaryTable, so they give parent-table values only when called on the first link.
 */
package com.fr.bi.cube.engine.index.base;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.BrokenTraversalAction;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.SingleRowTraversalAction;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.store.ColumnIndexKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个关联两边的表和字段，可以串成一条关联路径.
 * <p>
 * 路径上第一个关联的主键表称为父表，最后一个关联的外键表称为子表；子表的一行沿路径找到父表的一行.
 */
public class DirectTableConnection {

    private BITableRelation.BITableField primaryField;

    /**
     * Column position of primaryField inside primaryTable, used for the index lookup in
     * toPrimaryRow.
     */
    private int primaryIndex;

    private TableIndex primaryTable;

    private BITableRelation.BITableField foreignField;

    /**
     * Column position of foreignField inside foreignTable, used both to read the key value and to
     * group the child table.
     */
    private int foreignIndex;

    private TableIndex foreignTable;

    /**
     * 路径上离子表更近的关联
     */
    private DirectTableConnection next;

    /**
     * 路径上离父表更近的关联
     */
    private DirectTableConnection last;

    public DirectTableConnection(BITableRelation.BITableField primaryField, int primaryIndex, TableIndex primaryTable,
                                 BITableRelation.BITableField foreignField, int foreignIndex, TableIndex foreignTable) {
        this.primaryField = primaryField;
        this.primaryIndex = primaryIndex;
        this.primaryTable = primaryTable;
        this.foreignField = foreignField;
        this.foreignIndex = foreignIndex;
        this.foreignTable = foreignTable;
    }

    /**
     * Also sets the back pointer that getParentTableRow walks. Passing null only clears this
     * link's next; the old next keeps its last.
     */
    public void setNext(DirectTableConnection next) {
        this.next = next;
        if (next != null) {
            next.last = this;
        }
    }

    public DirectTableConnection getLast() {
        return last;
    }

    /**
     * Linear walk to the tail, so the cost grows with chain length; it is called on every
     * getParentTableRow call.
     */
    private DirectTableConnection getEnd() {
        DirectTableConnection end = this;
        while (end.next != null) {
            end = end.next;
        }
        return end;
    }

    /**
     * @return 子表的关联字段的值到行的分组
     */
    public CubeCollectionGetter getEndIDCubeColllectionGetter() {
        DirectTableConnection end = getEnd();
        // The empty relation array groups the child table's own key column without following any
        // relation.
        return end.foreignTable.loadGroup(new ColumnIndexKey(end.foreignIndex), new BITableRelation[0]);
    }

    /**
     * @return 子表的行数
     */
    public long getFinalRowLength() {
        return getEnd().foreignTable.getRowCount();
    }

    /**
     * @param row 本关联外键表的行
     * @return 主键表中对应的行，没有时为-1
     */
    private int toPrimaryRow(int row) {
        // A null key has no parent, so -1 is returned before any index lookup.
        Object value = foreignTable.getRow(foreignIndex, row);
        if (value == null) {
            return -1;
        }
        // One value is passed, so element 0 holds its rows; a null element means the value is
        // absent in the primary table.
        GroupValueIndex gvi = primaryTable.getIndices(primaryIndex, new Object[]{value})[0];
        return gvi == null ? -1 : firstRow(gvi);
    }

    private static int firstRow(GroupValueIndex gvi) {
        // A one-element array lets the anonymous action write the result; it stays -1 when the
        // index yields no row.
        final int[] first = new int[]{-1};
        gvi.BrokenableTraversal(new BrokenTraversalAction() {
            @Override
            public boolean actionPerformed(int row) {
                first[0] = row;
                return true;
            }
        });
        return first[0];
    }

    /**
     * @param row 子表的行
     * @return 父表中对应的行，找不到时为-1
     */
    public int getParentTableRow(int row) {
        int current = row;
        // Example: link1 maps A (primary) to B, link2 maps B to C, and link1.setNext(link2). A row
        // of C goes through link2 to a row of B, then through link1 to a row of A. The loop stops
        // early once a step returns -1.
        for (DirectTableConnection c = getEnd(); c != null && current != -1; c = c.last) {
            current = c.toPrimaryRow(current);
        }
        return current;
    }

    /**
     * @param gvi    子表的行
     * @param column 父表的列
     * @return 这些行在父表中对应的行的该列的值
     */
    public Object[] getParentTableValues(GroupValueIndex gvi, final int column) {
        // Rows without a parent are skipped, so the result can hold fewer values than gvi has
        // rows.
        final List<Object> values = new ArrayList<Object>();
        gvi.Traversal(new SingleRowTraversalAction() {
            @Override
            public void actionPerformed(int row) {
                int parentRow = getParentTableRow(row);
                if (parentRow != -1) {
                    values.add(primaryTable.getRow(column, parentRow));
                }
            }
        });
        return values.toArray();
    }

    /**
     * @param value    子表startColumn列的值
     * @param startColumn 子表的列
     * @param endColumn   父表的列
     * @return 子表中该值所在的行在父表中对应的行的endColumn列的值
     */
    public Object[] getParentTableValues(Object value, int startColumn, int endColumn) {
        // startColumn refers to the child table, the foreign table of the last link; a value with
        // no rows gives an empty array.
        TableIndex end = getEnd().foreignTable;
        GroupValueIndex gvi = end.getIndices(startColumn, new Object[]{value})[0];
        return gvi == null ? new Object[0] : getParentTableValues(gvi, endColumn);
    }

    /**
     * @param table  表
     * @param gvis   表中的行
     * @param column 列
     * @return 这些行的该列的值
     */
    public static Object[] getValueFromGvi(final TableIndex table, GroupValueIndex[] gvis, final int column) {
        // Null entries in gvis are skipped, and values are appended in the order in which each
        // index is traversed.
        final List<Object> values = new ArrayList<Object>();
        for (GroupValueIndex gvi : gvis) {
            if (gvi == null) {
                continue;
            }
            gvi.Traversal(new SingleRowTraversalAction() {
                @Override
                public void actionPerformed(int row) {
                    values.add(table.getRow(column, row));
                }
            });
        }
        return values.toArray();
    }
}
