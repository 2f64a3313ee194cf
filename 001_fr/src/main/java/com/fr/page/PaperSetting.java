/*
 * Holds one paper setting (size, margins, orientation) and moves it to and from XML. Orientation
 * is an attribute, and size and margin are child nodes whose lengths are written as FU longs.
 * readXML is called once per node, so each call handles either the root attributes or a single
 * child. clone also clones the size and the margin, not just the outer object.
 */
package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.general.ComparatorUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 纸张设置的默认实现. 默认 A4 纵向, 页边距上下 0.27 英寸, 左右 0.75 英寸.
 * 页面模块以名字 PaperSetting 注册它.
 */
public class PaperSetting implements PaperSettingProvider {
    public static final String XML_TAG = "PaperSetting";

    private PaperSize paperSize = PaperSize.PAPERSIZE_A4;
    private Margin margin = new Margin();
    private int orientation = PORTRAIT;

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * 长度都按 FU 写出.
     */
    public void readXML(XMLableReader reader) {
        // A missing orientation attribute means PORTRAIT, matching writeXML, which leaves it out
        // for portrait. A landscape object that reads XML without the attribute therefore becomes
        // portrait.
        if (reader.isAttr()) {
            this.orientation = reader.getAttrAsInt("orientation", PORTRAIT);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("PaperSize".equals(tagName)) {
                // A fresh PaperSize replaces the field rather than being mutated in place, so a
                // size shared with others (such as the initial A4 constant) is left untouched. A
                // missing width or height keeps the current size's value.
                PaperSize size = new PaperSize();
                size.setWidth(FU.getInstance(reader.getAttrAsLong("width", paperSize.getWidth().toFU())));
                size.setHeight(FU.getInstance(reader.getAttrAsLong("height", paperSize.getHeight().toFU())));
                this.paperSize = size;
            } else if ("Margin".equals(tagName)) {
                // Margin is handled the same way: a new object is built, and each side falls back
                // to the current margin's value when its attribute is absent.
                Margin m = new Margin();
                m.setTop(FU.getInstance(reader.getAttrAsLong("top", margin.getTop().toFU())));
                m.setLeft(FU.getInstance(reader.getAttrAsLong("left", margin.getLeft().toFU())));
                m.setBottom(FU.getInstance(reader.getAttrAsLong("bottom", margin.getBottom().toFU())));
                m.setRight(FU.getInstance(reader.getAttrAsLong("right", margin.getRight().toFU())));
                this.margin = m;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (orientation != PORTRAIT) {
            writer.attr("orientation", orientation);
        }
        // A null size or margin produces no child node. Reading such XML back keeps whatever size
        // or margin the reading object already had.
        if (paperSize != null) {
            writer.startTAG("PaperSize").attr("width", paperSize.getWidth().toFU())
                    .attr("height", paperSize.getHeight().toFU()).end();
        }
        if (margin != null) {
            writer.startTAG("Margin").attr("top", margin.getTop().toFU()).attr("left", margin.getLeft().toFU())
                    .attr("bottom", margin.getBottom().toFU()).attr("right", margin.getRight().toFU()).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        PaperSetting cloned = (PaperSetting) super.clone();
        if (paperSize != null) {
            cloned.paperSize = (PaperSize) paperSize.clone();
        }
        if (margin != null) {
            cloned.margin = (Margin) margin.clone();
        }
        return cloned;
    }

    /**
     * Only another PaperSetting can be equal. Another PaperSettingProvider implementation with the
     * same values is not.
     */
    public boolean equals(Object o) {
        return o instanceof PaperSetting
                && orientation == ((PaperSetting) o).orientation
                && ComparatorUtils.equals(paperSize, ((PaperSetting) o).paperSize)
                && ComparatorUtils.equals(margin, ((PaperSetting) o).margin);
    }
}
