/*
 * Abstract base for header/footer elements. It has empty XML read and write hooks for subclasses
 * to override, and a field-by-field copy through Object.clone.
 */
package com.fr.base.headerfooter;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 页眉页脚里的一个元素.
 */
public abstract class HFElement implements XMLable, Serializable {

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
