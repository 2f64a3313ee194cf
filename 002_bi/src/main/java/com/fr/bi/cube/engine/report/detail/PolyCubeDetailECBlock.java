/*
 * A poly report block that sends the calculation of a detail widget to CubeDetailExecutor. It
 * hands on the widget, session ID and page stored at construction, together with the template and
 * parameter map it receives. Equality extends the parent's check with a widget comparison.
 */
package com.fr.bi.cube.engine.report.detail;

import com.fr.bi.report.widget.BIDetailWidget;
import com.fr.general.ComparatorUtils;
import com.fr.report.core.cal.block.BlockSequenceExecuter;
import com.fr.report.core.cal.sheet.SheetExecuter;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.report.TemplateReport;

import java.util.Map;

public class PolyCubeDetailECBlock extends AbstractPolyECBlock {
    private static final long serialVersionUID = -7295150813914967051L;
    private String sessionID;
    private BIDetailWidget widget;
    private int page;

    public PolyCubeDetailECBlock(BIDetailWidget widget, String sessionID, int page) {
        this.widget = widget;
        this.sessionID = sessionID;
        this.page = page;
    }

    protected SheetExecuter createSheetExecuter(TemplateReport report, AbstractPolyECBlock ecBlock, Map varHashMap, BlockSequenceExecuter blockSequenceExecuter) {
        // Each call builds a fresh executor; blockSequenceExecuter is not passed on.
        return new CubeDetailExecutor(report, widget, sessionID, ecBlock, varHashMap, page);
    }

    @Override
    public boolean equals(Object o) {
        // Two blocks are equal only if the parent's check passes and their widgets match through
        // ComparatorUtils; session ID and page are not compared.
        return super.equals(o)
                && (o instanceof PolyCubeDetailECBlock)
                && (ComparatorUtils.equals(widget, ((PolyCubeDetailECBlock) o).widget));
    }

}
