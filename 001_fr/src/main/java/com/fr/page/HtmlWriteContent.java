/*
 * writeContent writes cell blocks using the repository; writeChartContent writes a chart painter's
 * output at a given dimension.
 */
package com.fr.page;

import com.fr.base.chart.BaseChartPainter;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import java.awt.Dimension;

/**
 * 把一页中的内容块写成 html.
 */
public interface HtmlWriteContent {
    void writeContent(Tag parentTag, ClippedPageProvider page, Repository repo);

    void writeChartContent(Tag parentTag, BaseChartPainter chartPainter, ClippedPageProvider page, Dimension dim);
}
