/*
 * Runs a nested process as one step of a parent process, then routes on to the next tasks. When
 * the task is reached, behavior passes the inbound check, and execute reuses the same
 * ProcessExecutor. It records the current process definition id as a parent, switches the executor
 * to the process named by subname and starts it. Later, continueTask chooses the outgoing
 * transitions: ConditionTransition entries are matched to supplied parameters by name, and the
 * transition names they yield filter the task's out transitions. getReportName follows start links
 * into the nested definition to find the first report.
 */
package com.fr.process.pdl.task;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.engine.exception.NoBranchException;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.transition.ConditionTransition;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

public class SubProTask
		extends AbstractTask
{
	/**
	 * Name of the process definition that is looked up in ProcessDefineCache and started by
	 * execute.
	 */
	private String subname;
	private String parentname;
	
	/**
	 * Optional routing rules; when this is null or empty, every outgoing transition is taken.
	 */
	private ConditionTransition[] conditionTransition;
	
	public SubProTask() {
	}
	
	public String getSubname() {
		return subname;
	}

	public void setSubname(String subname) {
		this.subname=subname;
	}

	
	
	public String getParentname() {
		return parentname;
	}

	public void setParentname(String parentname) {
		this.parentname=parentname;
	}
	
	/**
	 * executeIn decides whether this call goes on; when it returns false, nothing starts.
	 */
	public void behavior(ProcessExecutor pe,TransitionImpl transition)
	{
		if(!executeIn(pe,transition))return;
		
		execute(pe);
	}
	
	/**
	 * Takes the first outgoing transition of the sub-process start task, in its set iterator's
	 * order, and looks at the target. A FormTask yields its report name, a nested SubProTask
	 * recurses into its own sub-process, and anything else gives null.
	 */
	public String getReportName()throws Exception
	{
		ProcessOB po=ProcessDefineCache.getInstance().getProcess(subname);
		
		Task startTask=po.getStart();
		
		Iterator it=startTask.getOutTransitions().iterator();
		TransitionImpl transitionImpl=(TransitionImpl)it.next();
		
		Task toTask=po.getTask(transitionImpl.getToTaskName());
		
		if(toTask instanceof FormTask)
		{
			return ((FormTask)toTask).getReportName();
		}
		else if(toTask instanceof SubProTask)
		{
			return ((SubProTask)toTask).getReportName();
		}
		else
		{
			return null;
		}
		
	}
	
	protected void execute(ProcessExecutor pe)
	{
		// The isExecuted guard keeps a repeated call from starting the sub-process twice.
		if(isExecuted())return;
		
		// The id is read from the current definition before setProcessname switches the executor
		// to the sub-process.
		pe.addParentTaskId(pe.getProcessDefine().getId());
		pe.setProcessname(subname);
		
		try {
			pe.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		// A failed start is thrown to the caller, and the task is not marked executed.
		this.setExecuted(true);
	}
	
	public void continueTask(ProcessExecutor pe,Parameter[] parameters)
	{
		executeOut(pe,parameters);
	}
	
	/**
	 * Returns the outgoing transitions chosen by the parameters. Example: with parameters [a=5]
	 * and one condition on paraName a whose Compare accepts 5 and names "approve", ts becomes
	 * {"approve"}. Of the out transitions {approve, reject}, only approve is then returned. If
	 * conditions exist but none is met, the result is empty.
	 */
	public Set getOutTransitions(Parameter[] parameters)
	{
		//没有参数,则直接指向所有Transitions
		if(parameters==null||parameters.length<1||conditionTransition==null||conditionTransition.length==0)
		{
			return getOutTransitions();
		}
		
		Set ts=new HashSet();
		int len=conditionTransition.length;
		for(int i=0;i<len;i++)
		{
			ConditionTransition ct=conditionTransition[i];
			

			// Only the first parameter whose name equals the condition's paraName is evaluated;
			// the break ends the search even when the condition fails.
			int j=0;
			int jen=parameters.length;
			for(;j<jen;j++)
			{
				
				if(!ComparatorUtils.equals(parameters[j].getName(), ct.getParaName()))
				{
					continue;
				}
				
				Object val=ct.execute(parameters[j]);
				if(val != null)
				{
					ts.add(val);
				}
				
				break;
			}//每一个参数
			
		}//每一个ConditionTransition
		
		// Filtering by name keeps only transitions that leave this task; a name in ts with no
		// matching transition is dropped.
		Set rt=new HashSet();
		Iterator it=this.getOutTransitions().iterator();
		TransitionImpl tran;
		while(it.hasNext())
		{
			tran=(TransitionImpl)it.next();
			if(ts.contains(tran.getName()))
			{
				rt.add(tran);
			}
		}
		
		return rt;
	}
	
	/**
	 * Runs every chosen transition not taken before, recording its name in the executed-out set.
	 * At the last element of the set, the task is removed from the executor and its stored record
	 * is deleted before that transition runs. A skipped last element still triggers the removal.
	 * An empty choice throws NoBranchException.
	 */
	protected void executeOut(ProcessExecutor pe,Parameter[] parameters)
	{
		Set pointed=getOutTransitions(parameters);
		int size=pointed.size();
		if(size==0)
		{
			//没有找到指向的任务
			throw new NoBranchException();
		}
		
		int index=0;
		TransitionImpl transition;
		for(Iterator it=pointed.iterator();it.hasNext();)
		{
			index++;
			transition=(TransitionImpl)it.next();
			
			//已执行过的出口跳过
			if(getExecutedOutTransitions().contains(transition.getName()))
			{
				if(index==size)
				{
					pe.removeTask(this);
					remove();
				}
				continue;
			}
			
			// saveOrUpdate is called only when the name was newly added to the executed-out set.
			if(addExecutedOutTransition(transition.getName()))
			{
				saveOrUpdate();
			}
			if(index==size)
			{
				pe.removeTask(this);
				remove();
			}
			pe.executeTransition(transition);
		}
	}
	
	public void writeXML(XMLPrintWriter writer)
	{
		// The class attribute names the concrete task type.
		writer.startTAG("Task").attr("class",getClass().getName());
		
		super.writeXML(writer);
		
		writer.startTAG("Subname").textNode(subname).end();
		
		writer.startTAG("Parentname").textNode(parentname).end();
		
		// The tag is written only when conditions exist, as readXML leaves them null without it.
		if(conditionTransition!=null)
		{
			ProcessIOUtils.writeTriggerTransitions(conditionTransition,writer);
		}
		
		writer.end();
	}
	
	public void readXML(XMLableReader reader)
	{
		super.readXML(reader);
		
		// readXML is called once per child node; Subname is matched exactly, while Parentname is
		// matched without regard to case.
		if(reader.isChildNode())
		{
			String tagName=reader.getTagName();
			if(tagName.equals("Subname"))
			{
				setSubname(reader.getElementValue());
			}
			else if(tagName.equals("TriggerTransitions"))
			{
				conditionTransition=ProcessIOUtils.readTriggerTransitions(reader);
			}
			else if(tagName.equalsIgnoreCase("Parentname"))
			{
				setParentname(reader.getElementValue());
			}
		}
	}
	
	/**
	 * Any exception is logged as a warning, so fields set before the failure keep their new
	 * values.
	 */
	public void parseJSON(JSONObject jo)
	{
		try
		{
			super.parseJSON(jo);
			
			if(jo.has("subname"))
			{
				setSubname(jo.getString("subname"));
			}
			
			if(jo.has("parentname"))
			{
				setParentname(jo.getString("parentname"));
			}
			
			if(jo.has("conditiontransitions"))
			{
				JSONArray ja=jo.getJSONArray("conditiontransitions");
				ConditionTransition ct;
				// Because a HashSet collects the entries, the array follows set iteration order
				// rather than JSON order; ConditionTransition defines no equals, so no entries
				// merge.
				Set ps=new HashSet();
				int len=ja.length();
				for(int i=0;i<len;i++)
				{
					ct=new ConditionTransition();
					ct.parseJSON(ja.getJSONObject(i));
					ps.add(ct);
				}
				conditionTransition=(ConditionTransition[])ps.toArray(new ConditionTransition[ps.size()]);
			}
		}catch(Exception e)
		{
			FRContext.getLogger().log(Level.WARNING,e.getMessage());
		}
	}
	
	public JSONObject createJSON()
	{
		JSONObject jo=super.createJSON();
		try
		{
			// subname and parentname are always written, even when null; conditions are written
			// only when at least one exists.
			jo.put("subname",getSubname());
			
			jo.put("parentname", getParentname());
			
			if(conditionTransition!=null&&conditionTransition.length>0)
			{
				JSONArray ja=new JSONArray();
				int len=conditionTransition.length;
				for(int i=0;i<len;i++)
				{
					ja.put(conditionTransition[i].createJSON());
				}
				jo.put("conditiontransitions", ja);
			}
		}catch(JSONException e)
		{
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return jo;
	}
	
	/**
	 * Compares subname and parentname after the inherited checks; conditionTransition takes no
	 * part.
	 */
	public boolean equals(Object ob)
	{
		if(!super.equals(ob))return false;
		
		if(!(ob instanceof SubProTask))return false;
		if(!ComparatorUtils.equals(subname, ((SubProTask)ob).subname))return false;
		
		if(!ComparatorUtils.equals(parentname, ((SubProTask)ob).parentname))return false;
		return true;
	}
}
