/*
 * A style action that replaces the font of the target cells with the stored FRFont, for the scope
 * set in the base class. Its XML holds the base Scope node plus an FRFont node.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 改变字体.
 */
public class FRFontHighlightAction extends AbstractStyleHighlightAction {
    private FRFont font;

    public FRFontHighlightAction() {
    }

    public FRFontHighlightAction(FRFont font, int scope) {
        super(scope);
        this.font = font;
    }

    public FRFont getFont() {
        return font;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    protected Style modStyle(Style style) {
        return style.deriveFRFont(font);
    }

    public void readXML(XMLableReader reader) {
        // Each child node goes to the base class first so the Scope node is read as well.
        super.readXML(reader);
        if (reader.isChildNode() && "FRFont".equals(reader.getTagName())) {
            this.font = BaseXMLUtils.readFRFont(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null font is not written and stays null when read back.
        if (font != null) {
            BaseXMLUtils.writeFRFont(writer, font);
        }
    }

    public boolean equals(Object o) {
        // Equal only when class, scope and font all match.
        return super.equals(o) && ComparatorUtils.equals(font, ((FRFontHighlightAction) o).font);
    }
}
