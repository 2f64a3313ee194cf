/*
 * Result block that can write itself as HTML, given the background tag, the HTML and cell writers,
 * the report index and a repository.
 */
package com.fr.report.block;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * 数据分析结果中的块, 输出为 html.
 */
public interface AnalyPolyBlock extends ResultBlock {
    void writeHtml(Tag backgroundTag, HTMLWriter htmlWriter, CellHtmlWriter cellWriter, int reportIndex, Repository repo);
}
