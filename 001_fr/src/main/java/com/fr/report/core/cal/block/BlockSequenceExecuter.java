/*
 * Runs the blocks of a poly worksheet in sequence and collects their results. The constructor
 * indexes the blocks by name and sets up parallel per-block lists (executed mark, executer, an int
 * array sized to the block count, start time), all addressed by the same block index. execute
 * creates the poly executer held in current_ee, builds one SheetExecuter per block, and then
 * drives them through the inherited next/execute loop. Results are stored through
 * current_ee.addResult under the block index. current_ee exists only during execute, so the result
 * and lookup methods that read it must run inside that call.
 */
package com.fr.report.core.cal.block;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.cache.list.IntList;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.cal.sheet.SequenceExecuter;
import com.fr.report.core.cal.sheet.SheetExecuter;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ListMap;
import com.fr.stable.script.Expression;
import com.fr.third.antlr.ANTLRException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: BlockSequenceExecuter.java
 * <p>Description: Block执行顺序器.
 * <p>该类负责对Block执行顺序的管理。
 */
public class BlockSequenceExecuter extends SequenceExecuter {
    protected PolyWorkSheet tplReport;
    
    /**
     * Set only while execute runs and reset to null afterwards; addExecute4Result,
     * addExcute4Result and getResultByIndex all dereference it.
     */
    protected PolyWorkSheetExecuter current_ee;     //当前执行情况

    /**
     * 构建一个BlockSequenceExecuter
     *
     * @param tplReport     模板报表
     * @param parameterMap  传入的参数
     */
    public BlockSequenceExecuter(PolyWorkSheet tplReport, Map parameterMap) {
        // With a null template the lists stay unset; execute checks the same null and returns
        // before they could be used.
        if (tplReport != null) {
            int count = tplReport.getBlockCount();
            nameListMap = new ListMap(count);
            executed_mark = new IntList(count);
            executer_list = new ArrayList(count);
            exe_info_list = new ArrayList(count);
            exe_start_time_list = new ArrayList(count);

            TemplateBlock block = null;
            // Index i is the block's position in nameListMap and in every parallel list; each
            // entry starts at 0 or null until its block runs.
            for (int i = 0; i < count; i++) {
                block = (TemplateBlock) tplReport.getBlock(i);
                nameListMap.put(block.getBlockName(), block);

                //初始时都未执行
                executed_mark.add(0);
                executer_list.add(null);
                exe_info_list.add(new int[count]);
                exe_start_time_list.add(null);
            }
        }

        this.tplReport = tplReport;
        this.parameterMap = parameterMap;
    }
    
    public ResultReport execute(Actor actor){
    	if(tplReport == null){
    		return null;
    	}
    	
        current_ee = actor.createPolySequenceExecuter(tplReport, parameterMap, actor);
        _execute();
        try{
        	// The finally clears current_ee even when result() throws, so no executer state
        	// outlives this call.
        	return current_ee.result();
        } finally {
        	current_ee = null;
        }
    }

    /**
     * 为每个Block创建执行器，并按序列依次执行
     */
    protected void _execute() {
        int len = nameListMap.size();
        for (int i = 0; i < len; i++) {
            TemplateBlock pb = (TemplateBlock) nameListMap.getByIndex(i);
            current_index = i;

            SheetExecuter exe = null;
            // A block gets this object as its sequence executer only when some cell formula
            // references a block, or when the block is a chart; otherwise it runs without one. The
            // check rescans all blocks on every pass of this loop.
            if (checkIncludingBlockExecuteSequence() || pb instanceof PolyChartBlock) {//设置全局的执行序列执行器
                exe = current_ee.createExecuter(pb, this);
            } else {
                exe = current_ee.createExecuter(pb, null);
            }
            // Filled in advance so the loop below can fetch any block's executer by index.
            executer_list.set(current_index, exe);
        }

        // next() from the superclass picks the block to run and sets current_index; getExecuter
        // then reads the executer at that index.
        while (next()) {
        	SheetExecuter exe = getExecuter();
            
        	execute(exe);
        }
    }

    /**
     * 计算expand内容
     */
    @Override
    protected long execute4Expand(SheetExecuter se) {
        return se.execute4Expand(current_ee.getExeType());
    }
    
    @Override
    protected void addExecute4Result(SheetExecuter se, long startTime){
        // Builds the result of the block at current_index from the given start time and stores it
        // at that same index.
        current_ee.addResult(current_index, se.execute4Poly(current_ee.getExeType(), startTime));//记录执行结果
    }
    
    @Override
    protected void addExcute4Result(int index){
        // Variant for a block other than the current one: uses the executer and the start time
        // stored for that index, unboxing the stored start time.
        current_ee.addResult(index, ((SheetExecuter) executer_list.get(index)).execute4Poly(current_ee.getExeType(), (Long) exe_start_time_list.get(index)));//记录执行结果
    }

    @Override
    protected String getLiteralName(List list, int i) {
        BlockIntervalLiteral literal = (BlockIntervalLiteral) list.get(i);
        return literal.getBlockName();
    }
    
    @Override
    protected SheetExecuter getExecuter(){
    	return (SheetExecuter)executer_list.get(current_index);
    }

    //从报表模板集合中获取对应index的报表模板
    @Override
    public TemplateElementCase getTemplateByIndex(int index) {
        TemplateBlock tb = (TemplateBlock) nameListMap.getByIndex(index);
        // Only cell blocks are element cases; chart blocks yield null, so callers must handle
        // null.
        return tb.isCells() ? (TemplateElementCase)tb : null;
    }


    /**
     * 检查是否有需要引用其它block中的值的,如果需要则要按序列执行
     *
     * @return 是否存在引用其它block的公式
     */
    public boolean checkIncludingBlockExecuteSequence() {
        int len = nameListMap.size();
        // Zero or one block cannot reference another block, so no scan is needed.
        if (len <= 1) {
            return false;
        }
        boolean result = false;
        // Shared across all formulas and never cleared, so a literal found in any block makes the
        // result true.
        List bilList = new ArrayList();
        for (int i = 0; i < len; i++) {
            TemplateElementCase workSheet = getTemplateByIndex(i);
            if (workSheet != null) {
                Iterator ceIt = workSheet.cellIterator();
                while (ceIt.hasNext()) {
                    TemplateCellElement ce = (TemplateCellElement) ceIt.next();
                    if (ce != null) {
                        Object value = ce.getValue();
                        if (value instanceof Formula) {
                            try {
                                Expression ex = Calculator.createCalculator().parse(((Formula) value).getContent());
                                ex.trav4HuntBIL(bilList);//Block和Chart
                                if (bilList.size() > 0) {
                                    result = true;
                                    // Leaves only the cell loop of the current block; later blocks
                                    // are still scanned, though the result can no longer change.
                                    break;
                                }
                            } catch (ANTLRException e) {
                                // A formula that fails to parse is logged and counted as having no
                                // block reference.
                                FRContext.getLogger().error(e.getMessage(), e);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    //从报表结果集合中获取对应index的结果模板
    @Override
    public ResultElementCase getResultByIndex(int index) {
        // reslist is indexed like nameListMap; a non-cell result, such as a chart, gives null.
        ResultBlock rb = (ResultBlock) current_ee.reslist.get(index);
        return rb.isCells() ? (ResultElementCase)rb : null;
    }
}
