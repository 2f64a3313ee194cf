/*
 * Header/footer element whose displayed text is the value of a formula. getText evaluates the
 * stored formula on each call, and readXML/writeXML add a Formula child to the text and font that
 * the superclass handles.
 */
package com.fr.base.headerfooter;

import com.fr.base.Utils;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 页眉页脚里的公式, 显示公式算出的值.
 */
public class FormulaHFElement extends TextHFElement {

    /**
     * The default is empty. The constructor and setter accept null, and getText treats null the
     * same as empty.
     */
    private String formulaContent = "";

    public FormulaHFElement() {
    }

    public FormulaHFElement(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public boolean equals(Object obj) {
        // super.equals compares exact classes, so the cast below is safe and only another
        // FormulaHFElement with the same text and font gets this far.
        if (!(obj instanceof FormulaHFElement) || !super.equals(obj)) {
            return false;
        }
        String other = ((FormulaHFElement) obj).formulaContent;
        return formulaContent == null ? other == null : formulaContent.equals(other);
    }

    /**
     * 公式的值, 算不出时为公式本身
     *
     * @return 文字
     */
    public String getText() {
        if (formulaContent == null || formulaContent.length() == 0) {
            return "";
        }
        try {
            // A new Calculator is built on every call. If evaluation throws UtilEvalError, the raw
            // formula text is returned instead.
            return Utils.objectToString(Calculator.createCalculator().evalValue(formulaContent));
        } catch (UtilEvalError e) {
            return formulaContent;
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Formula".equals(reader.getTagName())) {
            String tmpVal = reader.getElementValue();
            formulaContent = tmpVal == null ? "" : tmpVal;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // An empty or null formula writes no Formula tag, so reading the XML back leaves a new
        // instance at its empty default.
        if (formulaContent != null && formulaContent.length() > 0) {
            writer.startTAG("Formula").textNode(formulaContent).end();
        }
    }
}
