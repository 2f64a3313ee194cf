/*
 * Holds the four side line styles and colors of a cell border that a highlight applies when its
 * condition holds. The values can come from a CellBorderStyle or from a Border XML node. They go
 * back out either as a new CellBorderStyle or, in action, as a border derived onto the current
 * cell's style. Every value passes through getLine or getColor on the way out, while equals
 * compares the raw fields plus whatever the superclass compares.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.CellBorderStyle;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 满足条件后的设置边框动作
 */
public class BorderHighlightAction extends AbstractHighlightAction {

    /**
     * Line style codes per side, kept as the int values the CellBorderStyle getters return; 0 is
     * the value after the no-argument constructor and when an XML attribute is missing.
     */
    private int topLine;
    private int bottomLine;
    private int leftLine;
    private int rightLine;
    /**
     * Colors per side; they stay null after the no-argument constructor, while readXML falls back
     * to Color.black for absent attributes.
     */
    private Color topColor;
    private Color bottomColor;
    private Color leftColor;
    private Color rightColor;

    public BorderHighlightAction() {

    }

    public BorderHighlightAction(CellBorderStyle border) {
        // A null border leaves every line at 0 and every color null, the same state the
        // no-argument constructor gives.
        if (border == null) {
            return;
        }
        this.topLine = border.getTopStyle();
        this.topColor = border.getTopColor();
        this.bottomLine = border.getBottomStyle();
        this.bottomColor = border.getBottomColor();
        this.leftLine = border.getLeftStyle();
        this.leftColor = border.getLeftColor();
        this.rightLine = border.getRightStyle();
        this.rightColor = border.getRightColor();
    }

    public CellBorderStyle getCellBorder() {
        // A fresh CellBorderStyle is built on each call, so a caller may change the result without
        // touching this action's fields.
        CellBorderStyle border = new CellBorderStyle();
        border.setTopStyle(getLine(topLine));
        border.setBottomStyle(getLine(bottomLine));
        border.setLeftStyle(getLine(leftLine));
        border.setRightStyle(getLine(rightLine));
        border.setTopColor(getColor(topColor));
        border.setBottomColor(getColor(bottomColor));
        border.setLeftColor(getColor(leftColor));
        border.setRightColor(getColor(rightColor));

        return border;
    }

    public void action(CellElement currentCellElement, Calculator calculator) {
        if (currentCellElement == null) {

            return;
        }
        // The cell's style is replaced by the one deriveBorder returns from it, with all four
        // sides passed in top, bottom, left, right order.
        Style style = currentCellElement.getStyle();
        currentCellElement.setStyle(style.deriveBorder(getLine(topLine), getColor(topColor), getLine(bottomLine), getColor(bottomColor), getLine(leftLine), getColor(leftColor), getLine(rightLine), getColor(rightColor)));
    }

    public int getLine(int line){
        // Both branches return the argument: for 5 the first branch gives 5, for 0 the second
        // gives 0.
        if(line != 0){
            return line;
        }
        return 0;
    }

    public Color getColor(Color color) {
        // Compares by reference; when color is the Color.black constant that same constant comes
        // back, otherwise the argument does, so null also passes through as null.
        if (color != Color.black) {
            return color;
        }
        return Color.black;
    }

    public void readXML(XMLableReader reader) {
        // Only a child tag named Border is read; each missing attribute falls back to 0 for a line
        // or Color.black for a color.
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if ("Border".equals(name)) {
                topLine = reader.getAttrAsInt("topLine", 0);
                topColor = reader.getAttrAsColor("topColor", Color.black);
                bottomLine = reader.getAttrAsInt("bottomLine", 0);
                bottomColor = reader.getAttrAsColor("bottomColor", Color.black);
                leftLine = reader.getAttrAsInt("leftLine", 0);
                leftColor = reader.getAttrAsColor("leftColor", Color.black);
                rightLine = reader.getAttrAsInt("rightLine", 0);
                rightColor = reader.getAttrAsColor("rightColor", Color.black);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Line attributes are always written, while each color is written as its RGB int only when
        // non-null, so a null color is absent from the XML and reads back as Color.black.
        writer.startTAG("Border").attr("topLine", getLine(topLine)).attr("bottomLine", getLine(bottomLine)).attr("leftLine", getLine(leftLine)).attr("rightLine", getLine(rightLine));
        if (topColor != null) {
            writer.attr("topColor", getColor(topColor).getRGB());
        }
        if (bottomColor != null) {
            writer.attr("bottomColor", getColor(bottomColor).getRGB());
        }
        if (leftColor != null) {
            writer.attr("leftColor", getColor(leftColor).getRGB());
        }
        if (rightColor != null) {
            writer.attr("rightColor", getColor(rightColor).getRGB());
        }
        writer.end();

        StringBuffer s = new StringBuffer();
        s.append("<Border").append(" topLine=\"").append(getLine(topLine)).append("\" bottomLine=\"").append(getLine(bottomLine)).append("\" leftLine=\"").append(getLine(leftLine)).append("\" rightLine=\"").append(getLine(rightLine)).append("\">").append("</Border>");
        if (topColor != null) {
            s.append("\" topColor=\"").append(getColor(topColor).getRGB());
        }
        if (bottomColor != null) {
            s.append("\" bottomColor=\"").append(getColor(bottomColor).getRGB());
        }
        if (leftColor != null) {
            s.append("\" leftColor=\"").append(getColor(leftColor).getRGB());
        }
        if (rightColor != null) {
            s.append("\" rightColor=\"").append(getColor(rightColor).getRGB());
        }
    }

    @Override
    public boolean equals(Object o) {
        // Colors are compared through ComparatorUtils.equals rather than by reference as in
        // getColor.
        return o instanceof BorderHighlightAction && super.equals(o) &&
                this.topLine == ((BorderHighlightAction) o).topLine &&
                this.bottomLine == ((BorderHighlightAction) o).bottomLine &&
                this.leftLine == ((BorderHighlightAction) o).leftLine &&
                this.rightLine == ((BorderHighlightAction) o).rightLine &&
                ComparatorUtils.equals(this.topColor, ((BorderHighlightAction) o).topColor) &&
                ComparatorUtils.equals(this.bottomColor, ((BorderHighlightAction) o).bottomColor) &&
                ComparatorUtils.equals(this.leftColor, ((BorderHighlightAction) o).leftColor) &&
                ComparatorUtils.equals(this.rightColor, ((BorderHighlightAction) o).rightColor);
    }
}
