/*
 * Quartz job that starts a process by name. The merged job data map supplies the name under
 * "ProcessName", and a new ProcessExecutor is started with userStart(1).
 */
package com.fr.process.pdl.processdefine;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDataMap;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;

public class ProcessJob implements Job{
	public static final String NAME = "ProcessName";
	
	
	public ProcessJob(){
		
	}

	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap jobDataMap = context.getMergedJobDataMap();
		String processName = jobDataMap.getString(NAME);
		ProcessExecutor pe = new ProcessExecutor(processName);
		try {
			pe.userStart(1l);
		} catch (Exception e) {
			// Failures are printed, not rethrown, so Quartz treats the run as finished normally.
			e.printStackTrace();
		}
	}
	
}
