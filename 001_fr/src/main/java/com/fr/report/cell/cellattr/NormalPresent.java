/*
 * A display value that ignores the cell's computed value and always returns one fixed string, kept
 * in the value attribute of a Normal element.
 */
package com.fr.report.cell.cellattr;

import com.fr.base.present.AbstractPresent;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 常规显示值
 *
 */
public class NormalPresent extends AbstractPresent {

    private String value = null;

    public NormalPresent() {
    }

    public NormalPresent(Object ob) {
        // Stores the argument's string form, so a null argument cannot be used here.
        this.value = ob.toString();
    }

    public String getNormalPresent() {
        return this.value;
    }

    /**
     * Both arguments are ignored; the result is the stored string, or null if none was given.
     */
    public Object present(Object value, Calculator calculator) {
        return this.value;
    }


    public boolean equals(Object obj) {
        return obj instanceof NormalPresent
                && ComparatorUtils.equals(this.value, ((NormalPresent) obj).value);
    }

    public void readXML(XMLableReader reader) {
        String tmpVal;
        if (reader.isAttr()) {
            if ((tmpVal = reader.getAttrAsString("value", null)) != null) {
                this.value = tmpVal;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // When no value is set, nothing at all is written.
        if (this.value != null) {
            writer.startTAG("Normal").attr("value", this.value).end();
        }
    }

    public Object present(Object value, Calculator calculator, ColumnRow cr) {
        return present(value, calculator);
    }
}
