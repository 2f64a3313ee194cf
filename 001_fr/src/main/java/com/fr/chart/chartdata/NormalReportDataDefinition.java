/*
 * Defines ordinary chart data taken from report cells: the inherited category settings plus an
 * ordered list of SeriesDefinition entries. Formula updates, XML and cloning each handle the
 * inherited part through the parent first and then walk the series list. XML wraps both in this
 * class's tag, with the series under a Series element.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseNormalReportDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一般图表的单元格数据定义: 分类名和若干系列定义(SeriesDefinition)
 */
public class NormalReportDataDefinition extends ReportDataDefinition implements BaseNormalReportDefinition {

    private static final long serialVersionUID = 1573920151183718434L;
    public static final String XML_TAG = "NormalReportDataDefinition";

    /**
     * Raw list; every other method casts its entries to SeriesDefinition, so addAll must only
     * receive those.
     */
    private ArrayList seriesList = new ArrayList();

    public NormalReportDataDefinition() {
    }

    public int size() {
        return seriesList.size();
    }

    public Object get(int index) {
        // No range check here: an invalid index throws from ArrayList.
        return seriesList.get(index);
    }

    public void add(SeriesDefinition definition) {
        seriesList.add(definition);
    }

    public void addAll(List seriesDefinitions) {
        seriesList.addAll(seriesDefinitions);
    }

    public void clear() {
        seriesList.clear();
    }

    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
        // The category reference is adjusted first, then each series, so inserted or deleted rows
        // and columns shift every formula the definition holds.
        super.modDefinitionFormulaString(mod);
        for (int i = 0; i < seriesList.size(); i++) {
            ((SeriesDefinition) seriesList.get(i)).modDefinitionFormulaString(mod);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Series children are appended to the current list without clearing it.
        if (reader.isChildNode() && "Series".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && SeriesDefinition.XML_TAG.equals(reader.getTagName())) {
                        add((SeriesDefinition) reader.readXMLObject(new SeriesDefinition()));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // An empty list writes no Series element and reads back as empty.
        if (!seriesList.isEmpty()) {
            writer.startTAG("Series");
            for (int i = 0; i < seriesList.size(); i++) {
                ((SeriesDefinition) seriesList.get(i)).writeXML(writer);
            }
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof NormalReportDataDefinition
                && ComparatorUtils.equals(((NormalReportDataDefinition) ob).seriesList, seriesList)
                && super.equals(ob);
    }

    public Object clone() throws CloneNotSupportedException {
        NormalReportDataDefinition cloned = (NormalReportDataDefinition) super.clone();
        // super.clone keeps the same list, so a new list of cloned definitions is built; otherwise
        // edits to the copy's series would reach the original.
        cloned.seriesList = new ArrayList();
        for (int i = 0; i < seriesList.size(); i++) {
            cloned.seriesList.add(((SeriesDefinition) seriesList.get(i)).clone());
        }
        return cloned;
    }
}
