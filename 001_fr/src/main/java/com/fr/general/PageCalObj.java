/*
 * Holds formula text that can only be evaluated after pagination. resolve hands the text to a
 * page-aware calculator, and the XML methods store it as the text of a PCOBJ element.
 */
package com.fr.general;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 要在分页后才能算的公式(比如页码), 先放在格子里, 分页时再算
 */
public class PageCalObj implements XMLable, Serializable {

    /**
     * 公式的结果要等分页后再算时用的标记
     */
    public static final Object MARK = new Object();

    private String content;

    public PageCalObj(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * 用分页后的算子算出结果
     */
    public Object resolve(CalculatorProvider calculator) throws UtilEvalError {
        // Any UtilEvalError raised by the calculator goes straight to the caller.
        return calculator.eval(content);
    }

    public void readXML(XMLableReader reader) {
        // Content is replaced only when the reader is on the element's attributes and the element
        // text is non-null; in every other case the previous content stays.
        if (reader.isAttr()) {
            String text = reader.getElementValue();
            if (text != null) {
                content = text;
            }
        }
    }

    /**
     * 写成&lt;PCOBJ&gt;公式&lt;/PCOBJ&gt;
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PCOBJ").textNode(content).end();
    }

    /**
     * super.clone shares the content reference, which is an immutable String.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return content;
    }
}
