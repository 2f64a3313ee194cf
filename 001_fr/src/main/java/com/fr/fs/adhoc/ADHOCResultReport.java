/*
 * Wraps a paged workbook so that ADHOCFile.writeFile exports it to a file; getSuffix gives .cpr,
 * which ADHOCReportNode.getICON checks.
 */
package com.fr.fs.adhoc;

import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;

import java.io.OutputStream;

/**
 * @description 封装即时分析结果cpr
 */
public class ADHOCResultReport extends ADHOCFile{
	public static final String SUFFIXNAME = ".cpr";
	public static final int TYPE = 0;
	private PageWorkBook result;

	@Override
	protected void save(OutputStream out) throws Exception {
		// The workbook must be a PageRWorkBook, because export is reached through that cast.
		if(result != null) {
			((PageRWorkBook) result).export(out);
		}else {
			throw new RuntimeException("report is null");
		}
	}

	public ADHOCResultReport(PageWorkBook result) {
		this.result = result;
	}

	@Override
	public String getSuffix() {
		return SUFFIXNAME;
	}
	
}
