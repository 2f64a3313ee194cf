/*
 * Holds one free-form pattern text and carries it through equality checks and XML persistence.
 * writeXML adds a CusReg child, with the text in its ct attribute, after the parent's output.
 * readXML picks that child up again, so both methods must use the same tag and attribute name.
 */
package com.fr.form.ui.reg;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class CustomReg extends AbstractReg {
    public static final String XML_TAG = "CusReg";

    private String regText;

    public CustomReg() {
        super();
    }

    public CustomReg(String regText) {
        super();

        this.setRegText(regText);
    }

    public void setRegText(String regText) {
        this.regText = regText;
    }

    public String toRegText() {
        return this.regText;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CustomReg)) {
            return false;
        }

        String otherText = ((CustomReg) obj).regText;
        // Two instances are equal when both texts are null or the texts match; the parent state is
        // not compared.
        return regText == null ? otherText == null : regText.equals(otherText);
    }


    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();

            if (nodeName.equals(XML_TAG)) {
                regText = reader.getAttrAsString("ct", null);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // A null or empty text writes no child, so reading the XML back leaves regText unset.
        if (!StringUtils.isEmpty(regText)) {
            writer.startTAG(XML_TAG)
                    .attr("ct", regText)
                    .end();
        }
    }
}
