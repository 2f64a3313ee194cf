/*
 * Holds what pagination records for a split cell: the full paint rectangle, the clipped visible
 * rectangle and the original value. writeXML emits P and C rectangle nodes and then the original
 * value, each only when it is non-null. readXML handles one child tag per call and ignores any
 * other tag.
 */
package com.fr.report.cell.cellattr;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * 单元格被分页拆开时的信息: 整个单元格的绘制区域, 当前页可见的裁剪区域, 以及单元格的原值.
 */
public class BrokenCellInfo implements XMLable, Serializable {
    private Rectangle paintInfo;
    private Rectangle clipInfo;
    private Object oriValue;

    public BrokenCellInfo() {
    }

    public BrokenCellInfo(Rectangle paintInfo, Rectangle clipInfo, Object oriValue) {
        this.paintInfo = paintInfo;
        this.clipInfo = clipInfo;
        this.oriValue = oriValue;
    }

    public Rectangle getPaintInfo() {
        return paintInfo;
    }

    public Rectangle getClipInfo() {
        return clipInfo;
    }

    public Object getOriValue() {
        return oriValue;
    }

    /**
     * 子节点 P(绘制区域)和 C(裁剪区域)的属性 x, y, w, h, 以及原值.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("P".equals(tagName)) {
            paintInfo = readRectangle(reader);
        } else if ("C".equals(tagName)) {
            clipInfo = readRectangle(reader);
        } else if ("O".equals(tagName)) {
            oriValue = GeneralXMLTools.readObject(reader);
        }
    }

    private Rectangle readRectangle(XMLableReader reader) {
        // Missing attributes fall back to 0, so an empty P node yields a zero-size rectangle at
        // (0,0).
        return new Rectangle(reader.getAttrAsInt("x", 0), reader.getAttrAsInt("y", 0),
                reader.getAttrAsInt("w", 0), reader.getAttrAsInt("h", 0));
    }

    public void writeXML(XMLPrintWriter writer) {
        writeRectangle(writer, "P", paintInfo);
        writeRectangle(writer, "C", clipInfo);
        if (oriValue != null) {
            GeneralXMLTools.writeObject(writer, oriValue);
        }
    }

    private void writeRectangle(XMLPrintWriter writer, String tag, Rectangle rect) {
        if (rect != null) {
            // Example: a 100 by 20 rectangle at (0,40) is written as a tag with x 0, y 40, w 100
            // and h 20, which readRectangle turns back into the same rectangle.
            writer.startTAG(tag).attr("x", rect.x).attr("y", rect.y).attr("w", rect.width).attr("h", rect.height).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // When it succeeds, Object.clone copies fields only, so the clone shares the same
        // Rectangle and value objects with this instance.
        return super.clone();
    }
}
