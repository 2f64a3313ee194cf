/*
 * End task of a process: execute tells the executor to end, and executeOut does nothing, so no
 * outgoing transition fires.
 */
package com.fr.process.pdl.task;

import com.fr.general.ComparatorUtils;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.transition.TransitionImpl;

import java.util.Iterator;
import java.util.List;

public class EndTask extends AutoTask {
	protected void execute(ProcessExecutor pe) {
		//通知pe，结束
		pe.end();
	}
	
	protected void executeOut(ProcessExecutor pe) {

	}

	/**
	 * Finds the report name for a finished subprocess. In the parent process it follows the first
	 * outgoing transition of subProTask. When that leads straight to the end, it searches the
	 * executor's stored tasks for a SubProTask running that parent process, repeats the lookup
	 * there, and otherwise falls back to lastTask. In other cases the target task's report name is
	 * returned. With no subProTask, lastTask decides, and a null lastTask gives null.
	 */
	public String getReportName(SubProTask subProTask, AbstractTask lastTask, ProcessExecutor pe)throws Exception {
		if (subProTask != null){
			ProcessOB po = ProcessDefineCache.getInstance().getProcess(subProTask.getParentname());
			Iterator it = po.getTask(subProTask.getName()).getOutTransitions().iterator();
			TransitionImpl tran = (TransitionImpl)it.next();
			
			AbstractTask task = (AbstractTask)po.getTask(tran.getToTaskName());
			if (task instanceof EndTask){	//流程第二个任务就是结束
				Iterator taskit = pe.getTaskIterator();
				Long id;
				Task4Database td;
				List list;
				AbstractTask tempTask;
				while(taskit.hasNext()){
					// Executor task entries are string ids. Each is looked up in Task4Database and
					// mapped back to the executor's task by name.
					id = new Long((String)taskit.next());
					list = Task4Database.getDaoAccess().findByKey("id", id);
					tempTask = null;
					if (list.size()>0){
						td = (Task4Database)list.get(0);
						tempTask = (AbstractTask)pe.getTask(td.getName());
					}
					if (tempTask instanceof SubProTask && ComparatorUtils.equals(((SubProTask)tempTask).getSubname(),po.getName())){
						return ((EndTask)task).getReportName((SubProTask)tempTask, lastTask, pe);
					}
				}
				if (lastTask == null) return null;
				return lastTask.getReportName();
			}
			return task.getReportName();
		}
		if (lastTask == null) return null;
		return lastTask.getReportName();
	}
}
