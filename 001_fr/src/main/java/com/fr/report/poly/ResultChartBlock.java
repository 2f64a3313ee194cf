/*
 * Base for a chart block in a computed poly report, holding a chart painter, a name, bounds and
 * block attributes. The effective width and height come from the bounds and are zero when no
 * bounds are set. The XML form is a PCBAttr element with the name and the bounds in FU, plus an
 * optional ChartPainter element. writeCommonXML writes the same content as writeXML.
 */
package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.block.ResultBlock;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 计算结果中的图表块: 已取好数据的图表, 按块的大小画出.
 */
public abstract class ResultChartBlock implements ResultBlock, Cloneable {
    protected BaseChartPainter chartPainter;
    protected String blockName;
    protected UnitRectangle bounds;
    protected PolyBlockAttr blockAttr;

    public BaseChartPainter getChartPainter() {
        return chartPainter;
    }

    public void setChartPainter(BaseChartPainter chartPainter) {
        this.chartPainter = chartPainter;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public UnitRectangle getBounds() {
        // Returns a new UnitRectangle built from the field rather than the field itself, while
        // setBounds stores what it is given.
        return bounds == null ? null : new UnitRectangle(bounds);
    }

    public void setBounds(UnitRectangle bounds) {
        this.bounds = bounds;
    }

    public PolyBlockAttr getBlockAttr() {
        return blockAttr;
    }

    public void setBlockAttr(PolyBlockAttr blockAttr) {
        this.blockAttr = blockAttr;
    }

    public boolean isCells() {
        return false;
    }

    /**
     * 图表画的宽度: 块的宽度.
     */
    public UNIT getEffectiveWidth() {
        // With no bounds the size is zero, so callers need no null check.
        return bounds == null ? UNIT.ZERO : bounds.width;
    }

    public UNIT getEffectiveHeight() {
        return bounds == null ? UNIT.ZERO : bounds.height;
    }

    public void writeCommonXML(XMLPrintWriter writer) {
        writeXML(writer);
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("PCBAttr".equals(tagName)) {
            // Missing attributes default to an empty name and to zero position and size, so a bare
            // PCBAttr still gives non-null bounds.
            blockName = reader.getAttrAsString("blockName", StringUtils.EMPTY);
            bounds = new UnitRectangle(FU.getInstance(reader.getAttrAsLong("x", 0)), FU.getInstance(reader.getAttrAsLong("y", 0)),
                    FU.getInstance(reader.getAttrAsLong("width", 0)), FU.getInstance(reader.getAttrAsLong("height", 0)));
        } else if ("ChartPainter".equals(tagName)) {
            chartPainter = (BaseChartPainter) GeneralXMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PCBAttr");
        // An empty name is left out, and it reads back as the empty default.
        if (StringUtils.isNotEmpty(blockName)) {
            writer.attr("blockName", blockName);
        }
        if (bounds != null) {
            // Each value is written through toFU so that readXML can rebuild it with
            // FU.getInstance.
            writer.attr("x", bounds.x.toFU()).attr("y", bounds.y.toFU()).attr("width", bounds.width.toFU()).attr("height", bounds.height.toFU());
        }
        writer.end();
        if (chartPainter != null) {
            GeneralXMLTools.writeXMLable(writer, chartPainter, "ChartPainter");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // chartPainter and blockName stay shared with the original; only bounds and blockAttr are
        // cloned.
        ResultChartBlock cloned = (ResultChartBlock) super.clone();
        if (bounds != null) {
            cloned.bounds = (UnitRectangle) bounds.clone();
        }
        if (blockAttr != null) {
            cloned.blockAttr = (PolyBlockAttr) blockAttr.clone();
        }
        return cloned;
    }
}
