/*
 * Base for tasks that run without user input. behavior passes the incoming transition through
 * executeIn, and only when that allows it does it run execute and then executeOut, both of which
 * subclasses may override.
 */
package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class AutoTask extends AbstractTask {
	public AutoTask() {

	}

	public void behavior(ProcessExecutor pe, TransitionImpl transition) {
		if (!executeIn(pe, transition)){
			return;
		}
		
		this.execute(pe);
		
		this.executeOut(pe);
	}

	/**
	 * 判断定义好的由出线指向的节点的参与人是否存在，是否可以流转
	 * 
	 * @param pe
	 * @return
	 */
	protected boolean checkNextTaskUser(ProcessExecutor pe) {
		return true;
	}

	protected void execute(ProcessExecutor pe) {
		if (isExecuted())
			return;
		this.setExecuted(true);
	}

	public String getReportName()throws Exception {
		return null;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
	}

	public void writeXML(XMLPrintWriter writer) {
		// Opens the Task element with the concrete class name, so AbstractTask.writeXML adds its
		// descript attribute and child elements inside it.
		writer.startTAG("Task").attr("class", this.getClass().getName());
		super.writeXML(writer);
		writer.end();
	}
}
