/*
 * Holds the printer names for server-side printing and maps them to a ServerPrinter tag with one
 * Printer child per name. Reading clears the list when the reader is at the tag's attributes, and
 * then each Printer child appends its text, so a read replaces earlier names instead of merging
 * with them.
 */
package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;
import java.util.Arrays;

/**
 * 服务器打印可用的打印机.
 */
public class Printer implements XMLable, Serializable {
    public static final String XML_TAG = "ServerPrinter";

    private String[] printers;

    public String[] getPrinters() {
        return printers;
    }

    public void setPrinters(String[] printers) {
        this.printers = printers;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            printers = null;
        } else if (reader.isChildNode() && "Printer".equals(reader.getTagName())) {
            String name = reader.getElementValue();
            if (name != null) {
                // Grows the array by one for each child and copies the old names first. With two
                // names already read, the third child makes an array of length 3 and puts its name
                // at index 2. A child with null text is skipped.
                String[] array = new String[printers == null ? 1 : printers.length + 1];
                if (printers != null) {
                    System.arraycopy(printers, 0, array, 0, printers.length);
                }
                array[array.length - 1] = name;
                printers = array;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null list writes an empty ServerPrinter tag.
        for (int i = 0; printers != null && i < printers.length; i++) {
            writer.startTAG("Printer").textNode(printers[i]).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        Printer cloned = (Printer) super.clone();
        if (printers != null) {
            // The clone gets its own array, so replacing a name in one copy leaves the other copy
            // unchanged.
            cloned.printers = printers.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // Compares names in order, and two null lists count as equal.
        return o instanceof Printer && Arrays.equals(printers, ((Printer) o).printers);
    }
}
