package com.fr.bi.cube.engine.index;

/**
 * 可中断的遍历，返回true时停止.
 */
public interface BrokenTraversalAction {

    /**
     * @param row 置位的行号
     * @return true则中断遍历
     */
    boolean actionPerformed(int row);
}
