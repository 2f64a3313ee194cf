/*
 * Views an expansion's result cell as a ResultCellElement tied to the BE that produced it. It also
 * holds its result number, counted from 1, and the BEs that use it as their left parent.
 */
package com.fr.report.core.cal;

import com.fr.report.cell.ResultCellElement;
import java.util.List;

/**
 * 由模板格扩展出的结果格. 它记住来自哪个扩展元素(BE), 自己是第几个结果, 以及以它为左父的扩展元素.
 */
public interface BoxCE extends ResultCellElement, PE {
    BE getBeFrom();

    void setBeFrom(BE be);

    /**
     * 标记是所属扩展元素的第几个结果, 从 1 开始.
     */
    void mark_result_index(int i);

    int get_result_index();

    /**
     * 结果值对应的公式(单元格值是公式时).
     */
    Object getBoxValueFormula();

    boolean isWrite();

    void addLeftSonBe(BE be);

    List getLeftSonBes();

    void setLeftSonBe(List sons);

    Object lightClone() throws CloneNotSupportedException;
}
