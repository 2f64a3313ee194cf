/*
 * Header/footer element holding a text string and its font. readXML fills each from a Text or
 * FRFont child node and writeXML writes them back. Several other element types extend it to reuse
 * that storage.
 */
package com.fr.base.headerfooter;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 页眉页脚里的一段文字, 有自己的字体.
 */
public class TextHFElement extends HFElement {

    private String text = "";
    /**
     * setFRFont replaces null with FRFont.getInstance(), so the setter never leaves this field
     * null.
     */
    private FRFont frFont = FRFont.getInstance();

    public TextHFElement() {
    }

    public TextHFElement(String text) {
        this.text = text;
    }

    /**
     * 显示的文字
     *
     * @return 文字
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont == null ? FRFont.getInstance() : frFont;
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes named Text or FRFont change state. A Text node with no value becomes an
        // empty string.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Text".equals(tagName)) {
                String tmpVal = reader.getElementValue();
                text = tmpVal == null ? "" : tmpVal;
            } else if ("FRFont".equals(tagName)) {
                frFont = BaseXMLUtils.readFRFont(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Empty or null text writes no Text tag, but the font is written in every case.
        if (text != null && text.length() > 0) {
            writer.startTAG("Text").textNode(text).end();
        }
        BaseXMLUtils.writeFRFont(writer, frFont);
    }

    public boolean equals(Object obj) {
        // An exact class match is required. For example, a PageNumberHFElement never equals a
        // plain TextHFElement with the same text and font.
        return obj != null && obj.getClass() == getClass()
                && ComparatorUtils.equals(text, ((TextHFElement) obj).text)
                && ComparatorUtils.equals(frFont, ((TextHFElement) obj).frFont);
    }

    public int hashCode() {
        // Only text is hashed. Objects that pass equals have equal text, so they also get equal
        // hashes.
        return text == null ? 0 : text.hashCode();
    }
}
