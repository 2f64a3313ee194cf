/*
 * Wraps a single chart so it can be drawn as a fixed-size preview icon and saved in XML.
 * createIconImage renders the chart against its plot's sample data, not report data. equals and
 * clone both work on the wrapped chart.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartIcon;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;

/**
 * 即时分析中选择图表类型时的小图标: 用示例数据画出图表
 */
public class ChartIcon4ADHOC implements BaseChartIcon, XMLable {

    private static final long serialVersionUID = -1618207574411532744L;

    /**
     * The icon size is fixed at 120 by 90 at 96 dpi, and getIconWidth and getIconHeight report the
     * same values.
     */
    private static final int ICON_WIDTH = 120;
    private static final int ICON_HEIGHT = 90;
    private static final int ICON_RESOLUTION = 96;

    private Chart chart;

    public ChartIcon4ADHOC(Chart chart) {
        this.chart = chart;
    }

    public void setBaseChart(BaseChart chart) {
        this.chart = (Chart) chart;
    }

    public Chart getChart() {
        return chart;
    }

    /**
     * 用绘图区的示例数据画出图标
     */
    public Image createIconImage() {
        // Returns null when there is no chart or plot, since the sample data comes from the plot.
        if (chart == null || chart.getPlot() == null) {
            return null;
        }
        return chart.createGlyph(chart.getPlot().defaultChartData()).toImage(ICON_WIDTH, ICON_HEIGHT, ICON_RESOLUTION);
    }

    public int getIconWidth() {
        return ICON_WIDTH;
    }

    public int getIconHeight() {
        return ICON_HEIGHT;
    }

    public void readXML(XMLableReader reader) {
        // Only a Chart child element is read; it replaces any chart already held.
        if (reader.isChildNode() && Chart.XML_TAG.equals(reader.getTagName())) {
            chart = (Chart) reader.readXMLObject(new Chart());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ChartIcon4ADHOC");
        // A null chart writes an empty ChartIcon4ADHOC element, and reading that back leaves the
        // chart unchanged.
        if (chart != null) {
            chart.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof ChartIcon4ADHOC && ComparatorUtils.equals(((ChartIcon4ADHOC) ob).chart, chart);
    }

    public Object clone() throws CloneNotSupportedException {
        ChartIcon4ADHOC cloned = (ChartIcon4ADHOC) super.clone();
        if (chart != null) {
            // Clones the chart, so changes to the copy's chart do not reach this icon.
            cloned.chart = (Chart) chart.clone();
        }
        return cloned;
    }
}
