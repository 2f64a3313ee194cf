/*
 * Contract for a bitmap of rows belonging to one group, with set operations, counting, row lookup
 * and three ways to walk the set rows. Building goes through addValueByIndex in ascending order,
 * then setLastPositionValue if needed, then trim.
 */
package com.fr.bi.cube.engine.index;

import java.io.Serializable;

/**
 * 分组值索引(gvi)：一个位图，第p位为1表示第p行属于该分组.
 * <p>
 * 第p行存放在第p >> 6个long中，从最高位数起的第p & 63位.
 */
public interface GroupValueIndex extends Serializable {

    /**
     * @return 索引覆盖的总行数
     */
    long getRowCount();

    /**
     * @return long的个数
     */
    int size();

    /**
     * The implementations shown return this object when the argument is null.
     */
    GroupValueIndex AND(GroupValueIndex gvi);

    GroupValueIndex OR(GroupValueIndex gvi);

    GroupValueIndex NOT();

    /**
     * @return 没有任何一行置位时返回true
     */
    boolean isAllEmpty();

    /**
     * @return 置位的行数
     */
    long get1PostionCount();

    /**
     * Asks whether the bit for this row is set, using the layout described above.
     */
    boolean isOneAt(int row);

    /**
     * @return 两个索引至少有一行同时置位时返回true
     */
    boolean hasSameValue(GroupValueIndex gvi);

    /**
     * 按升序设置第i个long的值，建索引时使用
     */
    void addValueByIndex(int i, long value);

    /**
     * 最后一个long左移i位，使最后不满64行的部分从最高位开始
     */
    void setLastPositionValue(int i);

    /**
     * 建索引结束时调用
     */
    void trim();

    /**
     * Rows arrive in ascending batches. In the implementations shown, every batch but the last
     * holds 128 rows, and the last holds fewer, possibly none.
     */
    void Traversal(TraversalAction action);

    void Traversal(SingleRowTraversalAction action);

    /**
     * Stops as soon as the action returns true, so it suits searches that need only the first
     * matching row.
     */
    void BrokenableTraversal(BrokenTraversalAction action);

    /**
     * @return gzip压缩后的序列化字节
     */
    byte[] getBytes();
}
