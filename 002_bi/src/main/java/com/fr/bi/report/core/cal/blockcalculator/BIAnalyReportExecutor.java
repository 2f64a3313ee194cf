/*
 * Poly sheet executor for BI analysis. result() wraps every computed block in a BIAnalyReport that
 * carries the template's report attributes. getExeType reports the "bi" actor.
 */
package com.fr.bi.report.core.cal.blockcalculator;

import com.fr.bi.report.BIAnalyReport;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.report.ResultReport;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;

import java.util.Map;

public class BIAnalyReportExecutor extends PolyWorkSheetExecuter {
	private BIAnalyReport sheet = null;

	public BIAnalyReportExecutor(PolyWorkSheet sheet, Map parameterMap) {
		super(sheet, parameterMap);
	}

	/**
	 * 把全部计算结果块加入BI分析报表
	 */
	@Override
	public ResultReport result() {
		// The report is built on the first call and cached in sheet. Later calls return the same
		// object, so blocks added to reslist afterwards never appear in it.
		if (sheet == null) {
			sheet = new BIAnalyReport();
			tplReport.copyReportAttr(sheet);
			int size = reslist.size();
			for (int i = 0; i < size; i++) {
				// Every entry in reslist must be an AnalyPolyBlock, otherwise the cast throws.
				sheet.addBlock((AnalyPolyBlock) reslist.get(i));
			}
		}
		return sheet;
	}

	public Actor getExeType() {
		return ActorFactory.getActor("bi");
	}
}
