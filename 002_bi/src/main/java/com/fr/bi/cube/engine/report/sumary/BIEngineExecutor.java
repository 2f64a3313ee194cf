package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.report.CBCell;

/**
 * 分组表的计算：由查询结果T生成结果单元格
 *
 * @param <T> 查询结果的类型
 */
public interface BIEngineExecutor<T> {

    /**
     * @return 查询出的结果
     */
    T getCubeNode() throws NoneAccessablePrivilegeException;

    /**
     * @return 按[列][行]放置的结果单元格
     */
    CBCell[][] createCellElement() throws NoneAccessablePrivilegeException;
}
