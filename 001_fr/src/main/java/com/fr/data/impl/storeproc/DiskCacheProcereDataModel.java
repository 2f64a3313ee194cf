/*
 * Serializes every row to a temporary file in the constructor. getValueAt then reads forward
 * through one open stream, with currentIndex and currentRow holding the last row read. Reading the
 * same row or a later one costs only the rows in between; reading an earlier row reopens the file
 * and starts from row 0. getValueAt and release are synchronized because both move or close the
 * shared stream.
 */
package com.fr.data.impl.storeproc;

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
import java.util.List;

/**
 * 行数太多的存储过程结果: 各行写到临时文件中, 取值时按顺序从文件读回, 内存中只留当前行.
 */
public class DiskCacheProcereDataModel extends ProcedureDataModel {
    private File file;
    private int rowCount;
    private transient ObjectInputStream in;
    private transient int currentIndex = -1;
    private transient Object[] currentRow;

    public DiskCacheProcereDataModel(List rowList, String[] columnNames, String name) throws TableDataException {
        super(columnNames, name);
        rowCount = rowList.size();
        try {
            file = File.createTempFile("fr_procedure", ".tmp");
            // deleteOnExit removes the file when the JVM exits even if release is never called.
            file.deleteOnExit();
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            try {
                for (int i = 0; i < rowCount; i++) {
                    out.writeObject(rowList.get(i));
                    // reset drops the stream's table of written objects, so each row is written in
                    // full and earlier rows are not kept reachable through the stream.
                    out.reset();
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }

    public int getRowCount() throws TableDataException {
        return rowCount;
    }

    public synchronized Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        // A row outside 0..rowCount-1 gives null instead of throwing.
        if (rowIndex < 0 || rowIndex >= rowCount) {
            return null;
        }
        try {
            // Example: with currentIndex 5, asking for row 3 reopens the file and reads four rows
            // (0 to 3). Asking for row 8 reads three more rows.
            if (in == null || rowIndex < currentIndex) {
                closeStream();
                in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
                currentIndex = -1;
            }
            while (currentIndex < rowIndex) {
                // Each stored row must be an Object[]; a failed cast or read is wrapped in a
                // TableDataException.
                currentRow = (Object[]) in.readObject();
                currentIndex++;
            }
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
        return columnIndex >= 0 && columnIndex < currentRow.length ? currentRow[columnIndex] : null;
    }

    private void closeStream() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
            in = null;
        }
    }

    public synchronized void release() throws Exception {
        closeStream();
        // After release, a later getValueAt tries to reopen the deleted file and fails with a
        // TableDataException.
        file.delete();
        currentRow = null;
        currentIndex = -1;
    }
}
