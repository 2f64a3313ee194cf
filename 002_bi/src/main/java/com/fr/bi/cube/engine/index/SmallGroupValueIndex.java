/*
 * Keeps a set of row numbers as a plain bitmap, one bit per row, packed 64 rows to a long with row
 * p held in word p >> 6 at position p % 64 counted from the most significant bit. Single bits are
 * set or cleared with add and remove, and the array can be read back through traversals or counted
 * with get1PostionCount. AND, OR and NOT build new indexes, while ANDINDEX and ORINDEX change this
 * one in place. A result may come back as a LargeGroupValueIndex, which keeps runs of words that
 * share one value; IDGroupValueIndex operands are handed off or turned into a large index first.
 * Every mutating method except addValueByIndex and setLastPositionValue sets onecount back to -1,
 * so the next count is computed again.
 */
package com.fr.bi.cube.engine.index;

import com.fr.general.DateUtils;

/**
 * 小数组实现的gvi.
 * <p>
 * <p>
 * 每一个long都通过自身的二进制中0和1表示一个点是否设值
 * <p>
 */
public class SmallGroupValueIndex extends AbstractGroupValueIndex {
    private static final long serialVersionUID = -7735494022451553810L;

    @Override
    public long getRowCount() {
        return rowCount;
    }

    /**
     * One bit per row; bits past rowCount in the last word are padding and are skipped by the
     * traversals and the count.
     */
    protected long[] array;

    private long rowCount;

    private static final int INT_SIZE = 128;

    /**
     * Cached count of set rows; -1 means stale. Because get1PostionCount also recomputes when it
     * holds 0, only a nonzero count is ever reused.
     */
    private long onecount = -1;


    /**
     * Takes the word count directly, so the caller must keep size in step with rowCount.
     */
    public SmallGroupValueIndex(int size, long rowCount) {
        array = new long[size];
        this.rowCount = rowCount;
        onecount = -1;
    }

    /**
     * Word count is rowCount / 64 rounded up; for example, rowCount 130 gives 2 full words plus 1
     * for the 2 leftover rows, so 3 words.
     */
    public SmallGroupValueIndex(long rowCount) {
        int t = (int) (rowCount % 64);
        int size = (int) (rowCount >> 6);
        if (t != 0) {
            size++;
        }
        array = new long[size];
        this.rowCount = rowCount;
        onecount = -1;
    }


    /**
     * Copies only as many words as both arrays hold: growing leaves the new words zero, and
     * shrinking drops the tail words.
     */
    public SmallGroupValueIndex createNewGvi(long newRowCount) {
        SmallGroupValueIndex smallgvi = new SmallGroupValueIndex(newRowCount);
        System.arraycopy(array, 0, smallgvi.array, 0, Math.min(array.length, smallgvi.array.length));
        return smallgvi;
    }

    /**
     * 删除某个位置的置位
     *
     * @param uniqueKeyValue
     */
    public void remove(long uniqueKeyValue) {
        int t = (int) (uniqueKeyValue % 64);
        int i = (int) (uniqueKeyValue >> 6);
        long old = array[i];
        long newval = 0;
        for (int p = 0; p < 64; p++) {
            newval = newval << 1;
            if (p != t && old < 0) {
                newval += 1;
            }
            old = old << 1;
        }
        array[i] = newval;
        onecount = -1;
    }

    /**
     * 增加某个位置的置位
     *
     * @param uniqueKeyValue
     */
    public void add(long uniqueKeyValue) {
        int t = (int) (uniqueKeyValue % 64);
        int i = (int) (uniqueKeyValue >> 6);
        long old = array[i];
        long newval = 0;
        for (int p = 0; p < 64; p++) {
            newval = newval << 1;
            if (p == t || old < 0) {
                newval += 1;
            }
            old = old << 1;
        }
        array[i] = newval;
        onecount = -1;
    }

    @Override
    public GroupValueIndex AND(GroupValueIndex gvi2) {
        if (isAllEmpty()) {
            return this;
        }
        if (gvi2 instanceof SmallGroupValueIndex) {
            if (gvi2.isAllEmpty()) {
                return gvi2;
            }
            long[] gviarray2 = ((SmallGroupValueIndex) gvi2).array;
            int size = array.length;
            // Both arrays are assumed to have the same word count, because the loop indexes
            // gviarray2 with this array's length.
            SmallGroupValueIndex newsmall = new SmallGroupValueIndex(size, rowCount);
            long[] newarray = newsmall.array;
            int emptyCount = 0;
            for (int i = 0; i < size; i++) {
                newarray[i] = (array[i]) & (gviarray2[i]);
                if (newarray[i] == 0) {
                    emptyCount++;
                }
            }
            if (emptyCount == size) {
                return LargeGroupValueIndex.createAllEmptyIndex(rowCount);
            }
            // Words are counted, not bits. With 8 words and 6 of them zero, the rate is 0.75 and
            // the run-based large form is used; with 5 of them zero, the rate is exactly 0.625,
            // which does not pass the test, so the small index is kept.
            float rate = (float) emptyCount / size;
            //这里的5/8是经验值
            if (rate > 5.0 / 8) {
                return new LargeGroupValueIndex(newarray, rowCount);
            }
            return newsmall;
        } else if (gvi2 instanceof LargeGroupValueIndex) {
            LargeGroupValueIndex large = (LargeGroupValueIndex) gvi2;
            if (LargeGroupValueIndex.isAllShowLarge(large)) {
                return this;
            }
            if (large.isAllEmpty()) {
                return large;
            }
            int size = array.length;

            // The large index stores runs: run k has value arrays[k] and covers words indexs[k] up
            // to indexs[k+1] - 1. The cursor below moves forward one run when word i reaches the
            // next run's start.
            IntList indexs = large.indexs;
            LongList arrays = large.arrays;
            LargeGroupValueIndex _large = new LargeGroupValueIndex(size, rowCount);

            boolean flag = false;
            int position = 0;
            long val2 = 0;
            for (int i = 0; i < size; i++) {
                if (indexs.get(position + 1) <= i) {
                    //将游标放到下一个索引
                    position++;
                }
                val2 = arrays.get(position);
                val2 = val2 & this.array[i];
                _large.addValueByIndex(i, val2);
                if (flag || val2 != 0) {
                    //发现不是空值的标记
                    flag = true;
                }
            }
            // Trimming lets the large index compact the per-word values it has just received.
            _large.trim();
            return _large;
        } else if (gvi2 instanceof IDGroupValueIndex) {
            return gvi2.AND(this);
        }
        return this;
    }


    @Override
    public boolean isAllEmpty() {
        // Goes through the cached count, so asking for emptiness can trigger a full bit count.
        return get1PostionCount() <= 0;
    }

    @Override
    public void addValueByIndex(int i, long val2) {
        array[i] = val2;
    }

    @Override
    public void setLastPositionValue(int i) {
        array[array.length - 1] <<= i;
    }

    @Override
    public void trim() {
        //不做任何处理
    }

    @Override
    public int size() {
        return array.length;
    }

    @Override
    public void Traversal(TraversalAction action) {
        int[] intarray = new int[0];
        long index = 0;
        IntList breakintlist = new IntList(INT_SIZE);
        for (int j = 0, len = size(); j < len; j++) {
            if (array[j] == 0) {
                continue;
            }
            int start = j << 6;
            index = array[j];
            // Reads bits from the most significant end: a negative word means the current top bit
            // is set, and the shift then brings up the next row.
            for (int c = 0; c < 64; c++) {
                if (index < 0) {
                    int p = start + c;
                    if (p < rowCount) {
                        breakintlist.add(p);
                        if (breakintlist.size() >= INT_SIZE) {
                            intarray = breakintlist.toArray();
                            action.actionPerformed(intarray);
                            breakintlist = new IntList(INT_SIZE);

                        }
                    }
                }
                index = index << 1;
            }
        }
        intarray = breakintlist.toArray();
        action.actionPerformed(intarray);
    }

    @Override
    public void Traversal(SingleRowTraversalAction action) {
        long index = 0;
        for (int j = 0, len = size(); j < len; j++) {
            if (array[j] == 0) {
                continue;
            }
            int start = j << 6;
            index = array[j];
            for (int c = 0; c < 64; c++) {
                if (index < 0) {
                    int p = start + c;
                    if (p < rowCount) {
                        action.actionPerformed(p);
                    }
                }
                index = index << 1;
            }
        }
    }

    /**
     * 判断一个位置值是不是1位
     *
     * @param index
     * @return 是返回true，否则返回false；
     */
    @Override
    public boolean isOneAt(int index) {
        // Shifting left by the position puts the row's bit in the sign bit. For example, index 70
        // reads word 1 shifted by 6.
        return (array[index >> 6] << (index & 63)) < 0;
    }

    /**
     * 两个GVI直接相与，结果放到之前的GVI中
     *
     * @param gvi2
     */
    public void ANDINDEX(GroupValueIndex gvi2) {
        // Changes this array in place. For a small operand, the word counts must match as in AND.
        if (gvi2 instanceof SmallGroupValueIndex) {
            long[] gviarray2 = ((SmallGroupValueIndex) gvi2).array;
            int size = array.length;
            for (int i = 0; i < size; i++) {
                array[i] = (array[i]) & (gviarray2[i]);
            }
        } else if (gvi2 instanceof LargeGroupValueIndex) {
            LargeGroupValueIndex large2 = (LargeGroupValueIndex) gvi2;
            int size2 = large2.arrays.size();
            // Every word in run i is masked with that run's single value.
            for (int i = 0; i < size2; i++) {
                long andval = large2.arrays.get(i);
                IntList indexs = large2.indexs;
                int from = indexs.get(i);
                int to = indexs.get(i + 1);
                for (; from < to; from++) {
                    array[from] = array[from] & andval;
                }
            }
        } else if (gvi2 instanceof IDGroupValueIndex) {
            // Turned into the run form first, then handled by the large branch above.
            ANDINDEX(((IDGroupValueIndex) gvi2).createLargeGroupValueIndex());
        }
        onecount = -1;
    }

    /**
     * 两个gvi进行或操作，结果放到之前的那个gvi中
     *
     * @param gvi2
     */
    public void ORINDEX(GroupValueIndex gvi2) {
        if (gvi2 instanceof SmallGroupValueIndex) {
            long[] gviarray2 = ((SmallGroupValueIndex) gvi2).array;
            int size = array.length;
            // A zero word cannot add bits to an OR, so it is skipped.
            for (int i = 0; i < size; i++) {
                if (gviarray2[i] == 0) {
                    continue;
                }
                array[i] = (array[i]) | (gviarray2[i]);
            }
        } else if (gvi2 instanceof LargeGroupValueIndex) {
            LargeGroupValueIndex large2 = (LargeGroupValueIndex) gvi2;
            int size2 = large2.arrays.size();
            for (int i = 0; i < size2; i++) {
                long orval = large2.arrays.get(i);
                // Runs whose value is zero are skipped for the same reason.
                if (orval == 0) {
                    continue;
                }
                IntList indexs = large2.indexs;
                int from = indexs.get(i);
                int to = indexs.get(i + 1);
                for (; from < to; from++) {
                    array[from] = array[from] | orval;
                }
            }
        } else if (gvi2 instanceof IDGroupValueIndex) {
            ORINDEX(((IDGroupValueIndex) gvi2).createLargeGroupValueIndex());
        }
        onecount = -1;
    }

    @Override
    public GroupValueIndex OR(GroupValueIndex gvi2) {
        // Builds a new index and leaves both inputs as they were.
        if (gvi2 instanceof SmallGroupValueIndex) {
            long[] gviarray2 = ((SmallGroupValueIndex) gvi2).array;
            int size = array.length;
            SmallGroupValueIndex gvi3 = new SmallGroupValueIndex(size, rowCount);
            long[] array3 = gvi3.array;
            int emptyCount = 0;
            for (int i = 0; i < size; i++) {
                array3[i] = (array[i]) | (gviarray2[i]);
                // Despite its name, emptyCount counts words with all bits set. When every word is
                // full, a large all-show index is returned, sized by the word count.
                if (array3[i] == -1) {
                    emptyCount++;
                }
            }
            if (emptyCount == size) {
                return LargeGroupValueIndex.createAllShowIndex(size);
            }
            return gvi3;
        } else if (gvi2 instanceof LargeGroupValueIndex) {
            LargeGroupValueIndex large2 = (LargeGroupValueIndex) gvi2;
            int size = array.length;

            IntList indexs = large2.indexs;
            LongList arrays = large2.arrays;
            LargeGroupValueIndex _large = new LargeGroupValueIndex(size, rowCount);

            int position = 0;
            long val2 = 0;
            // Walks the runs with the same cursor scheme as AND, joining each word to its run
            // value.
            for (int i = 0; i < size; i++) {
                if (indexs.get(position + 1) <= i) {
                    position++;
                }
                val2 = arrays.get(position);
                val2 = val2 | this.array[i];
                _large.addValueByIndex(i, val2);
            }
            _large.trim();
            return _large;
        } else if (gvi2 instanceof IDGroupValueIndex) {
            return gvi2.OR(this);
        }
        return this;
    }

    /**
     * 一旦函数调用了 TraversalAction的actionPerformed 方法并且返回了true，则中断遍历
     *
     * @param ta 遍历行为
     */
    @Override
    public void BrokenableTraversal(BrokenTraversalAction ta) {
        long index = 0L;
        for (int j = 0, len = size(); j < len; j++) {
            if (array[j] == 0) {
                continue;
            }
            int start = (j << 6);
            index = array[j];
            for (int c = 0; c < 64; c++) {
                if (index < 0) {
                    int p = start + c;
                    if (p >= rowCount) {
                        //超过实际行数，直接跳出
                        return;
                    }
                    if (ta.actionPerformed(p)) {
                        return;
                    }
                }
                index = (index << 1);
            }
        }
    }

    public void clear() {
        // Drops the bitmap. After this, any method that reads array will throw a
        // NullPointerException.
        array = null;
    }

    @Override
    public GroupValueIndex NOT() {
        // Every word is inverted, including the padding bits of the last word. Those bits become
        // 1, but the count and traversals ignore them.
        SmallGroupValueIndex newgvi = new SmallGroupValueIndex(size(), rowCount);
        long[] newarray = newgvi.array;
        boolean allempty = true;
        for (int i = 0, len = size(); i < len; i++) {
            newarray[i] = ~(array[i]);
            if (allempty && newarray[i] != 0) {
                allempty = false;
            }
        }
        return newgvi;
    }

    /**
     * 多值或操作
     *
     * @param gvis
     * @return
     */
    public static GroupValueIndex ORSmallGroupValueIndexs(SmallGroupValueIndex[] gvis) {
        int size = gvis.length;
        if (size == 0) {
            return null;
        } else if (size == 1) {
            return gvis[0];
        }
        int start = 0;
        SmallGroupValueIndex gvi0 = null;
        while (gvi0 == null) {
            gvi0 = gvis[start++];
            if (start == size) {
                break;
            }
        }
        int valSize = gvi0.size();
        SmallGroupValueIndex gvi = new SmallGroupValueIndex(valSize, gvi0.getRowCount());
        int emptyCount = 0;
        // The loop above left start one past the first non-null entry, so it is stepped back to
        // include that entry.
        start -= 1;
        for (int i = 0; i < valSize; i++) {
            for (int gviIndex = start; gviIndex < size; gviIndex++) {
                gvi.array[i] = (gvi.array[i]) | (gvis[gviIndex] == null ? 0 : gvis[gviIndex].array[i]);
                // A word with all bits set cannot gain more, so the remaining indexes are skipped
                // for this word.
                if (gvi.array[i] == -1) {
                    break;
                }
            }
            if (gvi.array[i] == -1) {
                emptyCount++;
            }
        }
        // Every word full means every row is present, so an all-show large index is returned
        // instead.
        if (emptyCount == valSize) {
            return LargeGroupValueIndex.createAllShowIndex(valSize);
        }
        return gvi;
    }

    /**
     * Timing check: about 4M words for 256M rows, each word filled with its index shifted right by
     * 8, then counted with the elapsed time printed.
     */
    public static void main(String[] args) {
        SmallGroupValueIndex gvi = new SmallGroupValueIndex(1024 * 1024 * 4, 1024 * 1024 * 256L);
        for (int i = 0; i < gvi.array.length; i++) {
            gvi.array[i] = (i >>> 8);
        }
        System.out.println(1024 * 1024 * 256L);
        long start = System.currentTimeMillis();
        System.out.println(gvi.get1PostionCount());
        System.out.println(DateUtils.timeCostFrom(start));
    }

    @Override
    public long get1PostionCount() {
        // A cached value is reused only when it is positive, so a count of zero is always
        // recomputed.
        if (onecount != -1 && onecount != 0) {
            return onecount;
        }
        long count = 0;
        long tmp = 0;
        int size = array.length;
        for (int i = 0; i < size; i++) {
            tmp = array[i];
            if (tmp == 0) {
                continue;
            }
            // An all-set word counts 64 rows. In the last word, only the first rowCount & 63 bits
            // count, or all 64 when rowCount is a multiple of 64; for example, rowCount 130 counts
            // 2 bits there.
            if (tmp == -1) {
                if (i == size - 1) {
                    count += ((rowCount & 63) == 0 && rowCount > 0) ? 64 : (rowCount & 63);
                } else {
                    count += 64;
                }
                continue;
            }
            // For a partly used last word, only its top end bits are counted, from the most
            // significant bit down. For example, rowCount 130 gives end 2.
            if (i == size - 1) {
                int end = (int) (rowCount & 63);
                if (end == 0 && rowCount > 0) {
                    end = 64;
                }
                for (int j = 0; j < end; j++) {
                    if (tmp < 0) {
                        count++;
                    }
                    tmp = tmp << 1;
                }
            } else {
                for (int j = 0; j < 64; j++) {
                    if (tmp < 0) {
                        count++;
                    }
                    tmp = tmp << 1;
                }
            }
        }
        onecount = count;
        return count;
    }

    @Override
    public boolean hasSameValue(GroupValueIndex gvi) {
        if (this.isAllEmpty()) {
            return false;
        }
        if (gvi instanceof SmallGroupValueIndex) {
            if (gvi.isAllEmpty()) {
                return false;
            }
            long[] gviarray2 = ((SmallGroupValueIndex) gvi).array;
            int size = this.array.length;
            for (int i = 0; i < size; i++) {
                if ((this.array[i] & gviarray2[i]) != 0) {
                    return true;
                }
            }
            return false;
        } else if (gvi instanceof LargeGroupValueIndex) {
            LargeGroupValueIndex large = (LargeGroupValueIndex) gvi;
            if (LargeGroupValueIndex.isAllShowLarge(large)) {
                // An all-show operand shares a row with any index that is not empty.
                return !this.isAllEmpty();
            }
            if (large.isAllEmpty()) {
                return false;
            }
            int size = this.array.length;

            IntList indexs = large.indexs;
            LongList arrays = large.arrays;

            int position = 0;
            long val2 = 0;
            // Uses the same run cursor as AND, but returns at the first nonzero overlap instead of
            // building a result.
            for (int i = 0; i < size; i++) {
                if (indexs.get(position + 1) <= i) {
                    //将游标放到下一个索引
                    position++;
                }
                val2 = arrays.get(position);
                val2 = val2 & this.array[i];
                if (val2 != 0) {
                    //发现不是空值的标记
                    return true;
                }
            }
            return false;
        }
        // For any other operand type, this only checks that this index is not empty.
        return !isAllEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        // An IDGroupValueIndex is compared in its run form, and a large index does the comparison
        // itself.
        if (obj instanceof IDGroupValueIndex) {
            obj = ((IDGroupValueIndex) obj).createLargeGroupValueIndex();
        }
        if (obj instanceof LargeGroupValueIndex) {
            return obj.equals(this);
        }
        if (obj instanceof SmallGroupValueIndex) {
            SmallGroupValueIndex sgvi = (SmallGroupValueIndex) obj;
            if (rowCount != sgvi.rowCount) {
                return false;
            }
            int size = array.length;
            // Words are compared over this array's length only, after the row counts have matched.
            for (int i = 0; i < size; i++) {
                if ((array[i] ^ sgvi.array[i]) != 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Based on rowCount alone, so indexes that compare equal with matching rowCount get the
        // same hash.
        return (int) rowCount;
    }
}
