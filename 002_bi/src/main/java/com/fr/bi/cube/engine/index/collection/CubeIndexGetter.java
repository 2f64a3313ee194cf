package com.fr.bi.cube.engine.index.collection;

/**
 * 由行号找到它所在的分组
 */
public interface CubeIndexGetter {

    /**
     * @param row 行号
     * @return 该行所在分组的值，不在任何分组中时为null
     */
    Object getGroupValue(int row);
}
