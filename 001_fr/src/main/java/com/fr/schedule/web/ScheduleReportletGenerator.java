/*
 * Singleton ReportletGenerator that returns a new ScheduleReportlet for the path schedule, matched
 * exactly, or schedulereport, matched ignoring case, and null for any other path.
 */
package com.fr.schedule.web;

import com.fr.web.core.Reportlet;
import com.fr.web.reportlet.ReportletGenerator;

public class ScheduleReportletGenerator implements ReportletGenerator {
	
	private static ScheduleReportletGenerator instance = null;

	public static ScheduleReportletGenerator getInstance() {
		if (instance == null) {
            instance = new ScheduleReportletGenerator();
        }
		return instance;
	}
	
	private ScheduleReportletGenerator(){
		
	}

	@Override
	public Reportlet generate(String reportletPath) {
		// For example, Schedule returns null, while SCHEDULEREPORT gets a reportlet.
		if (!"schedule".equals(reportletPath) && !"schedulereport".equalsIgnoreCase(reportletPath)) {
			return null;
		}
		return new ScheduleReportlet();
	}

}
