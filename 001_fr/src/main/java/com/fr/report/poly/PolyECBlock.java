/*
 * A poly template block of cells whose executer is an SE built for this block, with clone and
 * equality passed to the parent class and tied to this exact type.
 */
package com.fr.report.poly;

import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.block.BlockSequenceExecuter;
import com.fr.report.core.cal.sheet.SheetExecuter;
import com.fr.report.report.TemplateReport;

import java.util.Map;

/**
 * 包含单元格及表格的模板块.
 */
public class PolyECBlock extends AbstractPolyECBlock {

    /**
     * 创建模板块的执行器
     *
     * @param report       执行的模板报表对象
     * @param block        执行的块
     * @param parameterMap 初始化的执行表的参数字典
     * @param bExecuter    执行的块序列执行器
     * @return 返回执行器
     */
    @Override
    protected SheetExecuter createSheetExecuter(TemplateReport report, AbstractPolyECBlock block, Map parameterMap, BlockSequenceExecuter bExecuter) {
         // Passes this block, not the block argument, together with the report, the parameters and
         // the sequence executer.
         return new SE(report, this, parameterMap, bExecuter);
    }


    /**
	 * Clone.
	 */
	public Object clone() throws CloneNotSupportedException {
		return (PolyECBlock) super.clone();
	}

    /**
     * 相等.
     */
    public boolean equals(Object obj) {
        // Equal only when the parent class finds the contents equal and the other object is also a
        // PolyECBlock.
        return super.equals(obj) && (obj instanceof PolyECBlock);
    }
}
