package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;

import java.io.OutputStream;

/**
 * 导出器: 把计算后的报表或分页后的页写到输出流
 */
public interface AppExporter {

    /**
     * 导出计算后的报表
     *
     * @param out  输出流
     * @param book 结果报表
     * @throws Exception 导出出错
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception;

    /**
     * 导出分页后的页
     *
     * @param out     输出流
     * @param pageSet 页
     * @throws Exception 导出出错
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception;
}
