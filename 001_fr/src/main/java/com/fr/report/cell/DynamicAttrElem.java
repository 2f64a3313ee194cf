/*
 * Contract for elements whose present can be read and replaced.
 */
package com.fr.report.cell;

import com.fr.base.present.Present;

/**
 * 形态等属性可在计算中(条件属性)改变的元素.
 */
public interface DynamicAttrElem {
    Present getPresent();

    void setPresent(Present present);
}
