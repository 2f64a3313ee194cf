package com.fr.web.core.reportcase;

import com.fr.report.elementcase.ElementGetter;

/**
 * 网页上输出的报表块：在ElementGetter之上提供按像素计的行高列宽，
 * 以及显示序号与报表行号的对应(分页填报时两者不同)
 */
public interface WebReportCase extends ElementGetter {

    /**
     * @param col 列号
     * @return 列宽(像素)
     */
    public int getColumnPixWidth(int col);

    /**
     * @param row 行号
     * @return 行高(像素)
     */
    public int getRowPixHeight(int row);

    /**
     * @return 表格的总宽(像素)
     */
    public int getColWidth();

    /**
     * @return 表格的总高(像素)
     */
    public int getRowHeight();

    /**
     * @param idx 显示的序号
     * @return 对应的报表行号
     */
    public int getRowByIdx(int idx);

    /**
     * @param row 报表行号
     * @return 对应的显示序号
     */
    public int getIdxByRow(int row);
}
