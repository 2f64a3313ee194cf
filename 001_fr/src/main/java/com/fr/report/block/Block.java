/*
 * Contract for one block of a poly report: a named, positioned piece that either is or is not a
 * cell block, carries PolyBlockAttr settings, can be read from and written to XML, and can be
 * cloned.
 */
package com.fr.report.block;

import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLable;

/**
 * 聚合报表中的一块: 单元格块或图表块, 有名字, 位置大小和块属性.
 */
public interface Block extends XMLable {
    String getBlockName();

    void setBlockName(String blockName);

    /**
     * 位置和大小(副本, 改了要 setBounds).
     */
    UnitRectangle getBounds();

    void setBounds(UnitRectangle bounds);

    PolyBlockAttr getBlockAttr();

    void setBlockAttr(PolyBlockAttr blockAttr);

    /**
     * 是否是单元格块.
     */
    boolean isCells();

    Object clone() throws CloneNotSupportedException;
}
