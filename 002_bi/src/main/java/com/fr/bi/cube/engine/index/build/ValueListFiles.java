/*
 * Writes the values of a Map through CubeFileWriter, one per line; the keys are dropped.
 */
package com.fr.bi.cube.engine.index.build;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 把Map的值写成cube的信息文件
 */
public class ValueListFiles {

    private ValueListFiles() {
    }

    /**
     * 按Map的顺序每个值写一行
     */
    public static void writeValueListToFile(Map map, File file) {
        // Line order is the map's iteration order, which a HashMap does not define.
        CubeFileWriter.writeValueListToFile(new ArrayList(map.values()), file);
    }
}
