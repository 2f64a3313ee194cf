/*
 * A lazily created single instance that returns a new ADHOCReportlet for the path "adhocreport",
 * in any letter case, and null for any other path.
 */
package com.fr.adhoc.report;

import com.fr.web.core.Reportlet;
import com.fr.web.reportlet.ReportletGenerator;

public class AdhocReportletGenerator implements ReportletGenerator {
	
	private static AdhocReportletGenerator instance = null; 
	
	public static AdhocReportletGenerator getInstance() {
		if(instance == null){
			instance = new AdhocReportletGenerator();
		}
		return instance;
	}
	
	private AdhocReportletGenerator(){}
	
	/**
	 * 获取ADHOCReportlet
	 */
	public Reportlet generate(String reportletPath) {
		if("adhocreport".equalsIgnoreCase(reportletPath)){
			return new ADHOCReportlet();
		}
		return null;
	}

}
