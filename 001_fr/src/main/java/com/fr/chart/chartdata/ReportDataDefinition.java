/*
 * Base for chart data definitions that take their data from report cells. It keeps the category
 * name, often a formula referring to cells, top limits for categories and series with flags for
 * discarding the rest, and optional Present objects for category and series names. Subclasses open
 * their own tag before calling writeXML here, and call this class first from readXML,
 * modDefinitionFormulaString and clone before handling their own parts.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.TopDefinition;
import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * 单元格数据定义的父类: 分类名(一般是引用单元格的公式), 前几个分类和系列的限制, 分类和系列名的形态.
 * 写出XML时只写这些公共内容, 外层标签由子类写.
 */
public abstract class ReportDataDefinition implements TopDefinition {

    private static final long serialVersionUID = 8054916434290581353L;

    /**
     * Any object; clone copies it separately only when it is a Formula.
     */
    private Object categoryName;
    /**
     * Both limits default to -1, the same value readXML uses when a Top attribute is missing.
     */
    private int topCate = -1;
    private int topSeries = -1;
    private boolean discardOtherCate = false;
    private boolean discardOtherSeries = false;
    private Present categoryPresent;
    private Present seriesPresent;

    public void setCategoryName(Object categoryName) {
        this.categoryName = categoryName;
    }

    public Object getCategoryName() {
        return categoryName;
    }

    public int getTopCate() {
        return topCate;
    }

    public void setTopCate(int topCate) {
        this.topCate = topCate;
    }

    public int getTopSeries() {
        return topSeries;
    }

    public void setTopSeries(int topSeries) {
        this.topSeries = topSeries;
    }

    public boolean isDiscardOtherCate() {
        return discardOtherCate;
    }

    public void setDiscardOtherCate(boolean discardOtherCate) {
        this.discardOtherCate = discardOtherCate;
    }

    public boolean isDiscardOtherSeries() {
        return discardOtherSeries;
    }

    public void setDiscardOtherSeries(boolean discardOtherSeries) {
        this.discardOtherSeries = discardOtherSeries;
    }

    public Present getCategoryPresent() {
        return categoryPresent;
    }

    public void setCategoryPresent(Present categoryPresent) {
        this.categoryPresent = categoryPresent;
    }

    public Present getSeriesPresent() {
        return seriesPresent;
    }

    public void setSeriesPresent(Present seriesPresent) {
        this.seriesPresent = seriesPresent;
    }

    /**
     * 插入删除行列时修改公式中的单元格引用
     *
     * @param mod 行列的修改
     */
    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
        // Only the category name is passed to mod here; subclasses adjust their own formulas after
        // calling this.
        mod.mod_object(categoryName);
    }

    public void readXML(XMLableReader reader) {
        // Called once per node while reading; each tag sets only its own fields, so tags absent
        // from the XML leave the current values.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Category".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // The category is stored as a nested O element decoded by
                        // GeneralXMLTools.readObject; the last one read wins.
                        if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                            categoryName = GeneralXMLTools.readObject(reader);
                        }
                    }
                });
            } else if ("Top".equals(tagName)) {
                topCate = reader.getAttrAsInt("topCate", -1);
                topSeries = reader.getAttrAsInt("topSeries", -1);
                discardOtherCate = reader.getAttrAsBoolean("discardOtherCate", false);
                discardOtherSeries = reader.getAttrAsBoolean("discardOtherSeries", false);
            } else if ("CategoryPresent".equals(tagName)) {
                categoryPresent = readPresent(reader);
            } else if ("SeriesPresent".equals(tagName)) {
                seriesPresent = readPresent(reader);
            }
        }
    }

    private static Present readPresent(XMLableReader reader) {
        // The anonymous reader cannot assign a local variable, so it stores the result in this
        // one-element array; with no Present child null is returned.
        final Present[] res = new Present[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Present".equals(reader.getTagName())) {
                    res[0] = (Present) GeneralXMLTools.readXMLable(reader);
                }
            }
        });
        return res[0];
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null category writes no Category element and so reads back as null.
        if (categoryName != null) {
            writer.startTAG("Category");
            GeneralXMLTools.writeObject(writer, categoryName);
            writer.end();
        }
        // Top is always written, so the limits and flags are kept even at their defaults.
        writer.startTAG("Top").attr("topCate", topCate).attr("topSeries", topSeries)
                .attr("discardOtherCate", discardOtherCate).attr("discardOtherSeries", discardOtherSeries).end();
        if (categoryPresent != null) {
            writer.startTAG("CategoryPresent");
            // Each Present is written under a Present child, which readPresent looks for.
            GeneralXMLTools.writeXMLable(writer, categoryPresent, "Present");
            writer.end();
        }
        if (seriesPresent != null) {
            writer.startTAG("SeriesPresent");
            GeneralXMLTools.writeXMLable(writer, seriesPresent, "Present");
            writer.end();
        }
    }

    public boolean equals(Object ob) {
        return ob instanceof ReportDataDefinition
                && ComparatorUtils.equals(((ReportDataDefinition) ob).categoryName, categoryName)
                && ((ReportDataDefinition) ob).topCate == topCate
                && ((ReportDataDefinition) ob).topSeries == topSeries
                && ((ReportDataDefinition) ob).discardOtherCate == discardOtherCate
                && ((ReportDataDefinition) ob).discardOtherSeries == discardOtherSeries
                && ComparatorUtils.equals(((ReportDataDefinition) ob).categoryPresent, categoryPresent)
                && ComparatorUtils.equals(((ReportDataDefinition) ob).seriesPresent, seriesPresent);
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares every field; a Formula category is cloned so the copy has its own,
        // while the two Present objects stay shared.
        ReportDataDefinition cloned = (ReportDataDefinition) super.clone();
        if (categoryName instanceof com.fr.base.Formula) {
            cloned.categoryName = ((com.fr.base.Formula) categoryName).clone();
        }
        return cloned;
    }
}
