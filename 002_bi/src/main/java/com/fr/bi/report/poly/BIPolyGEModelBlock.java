/*
 * Composite block holding an ordered list of sub-templates (workbooks). addWorkBook appends to the
 * list, and getWBIterator exposes it in insertion order. createSheetExecuter hands the block to
 * BIPolyGEModelBlockExecuter, which does the calculation. clone copies the list, so adding
 * workbooks to a clone leaves the original unchanged, while both still share the same WorkBook
 * objects.
 */
package com.fr.bi.report.poly;

import com.fr.bi.report.core.cal.BIPolyGEModelBlockExecuter;
import com.fr.main.impl.WorkBook;
import com.fr.report.core.cal.block.BlockSequenceExecuter;
import com.fr.report.core.cal.sheet.SheetExecuter;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.report.TemplateReport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 组合模板块：由几个BI分析模板组成，计算时依次算出各模板的第一个块
 */
public class BIPolyGEModelBlock extends AbstractPolyECBlock {
    private static final long serialVersionUID = 8043139461905466224L;

    private List<WorkBook> workBooks = new ArrayList<WorkBook>();

    public void addWorkBook(WorkBook workBook) {
        workBooks.add(workBook);
    }

    /**
     * @return 各子模板(WorkBook)
     */
    public Iterator getWBIterator() {
        return workBooks.iterator();
    }

    @Override
    protected SheetExecuter createSheetExecuter(TemplateReport report, AbstractPolyECBlock block, Map parameterMap, BlockSequenceExecuter bExecuter) {
        // The cast throws ClassCastException if a block of another type is passed.
        return new BIPolyGEModelBlockExecuter(report, (BIPolyGEModelBlock) block, parameterMap, bExecuter);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        BIPolyGEModelBlock cloned = (BIPolyGEModelBlock) super.clone();
        cloned.workBooks = new ArrayList<WorkBook>(workBooks);
        return cloned;
    }
}
