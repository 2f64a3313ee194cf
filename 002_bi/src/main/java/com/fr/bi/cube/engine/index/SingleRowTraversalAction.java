package com.fr.bi.cube.engine.index;

/**
 * 逐行遍历索引中置位的行.
 */
public interface SingleRowTraversalAction {

    /**
     * @param row 置位的行号
     */
    void actionPerformed(int row);
}
