package com.fr.bi.cube.engine.index;

/**
 * 按批遍历索引中置位的行.
 */
public interface TraversalAction {

    /**
     * @param rows 一批置位的行号，升序
     */
    void actionPerformed(int[] rows);
}
