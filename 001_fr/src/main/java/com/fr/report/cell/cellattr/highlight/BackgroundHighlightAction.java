/*
 * A style action that replaces the background of the target cells with the stored Background, for
 * the scope set in the base class. Its XML holds the base Scope node plus a Background node.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 改变背景.
 */
public class BackgroundHighlightAction extends AbstractStyleHighlightAction {
    private Background background;

    public BackgroundHighlightAction() {
    }

    public BackgroundHighlightAction(Background background, int scope) {
        super(scope);
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    protected Style modStyle(Style style) {
        // Returns the style from deriveBackground and does not change the style passed in.
        return style.deriveBackground(background);
    }

    public void readXML(XMLableReader reader) {
        // The same callback handles both Scope and Background child nodes, so the base class is
        // asked first.
        super.readXML(reader);
        if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
            this.background = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null background is not written and stays null when read back.
        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
    }

    public boolean equals(Object o) {
        // Equal only when class, scope and background all match.
        return super.equals(o) && ComparatorUtils.equals(background, ((BackgroundHighlightAction) o).background);
    }
}
