/*
 * Produces the result of a BIPolyGEModelBlock. Every workbook that the template block iterates
 * over is executed with this executor's parameters. The first block of each workbook's first
 * report is collected into one BIPolyGEModelResBlock. That result then takes the template block's
 * attributes, name and bounds.
 */
package com.fr.bi.report.core.cal;

import com.fr.bi.report.poly.BIAnalyPolyBlock;
import com.fr.bi.report.poly.BIPolyGEModelBlock;
import com.fr.bi.report.poly.BIPolyGEModelResBlock;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.cal.block.BlockSequenceExecuter;
import com.fr.report.core.cal.sheet.SheetExecuter;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;

import java.util.Iterator;
import java.util.Map;

public class BIPolyGEModelBlockExecuter extends SheetExecuter {

	private static final long serialVersionUID = 3142514542275903984L;

	/**
	 * Template block whose workbooks are executed; set once by the constructor.
	 */
	private BIPolyGEModelBlock tplBlock = null;

	public BIPolyGEModelBlockExecuter(TemplateReport tplReport,
			BIPolyGEModelBlock tplBlock, Map parameterMap,
			BlockSequenceExecuter blockExe) {
		super(parameterMap);
		this.tplBlock = tplBlock;
	}

	public ResultBlock execute4Poly(Actor format, long paper_index) {
		BIPolyGEModelResBlock resultBlock = new BIPolyGEModelResBlock();
		Iterator it = tplBlock.getWBIterator();
		while (it.hasNext()) {
			// Each workbook must execute to an AnalyWorkBook whose report 0 is an AnalyPolySheet,
			// otherwise the casts throw ClassCastException. Only block 0 of that sheet is kept, so
			// any further reports or blocks are dropped.
			AnalyPolySheet sheet = (AnalyPolySheet) ((AnalyWorkBook) ((WorkBook) it
					.next()).execute(parameterMap, format)).getReport(0);
			resultBlock.addResBlock((BIAnalyPolyBlock) sheet.getBlock(0));
		}
		// Attributes, name and bounds are copied only after all sub-results are added; with an
		// empty iterator the result still gets them but holds no blocks.
		resultBlock.setBlockAttr(tplBlock.getBlockAttr());
		resultBlock.setBlockName(tplBlock.getBlockName());
		resultBlock.setBounds(tplBlock.getBounds());
		return resultBlock;
	}

}
