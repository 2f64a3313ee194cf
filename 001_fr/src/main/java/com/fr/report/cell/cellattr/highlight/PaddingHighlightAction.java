/*
 * Style highlight action that sets left and right padding on a cell style, with modStyle supplying
 * the change and the scope handed to AbstractStyleHighlightAction. The two byte values round-trip
 * through a Padding XML tag written after the superclass content.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.Style;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 设置单元格两边的空格样式
 * <br/>
 */
public class PaddingHighlightAction extends AbstractStyleHighlightAction {
    /**
     * Both sides default to 2, the same value readXML uses for a missing attribute.
     */
    private byte paddingLeft = 2;
    private byte paddingRight = 2;

    public PaddingHighlightAction() {
    }

    public PaddingHighlightAction(byte paddingLeft, byte paddingRight, int scope) {
        super(scope);
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    public byte getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(byte paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public byte getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(byte paddingRight) {
        this.paddingRight = paddingRight;
    }

    protected Style modStyle(Style style) {
        // Returns a Style derived from the one passed in, with both padding values applied.
        return style.derivePadding(paddingLeft, paddingRight);
    }

    public void readXML(XMLableReader reader) {
        // Superclass nodes are read first; a Padding child then sets both sides, each falling back
        // to 2 when its attribute is missing.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if ("Padding".equals(name)) {
                this.setPaddingLeft(reader.getAttrAsByte("left", (byte) 2));
                this.setPaddingRight(reader.getAttrAsByte("right", (byte) 2));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written after the superclass content, with both attributes always present.
        writer.startTAG("Padding").attr("left", paddingLeft).attr("right", paddingRight).end();
    }

    public boolean equals(Object o) {
        return o instanceof PaddingHighlightAction && super.equals(o) &&
                this.paddingLeft == ((PaddingHighlightAction) o).paddingLeft &&
                this.paddingRight == ((PaddingHighlightAction) o).paddingRight;
    }
}
