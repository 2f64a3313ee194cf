package com.fr.io.exporter;

import com.fr.page.PageSetProvider;

import java.io.OutputStream;

/**
 * 导出器的基类. 按报表导出的导出器(如Excel)只实现按报表导出
 */
public abstract class AbstractAppExporter implements AppExporter {

    /**
     * 按页导出. 只按报表导出的导出器没有按页的输出, LogUtils对它们总是按报表导出
     *
     * @param out     输出流
     * @param pageSet 页
     * @throws Exception 这个导出器不能按页导出
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        throw new UnsupportedOperationException(getClass().getName() + " exports a result book only");
    }
}
