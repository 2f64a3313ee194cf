/*
 * Quartz job whose execute method does nothing when the scheduler fires it.
 */
package com.fr.process.pdl.processdefine;

import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;

public class TaskJob implements Job {

	public void execute(JobExecutionContext context) throws JobExecutionException {
	}

}
