/*
 * Builds the view-mode result sheet for a block-based template sheet from the results the parent
 * executer has already collected in reslist. result() creates the sheet once. It copies the
 * template's report attributes, adds each collected result as an analysis block and then lays the
 * sheet out again against the template. Later calls return the same cached sheet.
 */
package com.fr.view.cal;

import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.poly.PolyCoreUtils;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.report.ResultReport;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;

import java.util.Map;

/**
 * 聚合块sheet的解析引擎
 */
public class AnalyPolyWorkSheetExecuter extends PolyWorkSheetExecuter{
    
    /**
     * Cached result, null until result() first runs; after that it is never rebuilt, so results
     * added to reslist later are not picked up.
     */
    private AnalyPolySheet sheet;

    /**
     * 构造函数
     * @param tplReport 模板对象
     * @param parameterMap 参数集。管理者
     */
    public AnalyPolyWorkSheetExecuter(PolyWorkSheet tplReport, Map parameterMap){
        super(tplReport, parameterMap);
    }
    
    /**
     * 返回执行后的结果sheet。
     * 
     * @return 执行后结果Sheet
     */
    public ResultReport result() {
        if (sheet == null) {
            sheet = new AnalyPolySheet();
            tplReport.copyReportAttr(sheet);
            int len = reslist.size();
            for (int i = 0; i < len; i++) {
                // The cast requires every entry in reslist to be an AnalyPolyBlock; any other type
                // throws ClassCastException here.
                sheet.addAnalyPolyBlock((AnalyPolyBlock) reslist.get(i));
            }
            // Relayout runs only after all blocks are added, so positions are computed over the
            // complete block set.
            PolyCoreUtils.relayout(sheet, tplReport);
        } 
        
        return sheet;
    }
    
    /**
     * 返回执行类型。
     * @return 执行类型
     * 
     */
    public Actor getExeType() {
        return ActorFactory.getActor("view");
    }
    
}
