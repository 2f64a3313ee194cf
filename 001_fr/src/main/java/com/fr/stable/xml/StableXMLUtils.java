/*
 * Static helpers that read a parameter through the factory and write parameters and cell positions
 * with XMLPrintWriter.
 */
package com.fr.stable.xml;

import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.bridge.StableFactory;

/**
 * 读写参数和行列的xml
 */
public class StableXMLUtils {

    private StableXMLUtils() {
    }

    /**
     * 把当前节点读成参数
     */
    public static ParameterProvider readParameter(XMLableReader reader) {
        ParameterProvider parameter = (ParameterProvider) StableFactory.createXmlObject("Parameter");
        // The factory can return null for the "Parameter" name; then nothing is read from the
        // reader and null is returned.
        if (parameter != null) {
            reader.readXMLObject(parameter);
        }
        return parameter;
    }

    /**
     * 写成&lt;Parameter&gt;节点
     */
    public static void writeParameter(XMLPrintWriter writer, ParameterProvider parameter) {
        if (parameter == null) {
            return;
        }
        writer.startTAG(parameter.xmlTag());
        parameter.writeXML(writer);
        writer.end();
    }

    /**
     * 写成&lt;Parameters&gt;节点, 数组为空时不写
     */
    public static void writeParameters(XMLPrintWriter writer, ParameterProvider[] parameters) {
        if (parameters == null || parameters.length == 0) {
            return;
        }
        // The wrapper tag comes from the first element, which must not be null; null entries after
        // it are skipped by writeParameter.
        writer.startTAG(parameters[0].arrayXMLTag());
        for (int i = 0; i < parameters.length; i++) {
            writeParameter(writer, parameters[i]);
        }
        writer.end();
    }

    /**
     * 写成&lt;ColumnRow column=".." row=".."/&gt;
     */
    public static void writeColumnRow(XMLPrintWriter writer, ColumnRow columnRow) {
        if (columnRow == null) {
            return;
        }
        // No child is written, so end() closes the element as a self-closing tag, e.g. <ColumnRow
        // column="1" row="2"/>.
        writer.startTAG("ColumnRow").attr("column", columnRow.getColumn()).attr("row", columnRow.getRow()).end();
    }
}
