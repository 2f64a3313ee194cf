/*
 * Writes a list of values to a file, one per line in UTF-8, and creates missing parent directories
 * first.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.base.FRContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * 写cube的信息文件：每个值一行，UTF-8编码，由ValueListFile读回
 */
public class CubeFileWriter {

    private CubeFileWriter() {
    }

    /**
     * @param values 值，按String.valueOf写出
     * @param file   文件，已有时覆盖
     */
    public static void writeValueListToFile(List values, File file) {
        // A bare file name has no parent, so there is no directory to create.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        BufferedWriter writer = null;
        try {
            // FileOutputStream truncates an existing file before writing.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            for (Object value : values) {
                // A null value is written as the text null. A value whose text contains a line
                // break becomes several lines when ValueListFile reads it back.
                writer.write(String.valueOf(value));
                writer.newLine();
            }
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }
}
