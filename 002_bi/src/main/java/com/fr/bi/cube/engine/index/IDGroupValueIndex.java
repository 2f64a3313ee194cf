/*
 * Stores a group as an ascending array of row numbers and answers lookups by binary search. AND
 * keeps this compact form by testing each id against the other index. OR, NOT and comparison with
 * other index types first convert to a LargeGroupValueIndex. The building calls rewrite the id
 * array one 64-row word at a time.
 */
package com.fr.bi.cube.engine.index;

import java.util.Arrays;

/**
 * 只记录置位行号的gvi，用于每个值只对应很少几行(比如主键)的情况.
 */
public class IDGroupValueIndex extends AbstractGroupValueIndex {
    private static final long serialVersionUID = -2268542104866307384L;

    /**
     * Batch size for Traversal(TraversalAction), the same as in LargeGroupValueIndex.
     */
    private static final int INT_SIZE = 128;

    /**
     * 升序的行号
     */
    private int[] ids;

    private long rowCount;

    /**
     * Sorts a copy only when the input is out of order. An already ascending array is kept as
     * given, not copied.
     */
    public IDGroupValueIndex(int[] ids, long rowCount) {
        int[] sorted = ids;
        for (int i = 1; i < ids.length; i++) {
            if (ids[i] < ids[i - 1]) {
                sorted = ids.clone();
                Arrays.sort(sorted);
                break;
            }
        }
        this.ids = sorted;
        this.rowCount = rowCount;
    }

    /**
     * @return 同样行号的按段压缩的索引
     */
    public LargeGroupValueIndex createLargeGroupValueIndex() {
        return LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, ids);
    }

    @Override
    public long getRowCount() {
        return rowCount;
    }

    @Override
    public int size() {
        // Ceiling of rowCount / 64. Example: 130 rows gives 2, plus 1 for the remaining 2 rows, so
        // 3.
        int size = (int) (rowCount >> 6);
        if ((rowCount & 63) != 0) {
            size++;
        }
        return size;
    }

    @Override
    public GroupValueIndex AND(GroupValueIndex gvi) {
        if (gvi == null) {
            return this;
        }
        // Each id is kept only if the other index has that row set. The result stays ascending and
        // keeps this row count.
        IntList list = new IntList(ids.length);
        for (int id : ids) {
            if (gvi.isOneAt(id)) {
                list.add(id);
            }
        }
        return new IDGroupValueIndex(list.toArray(), rowCount);
    }

    @Override
    public GroupValueIndex OR(GroupValueIndex gvi) {
        return createLargeGroupValueIndex().OR(gvi);
    }

    @Override
    public GroupValueIndex NOT() {
        return createLargeGroupValueIndex().NOT();
    }

    @Override
    public boolean isAllEmpty() {
        return get1PostionCount() == 0;
    }

    @Override
    public long get1PostionCount() {
        // Ids at or beyond rowCount are left out of the count.
        int count = 0;
        for (int id : ids) {
            if (id < rowCount) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean isOneAt(int row) {
        // Correct only because the constructor and addValueByIndex keep ids ascending.
        return Arrays.binarySearch(ids, row) >= 0;
    }

    @Override
    public boolean hasSameValue(GroupValueIndex gvi) {
        if (gvi == null) {
            return false;
        }
        for (int id : ids) {
            if (gvi.isOneAt(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把第i个long代表的64行改为value中置位的行
     */
    @Override
    public void addValueByIndex(int i, long value) {
        // Rows start to start + 63 belong to word i. Ids before that range are kept, ids inside it
        // are dropped, and the new ids follow, so order is kept.
        int start = i << 6;
        IntList list = new IntList(ids.length + Long.bitCount(value));
        int k = 0;
        while (k < ids.length && ids[k] < start) {
            list.add(ids[k++]);
        }
        while (k < ids.length && ids[k] < start + 64) {
            k++;
        }
        for (int c = 0; c < 64; c++) {
            // Shifting left by c moves bit c, counted from the top, into the sign bit. Example:
            // value with the top bit and the third bit set adds rows start and start + 2.
            if ((value << c) < 0) {
                list.add(start + c);
            }
        }
        while (k < ids.length) {
            list.add(ids[k++]);
        }
        ids = list.toArray();
    }

    @Override
    public void setLastPositionValue(int i) {
        // Rebuilds the last word from the ids it contains, shifts it left by i, then writes it
        // back through addValueByIndex.
        int lastWord = size() - 1;
        int start = lastWord << 6;
        long value = 0;
        for (int id : ids) {
            if (id >= start) {
                value |= Long.MIN_VALUE >>> (id - start);
            }
        }
        addValueByIndex(lastWord, value << i);
    }

    @Override
    public void trim() {
        //行号数组本身已是最小
    }

    @Override
    public void Traversal(TraversalAction action) {
        // Sends full batches of 128 ids, with the last batch possibly shorter.
        for (int from = 0; from < ids.length; from += INT_SIZE) {
            int to = Math.min(from + INT_SIZE, ids.length);
            action.actionPerformed(Arrays.copyOfRange(ids, from, to));
        }
        // When the count is a multiple of 128, including zero, an extra empty batch is sent. This
        // keeps the last call below 128 rows, as in LargeGroupValueIndex.
        if (ids.length % INT_SIZE == 0) {
            action.actionPerformed(new int[0]);
        }
    }

    @Override
    public void Traversal(SingleRowTraversalAction action) {
        for (int id : ids) {
            action.actionPerformed(id);
        }
    }

    @Override
    public void BrokenableTraversal(BrokenTraversalAction action) {
        for (int id : ids) {
            if (action.actionPerformed(id)) {
                return;
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IDGroupValueIndex) {
            IDGroupValueIndex other = (IDGroupValueIndex) obj;
            return rowCount == other.rowCount && Arrays.equals(ids, other.ids);
        }
        // Any other index type is compared by converting this one to the run-length form.
        return obj instanceof GroupValueIndex && createLargeGroupValueIndex().equals(obj);
    }

    @Override
    public int hashCode() {
        // Row count alone, the same as LargeGroupValueIndex, so equal indexes of the two types
        // hash alike.
        return (int) rowCount;
    }
}
