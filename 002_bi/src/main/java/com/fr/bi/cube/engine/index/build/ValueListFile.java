/*
 * Reads back the text files written by CubeFileWriter, one string per line in UTF-8.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.base.FRContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读回CubeFileWriter写的信息文件
 */
public class ValueListFile {

    /**
     * Holds lines exactly as readLine returned them, without line terminators.
     */
    private List<String> valueList;

    private ValueListFile(List<String> valueList) {
        this.valueList = valueList;
    }

    /**
     * @return 文件不存在或读取失败时为null
     */
    public static ValueListFile readFromFile(File file) {
        // A missing file and a read error both give null, so callers cannot tell them apart.
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            List<String> values = new ArrayList<String>();
            String line;
            // An empty file gives an empty list, not null.
            while ((line = reader.readLine()) != null) {
                values.add(line);
            }
            // The finally block still closes the reader after this return.
            return new ValueListFile(values);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * @return 每行一个值
     */
    public List<String> getValueList() {
        // Returns the stored list itself, so changes made by a caller are seen by later calls.
        return valueList;
    }
}
