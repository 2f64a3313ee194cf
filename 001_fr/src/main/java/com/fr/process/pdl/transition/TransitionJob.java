/*
 * Quartz job class that LimitDayTransition schedules. Its constants are keys into the job data
 * map, where NAME holds the transition name and PROCESSEXECUTORID the executor id.
 */
package com.fr.process.pdl.transition;

import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;

public class TransitionJob
		implements Job
{
	public static String NAME="TransitionJob";
	public static String DAYS="Days";
	public static String PROCESSEXECUTORID="ProcessExecutorID";
	
	public void execute(JobExecutionContext context)
			throws JobExecutionException
	{
		
	}
}
