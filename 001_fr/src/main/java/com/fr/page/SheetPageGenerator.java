package com.fr.page;

import com.fr.report.report.ResultECReport;

/**
 * 没有行列映射的结果报表的分页: 结果的行列就是模板的行列, 重复标题和结尾直接按行列号判断.
 * 页面模块以名字 SheetPageGenerator 注册它.
 */
public class SheetPageGenerator extends AbstractECPageGenerator {

    /**
     * @param report       结果报表
     * @param paperSetting 纸张设置, 为null时用报表的
     */
    public SheetPageGenerator(ResultECReport report, PaperSettingProvider paperSetting) {
        super(report, paperSetting);
    }

    protected int templateRow(int row) {
        return row;
    }

    protected int templateColumn(int column) {
        return column;
    }
}
