/*
 * A chart hyperlink that opens a dialog holding another chart. Its click script stores the link
 * itself in the session's chart source and requests the pop_chart command, which
 * ChartPopIframeAction answers. The link carries a dialog title and the chart collection to draw,
 * and reads and writes both inside a PopChart element.
 */
package com.fr.chart.web;

import com.fr.base.TemplateUtils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.ChartWebSource;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.js.ChartHyperlink;
import com.fr.stable.core.UUID;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

/**
 * 弹出web图表
 */
public class ChartHyperPoplink extends ChartHyperlink {

    private static final long serialVersionUID = 8024209654350751479L;
    private String chartDigTitle = "";
    private BaseChartCollection cc;

    /**
     * A random UUID with hyphens turned into underscores, giving each instance its own key in the
     * session store.
     */
    private transient String ID = UUID.randomUUID().toString().replaceAll("-", "_");


    public void setChartDigTitle(String chartDigTitle) {
        this.chartDigTitle = chartDigTitle;
    }

    public String getChartDigTitle() {
        return this.chartDigTitle;
    }

    public String getChartOpCmd() {
        return "pop_chart";
    }

    @Override
    public boolean isRealeted() {
        return false;
    }


    public void setChartCollection(BaseChartCollection cc) {
        this.cc = cc;
    }

    public BaseChartCollection getChartCollection() {
        return this.cc;
    }

    protected String actionJS(Repository repo) {

        Map chartHyperlinkMap = new HashMap();
        chartHyperlinkMap.put("ChartHyperlink_Value", this);
        String chartHyperlinkSourceID = "ChartHyperlink__" + ID;
        // The link sits under ChartHyperlink_Value in a map stored as ChartHyperlink__ plus ID;
        // ChartPopIframeAction looks it up by its ChartHyperlink_ID parameter and reads the same
        // inner key.
        ChartWebSource.putChartSource(repo.getSessionID(), chartHyperlinkSourceID, chartHyperlinkMap);

        Map tplRenderMap = new HashMap();
        tplRenderMap.put("chartCMD", getChartOpCmd());
        tplRenderMap.put("sourceID", chartHyperlinkSourceID);
        try {
            // If building the parameter path fails, the error is logged and paraPath is left out
            // of the template values.
            tplRenderMap.put("paraPath", createParaPath(repo));
        } catch (Exception e1) {
            FRLogger.getLogger().error("Error in Pop Chart Para");
        }
        tplRenderMap.put("successFunction", getSuccessFunction(repo));


        try {
            // The template is read as GBK and filled with the values above; any failure yields an
            // empty script.
            return TemplateUtils.renderParameter4Tpl(TemplateUtils.readTemplate2String("/com/fr/chart/web/chartHyperlinkJS.tpl", "GBK"), tplRenderMap);
        } catch (Exception e) {
            FRLogger.getLogger().error("Error in HyperlinkJS.");
            return "";
        }
    }

    private String getSuccessFunction(Repository repo) {
        // Hands the server's reply, the JSON built by ChartPopIframeAction, to
        // FR.showIframeDialog.
        return "success:function(popIframeJS){(FR).showIframeDialog(popIframeJS)}";
    }

    /**
     * 读取xml.
     *
     */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if (nodeName.equals("PopChart")) {
                // The title defaults to an empty string, and the nested reader picks up only a
                // ChartCollection child.
                this.setChartDigTitle(reader.getAttrAsString("title", ""));
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if ("ChartCollection".equals(reader.getTagName())) {
                                setChartCollection((ChartCollection) reader.readXMLObject(new ChartCollection()));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 输出成xml
     *
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.startTAG("PopChart").attr("title", this.getChartDigTitle());
        // With no chart collection, PopChart is written with its title alone.
        if (this.getChartCollection() != null) {
            writer.startTAG("ChartCollection");
            this.getChartCollection().writeXML(writer);
            writer.end();
        }
        // These two ends close PopChart and then the outer JavaScript element.
        writer.end();
        writer.end();
    }

    /**
     * 是否与另一个对像相等
     *
     */
    @Override
    public boolean equals(Object obj) {
        // Only the title and the chart collection are compared, not state held by the parent
        // hyperlink.
        return obj instanceof ChartHyperPoplink
                && ComparatorUtils.equals(((ChartHyperPoplink) obj).getChartDigTitle(), this.getChartDigTitle())
                && ComparatorUtils.equals(((ChartHyperPoplink) obj).getChartCollection(), this.getChartCollection());
    }
}
