/*
 * An analysis result report that adds floatIterator and writeHtml, which renders sheet reportIndex
 * into the container tag using the given writers and repository.
 */
package com.fr.report.report;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import java.util.Iterator;

/**
 * 数据分析结果报表, 输出为 html.
 */
public interface AnalyReport extends ResultReport {
    Iterator floatIterator();

    void writeHtml(Tag sheet_container_tag, HTMLWriter htmlWriter, CellHtmlWriter cellWriter, int reportIndex, Repository repo);
}
