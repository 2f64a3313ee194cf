/*
 * Run-length encoded row bitmap. It is built word by word through addRun, which joins a word into
 * the previous run when values match, and trim pads the rest with zero words up to size. Lookups
 * find a word's run by binary search. AND and OR walk two run lists together in merge. Counting
 * and traversal ignore bits at or beyond rowCount, which NOT and createAllShowIndex can set in the
 * last word.
 */
package com.fr.bi.cube.engine.index;

import java.util.Arrays;

/**
 * 按段压缩的gvi.
 * <p>
 * 相邻且值相同的long合成一段：arrays.get(k)是第indexs.get(k)到indexs.get(k + 1) - 1个long的值，
 * indexs的最后一个值是已经覆盖的long的个数，所以indexs总比arrays多一个.
 * 大部分行都为0或都为1时比SmallGroupValueIndex省空间.
 */
public class LargeGroupValueIndex extends AbstractGroupValueIndex {
    private static final long serialVersionUID = 5291384437051520127L;

    private static final int INT_SIZE = 128;

    /**
     * Run boundaries. It starts as [0], and the last entry is how many words are filled so far.
     */
    IntList indexs;

    LongList arrays;

    /**
     * Total number of 64-row words the index spans.
     */
    private int size;

    private long rowCount;

    /**
     * 空的索引，之后按升序addValueByIndex，最后trim
     *
     * @param size     long的个数
     * @param rowCount 行数
     */
    public LargeGroupValueIndex(int size, long rowCount) {
        this.size = size;
        this.rowCount = rowCount;
        // Starts with a single boundary 0 and no runs, so covered() is 0.
        indexs = new IntList(2);
        indexs.add(0);
        arrays = new LongList(1);
    }

    public LargeGroupValueIndex(long[] array, long rowCount) {
        this(array.length, rowCount);
        for (int i = 0; i < array.length; i++) {
            addValueByIndex(i, array[i]);
        }
        // Pads any remaining words with zeros up to size.
        trim();
    }

    private static int wordCount(long rowCount) {
        // Ceiling of rowCount / 64. Example: 100 rows gives 1 + 1 = 2 words.
        int size = (int) (rowCount >> 6);
        if ((rowCount & 63) != 0) {
            size++;
        }
        return size;
    }

    /**
     * @param rowCount 行数
     * @return 所有行都不置位的索引
     */
    public static LargeGroupValueIndex createAllEmptyIndex(long rowCount) {
        LargeGroupValueIndex gvi = new LargeGroupValueIndex(wordCount(rowCount), rowCount);
        gvi.trim();
        return gvi;
    }

    /**
     * @param rowCount 行数
     * @return 所有行都置位的索引
     */
    public static LargeGroupValueIndex createAllShowIndex(long rowCount) {
        int size = wordCount(rowCount);
        LargeGroupValueIndex gvi = new LargeGroupValueIndex(size, rowCount);
        // One run of all-ones words. It already reaches size, so no trim is needed. Bits past
        // rowCount in the last word are also set.
        gvi.addRun(0, size, -1L);
        return gvi;
    }

    /**
     * @param rowCount 行数
     * @param rows     置位的行号
     * @return 索引
     */
    public static LargeGroupValueIndex createLargeGroupValueIndex(long rowCount, int[] rows) {
        // Sorts a copy only when rows are out of order, leaving the caller's array unchanged.
        int[] sorted = rows;
        for (int i = 1; i < rows.length; i++) {
            if (rows[i] < rows[i - 1]) {
                sorted = rows.clone();
                Arrays.sort(sorted);
                break;
            }
        }
        LargeGroupValueIndex gvi = new LargeGroupValueIndex(wordCount(rowCount), rowCount);
        int word = -1;
        long value = 0;
        for (int row : sorted) {
            // Rows are grouped by word, and each word is written once when the word number
            // changes. Example: rows {1, 3, 70} write word 0 with bits 1 and 3 from the top, then
            // word 1 with bit 6. A repeated row sets the same bit again.
            int w = row >> 6;
            if (w != word) {
                if (word != -1) {
                    gvi.addValueByIndex(word, value);
                }
                word = w;
                value = 0;
            }
            value |= Long.MIN_VALUE >>> (row & 63);
        }
        if (word != -1) {
            gvi.addValueByIndex(word, value);
        }
        gvi.trim();
        return gvi;
    }

    /**
     * @param large 索引
     * @return 所有行都置位时返回true
     */
    public static boolean isAllShowLarge(LargeGroupValueIndex large) {
        // The count masks bits past rowCount, so all-ones filler in the last word does not push
        // the count over rowCount.
        return large.get1PostionCount() == large.rowCount;
    }

    /**
     * 多个索引求或
     *
     * @param gvis 索引
     * @return 没有索引时返回null
     */
    public static GroupValueIndex ORLargeGroupValueIndexs(LargeGroupValueIndex[] gvis) {
        GroupValueIndex result = null;
        for (LargeGroupValueIndex gvi : gvis) {
            if (gvi == null) {
                continue;
            }
            // Null entries are skipped. A single non-null entry is returned as the same object,
            // not a copy.
            result = result == null ? gvi : result.OR(gvi);
        }
        return result;
    }

    private int covered() {
        return indexs.get(indexs.size() - 1);
    }

    /**
     * 把from到to - 1的long设为value，from之前没有设值的long补0
     */
    private void addRun(int from, int to, long value) {
        if (from > covered()) {
            // This recursive call starts exactly at covered(), so it goes only one level deep.
            addRun(covered(), from, 0);
        }
        if (to <= from) {
            return;
        }
        int last = arrays.size() - 1;
        // Equal values extend the last run instead of adding a new one. This is what keeps long
        // blocks of zeros or ones small.
        if (last >= 0 && arrays.get(last) == value) {
            indexs.set(last + 1, to);
        } else {
            arrays.add(value);
            indexs.add(to);
        }
    }

    /**
     * Binary search for the run k with indexs[k] <= word < indexs[k + 1]. Returns -1 when the word
     * is not yet covered.
     */
    private int runOf(int word) {
        int low = 0;
        int high = arrays.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (indexs.get(mid + 1) <= word) {
                low = mid + 1;
            } else if (indexs.get(mid) > word) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    private long wordAt(int word) {
        int run = runOf(word);
        // Words outside any run count as zero.
        return run < 0 ? 0 : arrays.get(run);
    }

    @Override
    public long getRowCount() {
        return rowCount;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public void addValueByIndex(int i, long value) {
        // Precondition: i is not below the words already written, so calls must be in ascending
        // order.
        addRun(i, i + 1, value);
    }

    @Override
    public void setLastPositionValue(int i) {
        // The last word is shifted left by i and written back. The last run is changed in place
        // when it starts at the last word. Otherwise it is split so the last word becomes its own
        // run. Example: run [0,4) of -1 with size 4: the run is cut to [0,3) and [3,4) is added
        // holding -1L << i. If the index is not yet filled to size, nothing changes.
        int lastWord = size - 1;
        long value = wordAt(lastWord) << i;
        int last = arrays.size() - 1;
        if (last >= 0 && indexs.get(last) == lastWord) {
            arrays.set(last, value);
        } else if (last >= 0 && covered() == size) {
            indexs.set(last + 1, lastWord);
            addRun(lastWord, size, value);
        }
    }

    @Override
    public void trim() {
        addRun(covered(), size, 0);
    }

    private static LargeGroupValueIndex merge(LargeGroupValueIndex a, LargeGroupValueIndex b, boolean and) {
        // Both inputs are walked run by run. Each step covers the stretch up to the nearer run
        // end, and an exhausted list counts as zero up to size. Example: a runs [0,3)=x, [3,5)=0
        // and b runs [0,1)=y, [1,5)=z give [0,1) x op y, [1,3) x op z, [3,5) 0 op z.
        int size = Math.max(a.size, b.size);
        LargeGroupValueIndex result = new LargeGroupValueIndex(size, Math.max(a.rowCount, b.rowCount));
        int ia = 0;
        int ib = 0;
        int pos = 0;
        while (pos < size) {
            boolean hasA = ia < a.arrays.size();
            boolean hasB = ib < b.arrays.size();
            long va = hasA ? a.arrays.get(ia) : 0;
            long vb = hasB ? b.arrays.get(ib) : 0;
            int ea = hasA ? a.indexs.get(ia + 1) : size;
            int eb = hasB ? b.indexs.get(ib + 1) : size;
            int end = Math.min(ea, eb);
            result.addRun(pos, end, and ? va & vb : va | vb);
            pos = end;
            if (ea == end) {
                ia++;
            }
            if (eb == end) {
                ib++;
            }
        }
        return result;
    }

    @Override
    public GroupValueIndex AND(GroupValueIndex gvi) {
        if (gvi instanceof LargeGroupValueIndex) {
            return merge(this, (LargeGroupValueIndex) gvi, true);
        } else if (gvi instanceof IDGroupValueIndex) {
            // An IDGroupValueIndex does the work, so the result stays in id form.
            return gvi.AND(this);
        } else if (gvi != null) {
            return gvi.AND(this);
        }
        return this;
    }

    @Override
    public GroupValueIndex OR(GroupValueIndex gvi) {
        if (gvi instanceof LargeGroupValueIndex) {
            return merge(this, (LargeGroupValueIndex) gvi, false);
        } else if (gvi instanceof IDGroupValueIndex) {
            return merge(this, ((IDGroupValueIndex) gvi).createLargeGroupValueIndex(), false);
        } else if (gvi != null) {
            return gvi.OR(this);
        }
        return this;
    }

    @Override
    public GroupValueIndex NOT() {
        // Flips every run, then fills the words not yet covered with ones.
        LargeGroupValueIndex result = new LargeGroupValueIndex(size, rowCount);
        for (int k = 0; k < arrays.size(); k++) {
            result.addRun(indexs.get(k), indexs.get(k + 1), ~arrays.get(k));
        }
        result.addRun(covered(), size, -1L);
        return result;
    }

    @Override
    public boolean isAllEmpty() {
        return get1PostionCount() == 0;
    }

    @Override
    public long get1PostionCount() {
        long count = 0;
        int lastWord = size - 1;
        // Number of real rows in the last word. 0 means the last word is full.
        int lastBits = (int) (rowCount & 63);
        for (int k = 0; k < arrays.size(); k++) {
            long value = arrays.get(k);
            if (value == 0) {
                continue;
            }
            int from = indexs.get(k);
            int to = Math.min(indexs.get(k + 1), size);
            // Only the last word is masked to its top lastBits bits. Example: rowCount 100 with
            // one run [0,2) of -1 counts 64 + bitCount(-1 & (-1L << 28)) = 64 + 36 = 100.
            if (to > from && to - 1 == lastWord && lastBits != 0) {
                count += (long) Long.bitCount(value) * (to - 1 - from);
                count += Long.bitCount(value & (-1L << (64 - lastBits)));
            } else {
                count += (long) Long.bitCount(value) * (to - from);
            }
        }
        return count;
    }

    @Override
    public boolean isOneAt(int row) {
        // Shifts the row's bit into the sign position. Example: row 70 reads word 1 shifted left
        // by 6.
        return (wordAt(row >> 6) << (row & 63)) < 0;
    }

    @Override
    public boolean hasSameValue(GroupValueIndex gvi) {
        return gvi != null && !AND(gvi).isAllEmpty();
    }

    @Override
    public void Traversal(final TraversalAction action) {
        // A one-element holder lets the anonymous action swap in a new list after each full batch.
        final IntList[] batch = new IntList[]{new IntList(INT_SIZE)};
        BrokenableTraversal(new BrokenTraversalAction() {
            @Override
            public boolean actionPerformed(int row) {
                batch[0].add(row);
                if (batch[0].size() >= INT_SIZE) {
                    action.actionPerformed(batch[0].toArray());
                    batch[0] = new IntList(INT_SIZE);
                }
                return false;
            }
        });
        // The final call always happens and holds fewer than 128 rows, possibly none.
        action.actionPerformed(batch[0].toArray());
    }

    @Override
    public void Traversal(final SingleRowTraversalAction action) {
        BrokenableTraversal(new BrokenTraversalAction() {
            @Override
            public boolean actionPerformed(int row) {
                action.actionPerformed(row);
                return false;
            }
        });
    }

    @Override
    public void BrokenableTraversal(BrokenTraversalAction action) {
        for (int k = 0; k < arrays.size(); k++) {
            long value = arrays.get(k);
            if (value == 0) {
                continue;
            }
            for (int j = indexs.get(k), to = indexs.get(k + 1); j < to; j++) {
                long index = value;
                int start = j << 6;
                for (int c = 0; c < 64; c++) {
                    if (index < 0) {
                        int p = start + c;
                        // Words are visited in ascending order, so the first row at or past
                        // rowCount ends the walk. This skips filler bits in the last word.
                        if (p >= rowCount) {
                            return;
                        }
                        if (action.actionPerformed(p)) {
                            return;
                        }
                    }
                    index = index << 1;
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // An id index is converted first, so any two index types are compared by word value.
        if (obj instanceof IDGroupValueIndex) {
            obj = ((IDGroupValueIndex) obj).createLargeGroupValueIndex();
        }
        if (obj instanceof SmallGroupValueIndex) {
            SmallGroupValueIndex small = (SmallGroupValueIndex) obj;
            if (rowCount != small.getRowCount() || size != small.size()) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                // Compared word by word through wordAt, so two different run splits of the same
                // bits are equal.
                if (wordAt(i) != small.array[i]) {
                    return false;
                }
            }
            return true;
        }
        if (obj instanceof LargeGroupValueIndex) {
            LargeGroupValueIndex large = (LargeGroupValueIndex) obj;
            if (rowCount != large.rowCount || size != large.size) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                if (wordAt(i) != large.wordAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Row count only, which agrees with equals because equal indexes have the same rowCount.
        return (int) rowCount;
    }
}
