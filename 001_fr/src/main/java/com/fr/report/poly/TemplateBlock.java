/*
 * A block of a template that builds the SheetExecuter computing it from the report, the parameter
 * map and a BlockSequenceExecuter, and lets property-change listeners be registered and fired.
 */
package com.fr.report.poly;

import com.fr.report.block.Block;
import com.fr.report.core.cal.block.BlockSequenceExecuter;
import com.fr.report.core.cal.sheet.SheetExecuter;
import com.fr.report.report.TemplateReport;
import com.fr.stable.core.PropertyChangeListener;
import java.util.Map;

/**
 * 模板中的块.
 */
public interface TemplateBlock extends Block {
    /**
     * 创建计算这个块的执行器.
     */
    SheetExecuter createExecuter(TemplateReport report, Map parameterMap, BlockSequenceExecuter bExecuter);

    void firePropertyChange();

    void addPropertyListener(PropertyChangeListener l);
}
