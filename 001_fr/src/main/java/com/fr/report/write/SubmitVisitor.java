/*
 * Contract for one submit step of a write report: ReportWriteAttr calls submit on each step in
 * list order with one shared calculator, and saves, loads and copies steps through XML and clone.
 */
package com.fr.report.write;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;
import com.fr.write.WriteSubmitException;

/**
 * 填报报表的一种提交: 内置的数据库提交或自定义提交.
 */
public interface SubmitVisitor extends XMLable {
    String getName();

    /**
     * 提交报表的数据. 失败时抛出 WriteSubmitException.
     */
    void submit(WriteECReport report, Calculator calculator) throws WriteSubmitException;

    /**
     * 模板插入删除行列后调整其中的格子引用.
     */
    void __mod_column_row(MOD_COLUMN_ROW mod);

    Object clone() throws CloneNotSupportedException;
}
