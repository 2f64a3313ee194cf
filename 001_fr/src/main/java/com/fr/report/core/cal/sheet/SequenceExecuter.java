/*
 * Tracks the execution state of each sheet in a workbook, so that a sheet referring to another
 * sheet can run it on demand, and a sheet's result is built only once the sheets it depends on
 * have finished expanding. executed_mark holds one state per sheet. exe_info_list holds one int
 * array per sheet, where EXEED_MARK at position j means the sheet referred to sheet j while j was
 * still expanding. next() walks the sheets in index order and execute() expands one sheet, then
 * either finishes it or parks it. checkTargetExecuteSequence runs referenced sheets first, and
 * subclasses supply the expansion and result steps.
 */
package com.fr.report.core.cal.sheet;

import com.fr.cache.list.IntList;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;

import java.util.List;
import java.util.Map;

public abstract class SequenceExecuter {
	protected ListMap nameListMap = null;

	/**
	 * Slot that execute() and the subclass hooks write to; checkTargetExecuteSequence swaps it
	 * while a referenced sheet runs.
	 */
	protected int current_index = 0;
	/**
	 * Position from which next() resumes its scan, so sheets it has already passed are not scanned
	 * again.
	 */
	protected int seq_exe_index = 0;
	protected IntList executed_mark = null;
	
	/**
	 * States: 0 not started, -1 expanding, 2 expanded but waiting on a sheet that is still
	 * expanding, 1 finished.
	 */
	protected static final int EXEING_EXED_MARK = 2;
	protected static final int EXEED_MARK = 1;
	protected static final int EXEING_MARK = -1;
	protected static final int NO_EXE_MARK = 0;
	
	protected Map parameterMap;	
		
	/**
	 * One SheetExecuter per sheet, indexed like nameListMap; a slot may be null.
	 */
	protected List executer_list;
	
	protected List exe_info_list;/* 完成列表－记录一个模板是否和另一个模板不存在依赖关系，或不存在依赖关系或已经完成 */
	protected List exe_start_time_list; //每个报表开始执行时间
	
	protected SheetExecuter executer;

	protected abstract long execute4Expand(SheetExecuter se);

	protected abstract void addExecute4Result(SheetExecuter se, long startTime);

	protected abstract void addExcute4Result(int index);

    /**
     * 找到下一个尚未执行的sheet，将其设为当前索引并取出其求解器.
     */
    protected boolean next() {
    	if(nameListMap == null) return false;
    	
    	// Sheets that a nested run has already started no longer carry NO_EXE_MARK, so the scan
    	// skips them.
    	int i = seq_exe_index;
    	int len = executed_mark.size();
    	for(;i < len;i++) {
    		if(executed_mark.get(i) == NO_EXE_MARK) {
    			current_index = i;
    			seq_exe_index = i + 1;    		
    			executer = (SheetExecuter)executer_list.get(i);
    			// A sheet with no executer yields false even though seq_exe_index has already
    			// moved past it.
    			return (executer != null);
    		}
    	}
    	return false; 
    }
	
	protected void execute(SheetExecuter exe) {		
		// Marking the sheet as expanding first lets a nested checkTargetExecuteSequence record a
		// back-reference to it instead of running it again.
		executed_mark.set(current_index, EXEING_MARK);

        long startTime = execute4Expand(exe);
        exe_start_time_list.set(current_index, new Long(startTime));
        
		int[] array = (int[])exe_info_list.get(current_index);
		int i = 0;
		// If this sheet referred to a sheet that is still expanding, its result is not built yet.
		// Example: sheet 0 refers to 1 and sheet 1 refers to 0. Sheet 1 runs nested inside 0, sets
		// array1[0]=1 because mark[0] is -1, and is parked with mark 2.
		for(;i < array.length; i++) {
			if(array[i] == EXEED_MARK && executed_mark.get(i) == EXEING_MARK) {
				executed_mark.set(current_index, EXEING_EXED_MARK);
				return;
			}
		}
		
		addExecute4Result(exe,startTime);
		executed_mark.set(current_index, EXEED_MARK);
		// After a sheet finishes, each parked sheet is checked again. In the example, sheet 0 is
		// now marked 1, so sheet 1's result is built and it is marked finished.
		for(i = 0; i < executed_mark.size(); i++) {  
			if(executed_mark.get(i) == EXEING_EXED_MARK) {
				int[] exarray = (int[])exe_info_list.get(i);
				boolean ok = true;
                int j;
				for(j = 0; j < exarray.length; j++) {
					if((exarray[j] == EXEED_MARK) && (executed_mark.get(j) == EXEING_MARK)) {
						ok = false;
						break;
					}
				}
				if(ok){
					addExcute4Result(i);          
					executed_mark.set(i, EXEED_MARK);      
				}
			}
		}
	}
	
	protected SheetExecuter getExecuter() {
		return executer;
	}
		
	public abstract TemplateElementCase getTemplateByIndex(int index);	
		
	public abstract ResultElementCase getResultByIndex(int index);
	
	public int getTargetIndexByTargetName(String targetName)	{
		if (StringUtils.isNotBlank(targetName) && (nameListMap != null)) {
			return nameListMap.indexOf(targetName);
		}
		// Returns -1 for a blank name or when no sheets were set up.
		return -1;
	}
	
	public SheetExecuter getExecuter(int index) {
		return (SheetExecuter)executer_list.get(index);
	}
	
	public int getCurrentSheetIndex() {
		return current_index;
	}
	
	public int getCurrentExeIndex(SheetExecuter se) {
		return executer_list.indexOf(se);
	}
	
	public boolean isExecuting(int index) {
		return executed_mark.get(index) == EXEING_MARK
			|| executed_mark.get(index) == EXEING_EXED_MARK;
	}
    
    protected abstract String getLiteralName(List silList, int i);

	/**
	 * For each sheet named by the current sheet: if that sheet has not started, it is run now; if
	 * it is expanding, the dependency is recorded; if it is finished or parked, nothing is done.
	 * References to the sheet itself are ignored.
	 */
	public void checkTargetExecuteSequence(List silList, SheetExecuter executer) {
		if(silList.isEmpty() || nameListMap == null ) return;
		int len = silList.size();
	
		for(int i = 0; i < len; i++) {
            String literalName = getLiteralName(silList, i);
            if (StringUtils.isNotBlank(literalName)) {
                int index = nameListMap.indexOf(literalName);
                if(index >= 0 && index != current_index) {
                    int mark = executed_mark.get(index);
                    if(mark == NO_EXE_MARK){
                        // current_index is switched because execute() writes its marks and results
                        // at that slot, and it is restored so the caller's sheet keeps its own
                        // slot.
                        int oldIndex = current_index;
                        current_index = index;
                        SheetExecuter se = (SheetExecuter)executer_list.get(index);
                        if(se != null){
                            execute(se);
                        }
                        current_index = oldIndex;
                    } else if(mark == EXEING_MARK){
                        int[] array = (int[])exe_info_list.get(current_index);
                        array[index] = EXEED_MARK; 
                    }
                }
            }
		}
	}
}
