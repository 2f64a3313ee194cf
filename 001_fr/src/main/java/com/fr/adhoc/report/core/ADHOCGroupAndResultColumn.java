package com.fr.adhoc.report.core;

import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.stable.ColumnRow;

/**
 * 交叉即时分析中作为行、列分组的字段：普通字段按值分组，分组字段按自定义的分组
 */
public interface ADHOCGroupAndResultColumn {

    /**
     * 在指定位置生成此字段的表头单元格
     * @param cr 位置
     * @return 单元格
     */
    public ADHOCCellElement getADHOCCellElement(ColumnRow cr);

    /**
     * @return 字段名
     */
    public String getColumnName();

    /**
     * @return 字段数据列的分组方式
     */
    public RecordGrouper getGrouper();
}
