/*
 * Converts printed pages to and from XML for applet printing. xmlizable writes one ReportPage: the
 * page attributes, each clipped page, optionally the settings, header and footer, and then the
 * shared style list. deXmlizable parses a UTF-8 string back into a ReportPage.XMLReportPage.
 * xmlizable4SinglePage writes only each page's paper setting. deXmlizable4SinglePage turns each
 * PaperSetting child back into a SinglePagePrintable, in the order written.
 */
package com.fr.page;

import com.fr.base.io.XMLReadHelper;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印页面的 XML: 根节点 ReportPage, 子节点 PageAttr, ClippedPage, ReportSettings, Header, Footer, StyleList;
 * 纸张列表的根节点 SinglePages, 每页一个 PaperSetting.
 */
public class PageXmlOperator implements PageXmlProvider {
    public void xmlizable(ReportPageProvider page, OutputStream out, boolean readReportSettings) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("ReportPage");
        int[] xy = page.getXY();
        // x and y come from getXY()[0] and [1]; page numbers both within the report and across the
        // chain are written.
        writer.startTAG("PageAttr").attr("currentpagenumber", page.getCurrentPageNumber())
                .attr("totalpagenumber", page.getTotalPages()).attr("x", xy[0]).attr("y", xy[1])
                .attr("bsCurrentPageNumber", page.getBsCurrentPageNumber())
                .attr("bsTotalPageNumber", page.getBsTotalPageNumber()).end();
        ClippedPageProvider[] clippedPages = page.getPages();
        // A null clipped-page array writes no ClippedPage tags.
        for (int i = 0; clippedPages != null && i < clippedPages.length; i++) {
            writer.startTAG("ClippedPage");
            clippedPages[i].writeXML(writer);
            writer.end();
        }
        // When false, the settings, header and footer are left out entirely, not written empty.
        if (readReportSettings) {
            if (page.getReportSettings() != null) {
                page.getReportSettings().writeXML(writer);
            }
            writeHF(writer, "Header", page.getHeader());
            writeHF(writer, "Footer", page.getFooter());
        }
        // 格子只写了样式的序号, 样式表写在最后
        SynchronizedStyleList.getSynchronizedStyleList().xmlizeStyleList(writer);
        writer.end();
        // Flushes without closing, so the caller's stream stays open.
        writer.flush();
    }

    private void writeHF(XMLPrintWriter writer, String tag, ReportHFProvider hf) {
        if (hf != null) {
            writer.startTAG(tag);
            hf.writeXML(writer);
            writer.end();
        }
    }

    /**
     * 读回一页. 读的错误都报成IOException, 打印小程序按取页失败处理.
     */
    public ReportPageProvider deXmlizable(String xml) throws IOException {
        try {
            // UTF-8 is used both for the bytes and for the reader, so non-ASCII text survives the
            // round trip.
            XMLableReader reader = XMLReadHelper.createXMLableReader(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
            ReportPage.XMLReportPage page = new ReportPage.XMLReportPage();
            reader.readXMLObject(page);
            reader.close();
            return page;
        } catch (IOException e) {
            // An IOException passes through unchanged; any other failure is wrapped with its cause
            // kept.
            throw e;
        } catch (Exception e) {
            IOException io = new IOException(e.getMessage());
            io.initCause(e);
            throw io;
        }
    }

    public void xmlizable4SinglePage(BaseSinglePagePrintable[] pages, OutputStream out) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("SinglePages");
        for (int i = 0; i < pages.length; i++) {
            PaperSettingProvider paperSetting = pages[i].getPaperSetting();
            // A page with no paper is written with a default, so the number and order of
            // PaperSetting entries match the pages.
            if (paperSetting == null) {
                paperSetting = new PaperSetting();
            }
            paperSetting.writeXML(writer);
        }
        writer.end();
        writer.flush();
    }

    public BaseSinglePagePrintable[] deXmlizable4SinglePage(InputStream in) throws Exception {
        XMLableReader reader = XMLReadHelper.createXMLableReader(in, "UTF-8");
        final List pages = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Only PaperSetting children create pages; other tags are skipped.
                if (reader.isChildNode() && PaperSetting.XML_TAG.equals(reader.getTagName())) {
                    PaperSetting paperSetting = new PaperSetting();
                    reader.readXMLObject(paperSetting);
                    pages.add(new SinglePagePrintable(paperSetting));
                }
            }
        });
        reader.close();
        return (BaseSinglePagePrintable[]) pages.toArray(new BaseSinglePagePrintable[pages.size()]);
    }
}
