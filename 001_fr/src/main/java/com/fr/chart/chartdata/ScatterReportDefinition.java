/*
 * Defines scatter chart data taken from report cells as an ordered list of ScatterSeriesValue
 * entries added to the base ReportDataDefinition settings. Series arrive through add or from XML,
 * where each ScatterSeriesValue child of a ScatterDefinition element is parsed and appended in
 * order; writeXML produces the same nesting and leaves out ScatterDefinition when the list is
 * empty. Cell-reference shifts, equality and cloning each walk every series, and a clone gets its
 * own list of cloned series.
 */
package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * 散点图的单元格数据定义: 若干个系列(ScatterSeriesValue)
 */
public class ScatterReportDefinition extends ReportDataDefinition {

    private static final long serialVersionUID = 7301722604373557812L;
    public static final String XML_TAG = "ScatterReportDefinition";

    /**
     * Raw list that must hold only ScatterSeriesValue objects, because modDefinitionFormulaString,
     * writeXML and clone cast every element to that type.
     */
    private ArrayList seriesList = new ArrayList();

    public ScatterReportDefinition() {
    }

    public int size() {
        return seriesList.size();
    }

    public Object get(int index) {
        // An index outside 0 to size() - 1 throws IndexOutOfBoundsException from ArrayList.
        return seriesList.get(index);
    }

    public void add(ScatterSeriesValue seriesValue) {
        seriesList.add(seriesValue);
    }

    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
        // Base references are shifted first, then the name, x and y of each series in list order.
        super.modDefinitionFormulaString(mod);
        for (int i = 0; i < seriesList.size(); i++) {
            ((ScatterSeriesValue) seriesList.get(i)).modDefinitionFormulaString(mod);
        }
    }

    public void readXML(XMLableReader reader) {
        // The base reader sees every child node; this method then acts only on a ScatterDefinition
        // child.
        super.readXML(reader);
        if (reader.isChildNode() && "ScatterDefinition".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && ScatterSeriesValue.XML_TAG.equals(reader.getTagName())) {
                        // Reading appends, so series already in the list are kept ahead of those
                        // read from XML.
                        add((ScatterSeriesValue) reader.readXMLObject(new ScatterSeriesValue()));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Base content goes inside this definition's own tag, ahead of the series block.
        super.writeXML(writer);
        if (!seriesList.isEmpty()) {
            writer.startTAG("ScatterDefinition");
            for (int i = 0; i < seriesList.size(); i++) {
                ((ScatterSeriesValue) seriesList.get(i)).writeXML(writer);
            }
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        // Two definitions are equal only with equal series in the same order and equal base
        // settings.
        return ob instanceof ScatterReportDefinition
                && ComparatorUtils.equals(((ScatterReportDefinition) ob).seriesList, seriesList)
                && super.equals(ob);
    }

    public Object clone() throws CloneNotSupportedException {
        ScatterReportDefinition cloned = (ScatterReportDefinition) super.clone();
        // A fresh list keeps adds and removes on the clone away from the original, and each series
        // is cloned, which also copies its Formula values.
        cloned.seriesList = new ArrayList();
        for (int i = 0; i < seriesList.size(); i++) {
            cloned.seriesList.add(((ScatterSeriesValue) seriesList.get(i)).clone());
        }
        return cloned;
    }
}
