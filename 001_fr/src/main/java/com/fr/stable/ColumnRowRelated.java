package com.fr.stable;

/**
 * 引用了单元格的对象
 */
public interface ColumnRowRelated {

    /**
     * 引用的单元格
     */
    public ColumnRow[] getRelatedColumnRows();
}
