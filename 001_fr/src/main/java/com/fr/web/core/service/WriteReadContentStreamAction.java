/*
 * Produces the offline-write content page by writing the HTML straight through an HTMLStreamWriter
 * instead of a buffer. buildContent writes only the opening tags of the sheet container and
 * background div, streams the cell table and then adds the float items. writeContent later writes
 * the remaining children and closes both tags. When a frozen position is set, the parent's
 * writeContent is used instead.
 */
package com.fr.web.core.service;

import com.fr.report.cell.FloatElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.script.Calculator;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.core.HTMLStreamWriter;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.AbstractWebReportCase;

import java.awt.Dimension;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * 离线填报读报表内容的命令
 */
public class WriteReadContentStreamAction extends WriteReadContentAction {

    /**
     * 描述：  不再是使用常规的方式获取report的内容，使用stream流的方式处理。
     */
	protected void buildContent(PrintWriter writer, HttpServletRequest req, ECReport report,
			int reportIndex, Repository repo, Tag sheet_container_tag, HTMLWriter htmlWriter,
			AbstractWebReportCase reportCase, CellHtmlWriter cellWriter) {
		// Both sizes are kept at least 1 pixel before the background is drawn.
		int reportWidth = Math.max(reportCase.getColWidth(), 1);
		int reportHeight = Math.max(reportCase.getRowHeight(), 1);

		if (htmlWriter instanceof HTMLStreamWriter) {
			((HTMLStreamWriter) htmlWriter).enable();
		}
		
		Tag backgroundTag = new Tag("div");
		if (ReportUtils.getReportSettings(report).getBackground() != null) {
			BaseHTMLWriterUtils.writeBackground(backgroundTag, ReportUtils.getReportSettings(report).getBackground(), new Dimension(reportWidth, reportHeight), false, repo);
		}
		Iterator floatIt = report.floatIterator();
		while (floatIt.hasNext()) {
			FloatElement floatEl = (FloatElement) floatIt.next();
			// Each float element can widen or heighten the area to its far edge plus 1. Example:
			// left 100px and width 50px make the width at least 151.
			reportWidth = Math.max(reportWidth, floatEl.getLeftDistance().toPixI(repo.getResolution())
					+ floatEl.getWidth().toPixI(repo.getResolution()) + 1);
			reportHeight = Math.max(reportHeight, floatEl.getTopDistance().toPixI(repo.getResolution())
					+ floatEl.getHeight().toPixI(repo.getResolution()) + 1);
		}
		setBackgroundTagSize(backgroundTag, reportWidth, reportHeight);

		// Only the begin tag is written here; the matching end tags come from
		// writeStreamEndContent, so the table generated next lands inside the open div.
		sheet_container_tag.writeBegin(writer);
		
		// The background tag must be the container's first child, because writeStreamEndContent
		// takes it back by index 0.
		sheet_container_tag.sub(backgroundTag);
		backgroundTag.writeBegin(writer);

		// p:cell tag
		generateTableTag(req, reportIndex, repo, htmlWriter, reportCase, cellWriter);

		dealWithFloatItems(report, repo, reportWidth, reportHeight, backgroundTag);
		
	}

    /**
     * 描述：   离线填报的内容和online的不一样
     */
	protected void writeContent(PrintWriter writer, ECReport report, int reportIndex, int pn,
			Repository repo, Calculator c, Tag sheet_container_tag, int totalPage, CellHtmlWriter cellWriter) {
		// Streaming closure applies only without a frozen position; with one, the parent builds
		// the whole content.
		if (getFrozenColumnRow(report) == null) {
			writeStreamEndContent(writer, repo, c, sheet_container_tag, cellWriter);
		} else {
			super.writeContent(writer, report, reportIndex, pn, repo, c, sheet_container_tag, totalPage, cellWriter);
		}
	}
	
    /**
     * 描述：  只写出表格内容
     */
	private void writeStreamEndContent(PrintWriter writer, Repository repo, Calculator c, Tag sheet_container_tag, CellHtmlWriter cellWriter) {
		// The remaining cell output and editor components are added before any tag is closed.
		doElse(cellWriter, c);
		miscellaneous(sheet_container_tag, repo);

		Tag backgroundTag = (Tag) (sheet_container_tag.getSubHtmlList().get(0));
		backgroundTag.writeAllSubTag(writer);
		backgroundTag.writeEnd(writer);

		// Removing it stops writeAllSubTag on the container from writing the background a second
		// time.
		sheet_container_tag.getSubHtmlList().remove(backgroundTag);
		sheet_container_tag.writeAllSubTag(writer);
		sheet_container_tag.writeEnd(writer);
	}

	/**
	 * 描述：  返回HTMLStreamWriter 的对象，主要是不再创建buf
	 */
	protected HTMLWriter getHtmlWriterInstance(PrintWriter writer) {
		return new HTMLStreamWriter(writer);
	}

}
