/*
 * Loads query rows on demand: asking for row n reads the result set only until row n has been
 * read, then stops with the set left open so a later request continues from there. Rows stay in
 * memory up to maxMemRowCount, with no limit when it is zero or less. Once the limit is reached,
 * that row and every later one go to a temporary file, which is read back sequentially. With
 * keepLastRowOnly, only the newest row is kept and the rows before it are counted in firstRow. All
 * loading and reading run under the object's lock.
 */
package com.fr.data.impl;

import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 按需读入的查询结果: 取第n行时才从结果集读到第n行, 读完后关闭连接.
 * maxMemRowCount大于0时内存中最多放这么多行, 其余的行写到临时文件中, 取值时再按顺序读回.
 */
public class MemCachedDBDataModel extends AbstractDBDataModel {
    /**
     * Memory row limit; zero or less means no limit, and nothing is spilled to disk.
     */
    private int maxMemRowCount;
    /**
     * 内存中的行, 第i个为第firstRow + i行.
     */
    private transient List rows;
    /**
     * Number of rows dropped from the front of memory in keepLastRowOnly mode; rows below this
     * index can no longer be read.
     */
    private transient int firstRow;
    /**
     * Null until the first row that does not fit in memory. After that it takes all later rows, so
     * memory always holds a prefix of the loaded rows.
     */
    private transient DiskRows diskRows;
    /**
     * 为true时只保留最后读入的一行(按顺序逐行取数时用).
     */
    protected boolean keepLastRowOnly = false;

    public MemCachedDBDataModel(Connection database, String sql, int maxMemRowCount) {
        super(database, sql);
        this.maxMemRowCount = maxMemRowCount;
    }

    public int getMaxMemRowCount() {
        return maxMemRowCount;
    }

    protected void initRowValueStatus() {
        // Resets to an empty load: loadedRowCount starts again from zero, and any spill file from
        // an earlier load is deleted.
        rows = new ArrayList();
        firstRow = 0;
        closeDiskRows();
    }

    private int loadedRowCount() {
        // rows is null before initRowValueStatus runs and after release, and both cases count as
        // nothing loaded.
        if (rows == null) {
            return 0;
        }
        // Example: firstRow 0, two rows in memory and three on disk give 5, so rows 0 to 4 are
        // available.
        return firstRow + rows.size() + (diskRows == null ? 0 : diskRows.count);
    }

    private void addRow(Object[] row) throws IOException {
        // Counts the single kept row into firstRow before the new row is stored, so at most one
        // row stays in memory.
        if (keepLastRowOnly && !rows.isEmpty()) {
            firstRow += rows.size();
            rows.clear();
        }
        // Once a spill file exists, every further row goes there even if memory has room, which
        // keeps disk rows strictly after memory rows. Example: with a limit of 2, rows 0 and 1
        // stay in memory, row 2 creates the file and row 3 is its second entry.
        if (diskRows == null && (keepLastRowOnly || maxMemRowCount <= 0 || rows.size() < maxMemRowCount)) {
            rows.add(row);
        } else {
            if (diskRows == null) {
                diskRows = new DiskRows();
            }
            diskRows.write(row);
        }
    }

    /**
     * 读到第row行为止, row小于0时读完全部结果.
     */
    private synchronized void loadTo(final int row) throws TableDataException {
        // Nothing is read if loading has started and either isCheckRowOver() is true or enough
        // rows are already held. When row is below zero, only the first condition can skip the
        // read.
        if (rows != null && (isCheckRowOver() || (row >= 0 && loadedRowCount() > row))) {
            return;
        }
        try {
            iterateResultSet(new IterateResultSetListener() {
                private Object[] current;

                public void init() {
                }

                public boolean beforeGetValuesbyRowIndex(int columnCount) {
                    // A fresh array for each row, because addRow keeps a reference to it.
                    current = new Object[columnCount];
                    return true;
                }

                public void afterGetValueByColumnRowIndex(Object value, int columnIndex) {
                    current[columnIndex] = value;
                }

                public void exceptionOnGetValueByColumnRowIndex(int columnIndex) {
                    // A column whose value cannot be read is stored as null, and the row is still
                    // kept.
                    current[columnIndex] = null;
                }

                public boolean checkLastAndBreak() {
                    // This route never ends iteration; stopping early is left to
                    // afterGetValuesByRowIndex.
                    return false;
                }

                public boolean afterGetValuesByRowIndex() {
                    try {
                        addRow(current);
                    } catch (IOException e) {
                        // Wrapped as unchecked because this listener method cannot throw
                        // IOException. If it propagates, the catch around iterateResultSet turns
                        // it into a TableDataException.
                        throw new RuntimeException(e);
                    }
                    // Returning true ends iteration with the result set kept open, as the listener
                    // describes, so the next loadTo continues from here. When row is below zero
                    // this stays false and the whole result is read.
                    return row >= 0 && loadedRowCount() > row;
                }

                public void afterIterator() {
                }
            });
        } catch (TableDataException e) {
            throw e;
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }

    public int getRowCount() throws TableDataException {
        if (keepLastRowOnly) {
            // Only one-pass mode tries a separately computed count, since a full read there would
            // keep just the last row. A negative count means none is available and falls back to a
            // full read.
            int count = shortcutGetRowCount();
            if (count >= 0) {
                return count;
            }
        }
        loadTo(-1);
        return loadedRowCount();
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        if (rowIndex < 0) {
            return false;
        }
        // Reads only as far as rowIndex; checking row 10 reads at most the first 11 rows.
        loadTo(rowIndex);
        return rowIndex < loadedRowCount();
    }

    /**
     * 第rowIndex行第columnIndex列的值, 没有这一行时为null.
     */
    public synchronized Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (!hasRow(rowIndex)) {
            return null;
        }
        // Reachable only with keepLastRowOnly, where rows before the one in memory have been
        // discarded.
        if (rowIndex < firstRow) {
            throw new TableDataException("Row " + rowIndex + " has been released.");
        }
        Object[] row;
        int memEnd = firstRow + rows.size();
        if (rowIndex < memEnd) {
            row = (Object[]) rows.get(rowIndex - firstRow);
        } else {
            try {
                // Disk indexes count from the first spilled row. Example: firstRow 0 with two
                // memory rows gives memEnd 2, so rowIndex 3 reads disk entry 1.
                row = diskRows.read(rowIndex - memEnd);
            } catch (Exception e) {
                throw new TableDataException(e.getMessage(), e);
            }
        }
        // A column outside the row's length gives null instead of an exception.
        return columnIndex >= 0 && columnIndex < row.length ? row[columnIndex] : null;
    }

    private void closeDiskRows() {
        if (diskRows != null) {
            diskRows.close();
            diskRows = null;
        }
    }

    public void release() throws java.sql.SQLException {
        synchronized (this) {
            // The parent release runs first, then the cached rows and the spill file are dropped,
            // all under the same lock that loading uses.
            super.release();
            rows = null;
            firstRow = 0;
            closeDiskRows();
        }
    }

    /**
     * 写在临时文件中的行. 写完一行立即刷新, 读时按顺序读到所要的行, 要读前面的行时从头再读.
     */
    private static class DiskRows {
        private File file;
        private ObjectOutputStream out;
        /**
         * Rows written so far; loadedRowCount adds this to the memory rows.
         */
        private int count;
        private ObjectInputStream in;
        /**
         * Index of readRow; -1 before anything has been read from the current input stream.
         */
        private int readIndex = -1;
        private Object[] readRow;

        DiskRows() throws IOException {
            file = File.createTempFile("fr_dbcache", ".tmp");
            // A fallback only; close deletes the file earlier.
            file.deleteOnExit();
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        }

        void write(Object[] row) throws IOException {
            // 驱动给出的不能序列化的值(如数组, 结构)按文本写出
            for (int i = 0; i < row.length; i++) {
                if (row[i] != null && !(row[i] instanceof java.io.Serializable)) {
                    row[i] = row[i].toString();
                }
            }
            out.writeObject(row);
            // reset makes the stream forget the objects already written, so it does not keep every
            // earlier row reachable and each row is written in full. flush makes the bytes visible
            // to the separate input stream.
            out.reset();
            out.flush();
            count++;
        }

        Object[] read(int index) throws IOException, ClassNotFoundException {
            // Going backwards needs a new stream from the start of the file, because an object
            // stream reads only forward. Example: after index 3, read(1) reopens and reads two
            // objects; calling read(3) twice reads nothing the second time and returns the cached
            // row.
            if (in == null || index < readIndex) {
                if (in != null) {
                    in.close();
                }
                in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
                readIndex = -1;
            }
            while (readIndex < index) {
                readRow = (Object[]) in.readObject();
                readIndex++;
            }
            return readRow;
        }

        void close() {
            try {
                out.close();
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
            // Deleted after the streams are closed; a logged close failure does not stop the
            // deletion.
            file.delete();
        }
    }
}
