/*
 * Base for chart results that keep a list of named charts and the index of the selected one. XML
 * covers only the selected index, through a PainterAttr element; the list itself is not written
 * here. Equality compares the index and the list, and a clone gets its own list holding the same
 * chart objects.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表结果的父类: 一组命名的图(NameObject), 以及当前选中的序号
 */
public abstract class AbstractChartPainter implements XMLable {

    private static final long serialVersionUID = 1520913461254393766L;

    protected List nameObjectList = new ArrayList();
    /**
     * Starts at 0 and is stored as given, with no range check against the list here.
     */
    private int selectedIndex = 0;

    public AbstractChartPainter() {
    }

    /**
     * 当前选中(要画出)的图的序号
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * 去掉全部的图
     */
    public void removeAllNameObject() {
        nameObjectList.clear();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "PainterAttr".equals(reader.getTagName())) {
            // If the attribute is absent, the index reads as 0.
            selectedIndex = reader.getAttrAsInt("selectedIndex", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PainterAttr").attr("selectedIndex", selectedIndex).end();
    }

    public boolean equals(Object ob) {
        return ob instanceof AbstractChartPainter
                && ((AbstractChartPainter) ob).selectedIndex == selectedIndex
                && ComparatorUtils.equals(((AbstractChartPainter) ob).nameObjectList, nameObjectList);
    }

    /**
     * 克隆得到新的列表, 图本身是共用的
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractChartPainter cloned = (AbstractChartPainter) super.clone();
        cloned.nameObjectList = new ArrayList(nameObjectList);
        return cloned;
    }
}
