/*
 * Holds the sheet and parameters shared by the per-block executers, plus a result list with one
 * slot per template block. Block executers are made through createExecuter, which hands the block
 * this sheet, the parameters and the sequence executer. Results are stored by block index with
 * addResult and read back with getResultByIndex. Subclasses build the final report from those
 * slots in result().
 */
package com.fr.report.core.cal.block;

import com.fr.report.block.ResultBlock;
import com.fr.report.core.cal.sheet.SheetExecuter;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.report.ResultReport;
import com.fr.stable.Actor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按执行方式计算聚合报表: 为每块创建执行器, 收集每块的结果, 最后组成结果报表.
 */
public abstract class PolyWorkSheetExecuter {
    protected PolyWorkSheet tplReport;
    protected Map parameterMap;
    /**
     * 每块的结果, 与模板中块的顺序相同.
     */
    protected List reslist;

    public PolyWorkSheetExecuter(PolyWorkSheet tplReport, Map parameterMap) {
        this.tplReport = tplReport;
        this.parameterMap = parameterMap;
        // A null sheet gives zero slots, so any later addResult or getResultByIndex call throws
        // IndexOutOfBoundsException.
        int count = tplReport == null ? 0 : tplReport.getBlockCount();
        reslist = new ArrayList(count);
        // The nulls are needed because ArrayList.set only replaces existing elements; the initial
        // capacity alone leaves the list empty.
        for (int i = 0; i < count; i++) {
            reslist.add(null);
        }
    }

    public SheetExecuter createExecuter(TemplateBlock block, BlockSequenceExecuter bExecuter) {
        return block.createExecuter(tplReport, parameterMap, bExecuter);
    }

    public void addResult(int index, ResultBlock result) {
        reslist.set(index, result);
    }

    public ResultBlock getResultByIndex(int index) {
        // Returns null for a block whose result has not been added yet.
        return (ResultBlock) reslist.get(index);
    }

    /**
     * 组成结果报表.
     */
    public abstract ResultReport result();

    /**
     * 执行方式.
     */
    public abstract Actor getExeType();
}
