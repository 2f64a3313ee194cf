/*
 * Lets the shared EC paging logic look up which template row or column each result row or column
 * was expanded from. The mapping arrays are taken from the report once, at construction.
 */
package com.fr.page;

import com.fr.report.report.ResultECReport;

/**
 * 由模板扩展出来的结果报表的分页: 重复标题和结尾设置在模板的行列上,
 * 通过结果报表的行列映射找到每个结果行列来自模板的哪一行列. 页面模块以名字 PaginateReportPageGenerator 注册它.
 */
public class PaginateReportPageGenerator extends AbstractECPageGenerator {

    private int[] rowMapping;
    private int[] columnMapping;

    /**
     * @param report       结果报表, 带行列映射
     * @param paperSetting 纸张设置, 为null时用报表的
     */
    public PaginateReportPageGenerator(ResultECReport report, PaperSettingProvider paperSetting) {
        super(report, paperSetting);
        this.rowMapping = report.getRowMappingArray();
        this.columnMapping = report.getColumnMappingArray();
    }

    protected int templateRow(int row) {
        return map(rowMapping, row);
    }

    protected int templateColumn(int column) {
        return map(columnMapping, column);
    }

    /**
     * A null mapping means identity, so index 5 maps to 5. With a mapping, an index that is
     * negative or past the end yields -1 instead of throwing.
     */
    private static int map(int[] mapping, int index) {
        if (mapping == null) {
            return index;
        }
        return index >= 0 && index < mapping.length ? mapping[index] : -1;
    }
}
