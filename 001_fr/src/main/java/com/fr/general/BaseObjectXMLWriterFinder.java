/*
 * Picks an ObjectXMLWriter for a value so that it can be written to XML together with a short type
 * tag. The as method tests the value against a fixed sequence of types and returns the writer for
 * the first match, so an object that fits several checks is written by the earliest one. Booleans,
 * boxed numbers and big numbers write their toString text, and dates write epoch milliseconds.
 * Images go through GeneralXMLTools, while array, formula, parameter and widget-name values are
 * wrapped in XML writers that hold the value itself. Anything unmatched is turned into string
 * text.
 */
package com.fr.general;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayData;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.js.WidgetName;
import com.fr.stable.xml.ObjectXMLWriter;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XML;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.Image;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class BaseObjectXMLWriterFinder implements ObjectXMLWriterFinder {

    //XML转化，将各种类型转化为响应的XML
    public ObjectXMLWriter as(Object ob) {
        // Java null and the Primitive.NULL marker both map to the NULL writer, so both are written
        // with the same NULL tag.
        if (ob == null || ob == Primitive.NULL) {
            return new NULL();

        }
        if (ob instanceof Boolean) {
            return new BOOLEAN((Boolean) ob);

        }
        if (ob instanceof Integer) {
            return new INTEGER((Integer) ob);

        }
        if (ob instanceof Long) {
            return new LONG((Long) ob);

        }
        if (ob instanceof Double) {
            return new DOUBLE((Double) ob);

        }
        if (ob instanceof Float) {
            return new FLOAT((Float) ob);

        }
        if (ob instanceof BigInteger) {
            return new BIGI((BigInteger) ob);

        }
        if (ob instanceof BigDecimal) {
            return new BIGD((BigDecimal) ob);

        }
        if (ob instanceof Date) {
            return new DATE((Date) ob);

        }
        if (ob instanceof Image) {
            return new IMAGE((Image) ob);
        }
        // ArrayData is checked before the formula, parameter and widget-name interfaces, so an
        // object that implements ArrayData and one of those is written as FARRAY.
        if (ob instanceof ArrayData) {
            return new FARRAYXML((ArrayData) ob);

        }

        // A formula whose own XML tag is "TFC" is tagged RFormula; every other formula provider is
        // tagged Formula.
        if (ob instanceof FormulaProvider) {
            if (((FormulaProvider) ob).getXmlTag().equals("TFC")) {
                return new RESULTFORMULA((FormulaProvider) ob);
            } else {
                return new FORMULA((FormulaProvider) ob);
            }
        }

        if (ob instanceof ParameterProvider) {
            return new PARA((ParameterProvider) ob);

        }

        if (ob instanceof WidgetName) {
            return new WIDGETNAME((WidgetName) ob);

        }
        
        // 其它类型都按字符串写出
        return new ElseAsString(ob);
    }

    /**
     * Overrides only type(), so the NULL tag alone identifies the value.
     */
    private static class NULL extends ObjectXMLWriter {
        public String type() {
            return "NULL";
        }
    }

    /**
     * Base for writers that put the value's toString text into a text node; each subclass sets ob
     * in its constructor and supplies its own type tag.
     */
    public abstract static class ToString extends ObjectXMLWriter {

        protected Object ob;

        public void writeXML(XMLPrintWriter writer) {
            writer.textNode(ob.toString());
        }
    }

    private static class BOOLEAN extends ToString {


        BOOLEAN(Boolean b) {
            ob = b;
        }

        public String type() {
            return "B";
        }
    }

    private static class INTEGER extends ToString {


        INTEGER(Integer i) {
            this.ob = i;
        }

        public String type() {
            return "I";
        }
    }

    private static class LONG extends ToString {

        LONG(Long i) {
            this.ob = i;
        }

        public String type() {
            return "L";
        }
    }

    private static class DOUBLE extends ToString {


        DOUBLE(Double d) {
            ob = d;
        }

        public String type() {
            return "D";
        }

    }

    private static class FLOAT extends ToString {


        FLOAT(Float f) {
            ob = f;
        }

        public String type() {
            return "F";
        }

    }


    private static class BIGI extends ToString {


        BIGI(BigInteger bi) {
            ob = bi;
        }

        public String type() {
            return "BigInteger";
        }
    }

    private static class BIGD extends ToString {

        BIGD(BigDecimal bd) {
            ob = bd;
        }

        public String type() {
            return "BigDecimal";
        }
    }


    /**
     * Writes the date as a number rather than as formatted text, so the written value does not
     * depend on locale or time zone.
     */
    private static class DATE extends ObjectXMLWriter {

        private Date d;

        DATE(Date d) {
            this.d = d;
        }

        public String type() {
            return "Date";
        }

        //写出date从1970年1月1日起的毫秒数
        public void writeXML(XMLPrintWriter writer) {
            // getTime counts milliseconds from the epoch, so a date one second after it is written
            // as 1000.
            writer.textNode(String.valueOf(d.getTime()));
        }
    }

    private static class IMAGE extends ObjectXMLWriter {

        private Image im;

        IMAGE(Image im) {
            this.im = im;
        }

        public String type() {
            return "Image";
        }

        /**
         * Encoding the image is left entirely to GeneralXMLTools.writeImage.
         */
        public void writeXML(XMLPrintWriter writer) {
            GeneralXMLTools.writeImage(writer, this.im);
        }
    }

    /**
     * Keeps the array in the inherited xml field for the XML base class, and only the FARRAY tag
     * is chosen here.
     */
    private static class FARRAYXML extends XML {
        public FARRAYXML(ArrayData farray) {
            super.xml = farray;
        }

        public String type() {
            return "FARRAY";
        }

    }


    private static class WIDGETNAME extends XML {

        public WIDGETNAME(WidgetName wn) {
            super.xml = wn;
        }

        
        public String type() {
            return "WidgetName";
        }

        
        /**
         * Any class whose name ends in .WidgetName is reported by the short name WidgetName; other
         * classes keep their full name.
         */
        public String className() {
            String className = xml.getClass().getName();
            if (className.endsWith(".WidgetName")) {
                className = "WidgetName";
            }
            return className;
        }
    }

    private static class FORMULA extends XML {

        FORMULA(FormulaProvider f) {
            this.xml = f;
        }

        
        public String type() {
            return "Formula";
        }

        
        /**
         * The same shortening rule applies here: a class name ending in .Formula becomes Formula.
         */
        public String className() {
            String className = xml.getClass().getName();
            if (className.endsWith(".Formula")) {
                className = "Formula";
            }
            return className;
        }
    }

    private static class RESULTFORMULA extends XML {

        RESULTFORMULA(FormulaProvider f) {
            this.xml = f;
        }

        
        public String type() {
            return "RFormula";
        }

        
        /**
         * A class ending in .ResultFormula is reported as RFormula, which matches this writer's
         * type tag.
         */
        public String className() {
            String className = xml.getClass().getName();
            if (className.endsWith(".ResultFormula")) {
                className = "RFormula";
            }
            return className;
        }
    }


    /**
     * Unlike the other XML wrappers here, this one does not override className.
     */
    private static class PARA extends XML {

        PARA(ParameterProvider p) {
            xml = p;
        }

        
        public String type() {
            return "Parameter";
        }
    }

    
    /**
     * 把其它类型的对象写为字符串
     */
    public static class ElseAsString extends ObjectXMLWriter {
        
        /**
         * Fallback value, kept as given and converted to text only when it is written.
         */
        private Object ob;
        
        public ElseAsString(Object ob) {
            this.ob = ob;
        }

        //writer的textNode核心是字符串
        public void writeXML(XMLPrintWriter writer) {
            // GeneralUtils.objectToString turns the value into text, and
            // StableUtils.writeSpecialString processes that text before it becomes the node
            // content.
            writer.textNode(StableUtils.writeSpecialString(GeneralUtils.objectToString(ob)));
        }
    }

}
