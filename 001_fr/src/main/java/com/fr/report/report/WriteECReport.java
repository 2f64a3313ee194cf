/*
 * A data-entry result report built on ECReport, CalculatableReport and DMLReport. It reads and
 * stores write cells, runs verifiers, and inserts or deletes expanded rows or columns around a
 * cell. It also maps template positions to result positions and loads stashed entry data.
 */
package com.fr.report.report;

import com.fr.data.Verifier;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.ColumnRow;
import com.fr.write.AppendRowData;
import com.fr.write.DMLReport;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WriteException;
import java.awt.Rectangle;

/**
 * 填报结果报表: 可插入删除行, 校验, 提交.
 */
public interface WriteECReport extends ECReport, CalculatableReport, DMLReport {
    WriteCellElement getWriteCellElement(int column, int row);

    void addCellElement(WriteCellElement cell, boolean override);

    ReportWriteAttrProvider getReportWriteAttr();

    /**
     * 执行所有校验, 返回未通过的校验.
     */
    Verifier[] checkVerifiers();

    /**
     * 在单元格所在的扩展区域插入 count 行(列), beforePoint 为 true 时插在前面.
     */
    AppendRowData appendData(ColumnRow columnRow, boolean beforePoint, int count);

    /**
     * 只插入行(列)而不重新计算关联单元格.
     */
    AppendRowData simpleAppendData(ColumnRow columnRow, boolean beforePoint, int count, boolean recalculate);

    /**
     * 删除单元格所在的扩展区域, 返回被删除的区域.
     */
    Rectangle deleteData(ColumnRow columnRow) throws WriteException;

    /**
     * Takes the same ColumnRow as deleteData but returns no rectangle; both report failure through
     * WriteException.
     */
    void simpleDeleteData(ColumnRow columnRow) throws WriteException;

    void unDeleteData(ColumnRow columnRow) throws WriteException;

    /**
     * 单元格所在扩展区域的起点.
     */
    ColumnRow getRelativeColumnRow(ColumnRow columnRow);

    /**
     * 模板中的行列对应到结果中的行列.
     */
    ColumnRow getResultColumnRow(ColumnRow templateColumnRow);

    /**
     * 导入暂存的填报数据: 单元格值, 行, 插入的行, 删除的行.
     */
    void importStashData(JSONObject cellValues, JSONArray rows, JSONArray insertRows, JSONArray deleteRows) throws Exception;
}
