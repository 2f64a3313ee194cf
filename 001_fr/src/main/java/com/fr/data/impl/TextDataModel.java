/*
 * Reads a delimited text file, or an http/https URL, into memory the first time any getter is
 * called and splits each line into a String[] row. Every public getter calls initData first.
 * initData is synchronized and returns at once after a successful read, so each instance reads its
 * source once. Rows may have different lengths: the column count is the widest row or the header,
 * whichever is larger, and missing cells read as null. release does nothing, so the data stays
 * loaded until the object is dropped.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractDataModel;
import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 文本文件中的数据: 每行一条记录, 各列用分隔符隔开. 路径以http://或https://开头时从网络读取, 路径中可用${参数}.
 * 第一次取数时读入整个文件.
 */
public class TextDataModel extends AbstractDataModel {
    private String filePath;
    private String delimiter;
    private boolean needColumnName;
    private boolean ignoreOneMoreDelimiter;
    private Parameter[] params;
    private String charset;

    private List columnNames;
    private List rows;
    private int columnCount;

    public TextDataModel(String filePath, String delimiter, boolean needColumnName, boolean ignoreOneMoreDelimiter,
                         Parameter[] params, String charset) {
        this.filePath = filePath;
        // A null or empty delimiter becomes a tab. split needs a non-empty delimiter, because with
        // an empty one indexOf keeps returning start and the loop never moves forward.
        this.delimiter = delimiter == null || delimiter.length() == 0 ? "\t" : delimiter;
        this.needColumnName = needColumnName;
        this.ignoreOneMoreDelimiter = ignoreOneMoreDelimiter;
        this.params = params;
        this.charset = charset;
    }

    private synchronized void initData() throws TableDataException {
        // rows is set only after a full read, so a failed read leaves it null and the next call
        // tries again.
        if (rows != null) {
            return;
        }
        List lines = new ArrayList();
        // 路径中的${参数}按数据集的参数值替换
        String path = filePath.indexOf('$') != -1 ? ParameterHelper.analyze4Templatee(filePath, params) : filePath;
        try {
            InputStream in = path.startsWith("http://") || path.startsWith("https://")
                    ? new URL(path).openStream() : new FileInputStream(path);
            try {
                // Without a charset, InputStreamReader decodes with the platform default charset.
                BufferedReader reader = charset == null || charset.length() == 0
                        ? new BufferedReader(new InputStreamReader(in))
                        : new BufferedReader(new InputStreamReader(in, charset));
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(split(line));
                }
            } finally {
                // Closing the underlying stream in finally releases the file or the connection
                // even when readLine throws.
                in.close();
            }
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            throw new TableDataException(e.getMessage(), e);
        }
        columnNames = new ArrayList();
        if (needColumnName && !lines.isEmpty()) {
            // The header line is taken out of the rows, so row 0 is the first data line; for an
            // empty file no names are taken.
            String[] names = (String[]) lines.remove(0);
            for (int i = 0; i < names.length; i++) {
                columnNames.add(names[i]);
            }
        }
        // Example: a header "a,b" with rows of 3 and 1 parts gives columnCount 3, and column index
        // 2 is named "#3".
        columnCount = columnNames.size();
        for (int i = 0; i < lines.size(); i++) {
            columnCount = Math.max(columnCount, ((String[]) lines.get(i)).length);
        }
        rows = lines;
    }

    /**
     * 按分隔符拆开一行; 忽略多余分隔符时, 连续的分隔符当作一个.
     */
    private String[] split(String line) {
        List parts = new ArrayList();
        int start = 0;
        int index;
        while ((index = line.indexOf(delimiter, start)) != -1) {
            String part = line.substring(start, index);
            // With ignoreOneMoreDelimiter and delimiter ",", "a,,b" gives [a, b] and without it
            // gives [a, "", b]. A leading empty field is kept because index is 0 there. ",a" gives
            // ["", a].
            if (!(ignoreOneMoreDelimiter && part.length() == 0 && index > 0 && !parts.isEmpty())) {
                parts.add(part);
            }
            start = index + delimiter.length();
        }
        String last = line.substring(start);
        // A trailing empty field is dropped in ignore mode, so "a," gives [a]. An empty line still
        // gives [""] because start is 0.
        if (!(ignoreOneMoreDelimiter && last.length() == 0 && start > 0)) {
            parts.add(last);
        }
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    public int getColumnCount() throws TableDataException {
        initData();
        return columnCount;
    }

    /**
     * 有列名时为文件第一行中的名字, 否则为"#1", "#2"...
     */
    public String getColumnName(int columnIndex) throws TableDataException {
        initData();
        // An index past the header gives a generated name, e.g. index 0 with no header gives "#1".
        return columnIndex < columnNames.size() ? (String) columnNames.get(columnIndex) : "#" + (columnIndex + 1);
    }

    public int getRowCount() throws TableDataException {
        initData();
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        initData();
        String[] row = (String[]) rows.get(rowIndex);
        // A cell past the end of a short row reads as null. A bad rowIndex throws from List.get.
        return columnIndex < row.length ? row[columnIndex] : null;
    }

    public void release() throws Exception {
    }
}
