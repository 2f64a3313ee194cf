/*
 * Describes which rows and columns repeat as header or footer on every printed page, and which
 * cell the view is frozen at. Each repeat range is a separate from and to index pair.
 */
package com.fr.page;

import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLable;

/**
 * 报表的分页属性: 重复标题行(列), 重复结尾行(列), 冻结.
 */
public interface ReportPageAttrProvider extends XMLable {
    /**
     * The two ends of each pair are set independently, so a caller is responsible for keeping them
     * consistent. ReportPageAttr uses -1 to mean unset.
     */
    int getRepeatHeaderRowFrom();

    void setRepeatHeaderRowFrom(int repeatHeaderRowFrom);

    int getRepeatHeaderRowTo();

    void setRepeatHeaderRowTo(int repeatHeaderRowTo);

    int getRepeatFooterRowFrom();

    void setRepeatFooterRowFrom(int repeatFooterRowFrom);

    int getRepeatFooterRowTo();

    void setRepeatFooterRowTo(int repeatFooterRowTo);

    int getRepeatHeaderColumnFrom();

    void setRepeatHeaderColumnFrom(int repeatHeaderColumnFrom);

    int getRepeatHeaderColumnTo();

    void setRepeatHeaderColumnTo(int repeatHeaderColumnTo);

    int getRepeatFooterColumnFrom();

    void setRepeatFooterColumnFrom(int repeatFooterColumnFrom);

    int getRepeatFooterColumnTo();

    void setRepeatFooterColumnTo(int repeatFooterColumnTo);

    /**
     * 冻结的行列(冻结到这个格子的左上角), 不冻结时为 null.
     */
    ColumnRow getFreezeColumnRow();

    void setFreezeColumnRow(ColumnRow freezeColumnRow);

    Object clone() throws CloneNotSupportedException;
}
