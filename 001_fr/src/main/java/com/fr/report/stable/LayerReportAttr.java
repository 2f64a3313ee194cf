/*
 * Row-engine settings held as a page-query flag and a count per page, read from and written to the
 * attributes of one LayerReportAttr tag. Copies come from the shallow Object clone, which is
 * enough because both fields are primitives.
 */
package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;

/**
 * 行式引擎设置: 大数据量报表逐层计算, 可按页查询数据.
 */
public class LayerReportAttr implements XMLable, Serializable {
    public static final String XML_TAG = "LayerReportAttr";
    public static final int DEFAULT_COUNT_PER_PAGE = 30;

    private boolean pageQuery = false;
    private int countPerPage = DEFAULT_COUNT_PER_PAGE;

    public boolean isPageQuery() {
        return pageQuery;
    }

    public void setPageQuery(boolean pageQuery) {
        this.pageQuery = pageQuery;
    }

    public int getCountPerPage() {
        return countPerPage;
    }

    public void setCountPerPage(int countPerPage) {
        this.countPerPage = countPerPage;
    }

    /**
     * Only the attribute pass is handled. An absent attribute resets its field to the default
     * rather than keeping the current value; for example, no countPerPage gives 30.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            pageQuery = reader.getAttrAsBoolean("isPageQuery", false);
            countPerPage = reader.getAttrAsInt("countPerPage", DEFAULT_COUNT_PER_PAGE);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Both attributes are always written, so reading them back restores exactly these values.
        writer.startTAG(XML_TAG).attr("isPageQuery", pageQuery).attr("countPerPage", countPerPage).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof LayerReportAttr && pageQuery == ((LayerReportAttr) o).pageQuery
                && countPerPage == ((LayerReportAttr) o).countPerPage;
    }
}
