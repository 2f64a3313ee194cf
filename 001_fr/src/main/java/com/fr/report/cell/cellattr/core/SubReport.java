/*
 * Describes a cell whose value is another template, given by a path, together with parameters to
 * pass to it and a flag for also passing the parent's parameters. It is written as a SubReportAttr
 * element followed by a Parameters element. readXML handles whichever of the two child tags is
 * current, so their order does not matter. clone copies each parameter so the copy can be edited
 * on its own.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;
import java.util.Arrays;

/**
 * 子报表: 格子的值是另一张模板, 计算时按参数执行它, 结果画在格子中.
 */
public class SubReport implements XMLable, Cloneable, Serializable {
    public static final String XML_TAG = "SubReport";

    /**
     * 子报表模板的路径(相对 reportlets).
     */
    private String packeePath;
    /**
     * Kept non-null by this initialiser and by setParameters, so clone and equals can use it
     * without null checks.
     */
    private ParameterProvider[] parameters = new ParameterProvider[0];
    /**
     * 是否把主报表的参数也传给子报表.
     */
    private boolean extendParameters = true;

    public SubReport() {
    }

    public SubReport(String packeePath) {
        this.packeePath = packeePath;
    }

    public String getPackeePath() {
        return packeePath;
    }

    public void setPackeePath(String packeePath) {
        this.packeePath = packeePath;
    }

    public ParameterProvider[] getParameters() {
        return parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        // Null becomes an empty array. A non-null array is stored as given, not copied.
        this.parameters = parameters == null ? new ParameterProvider[0] : parameters;
    }

    public boolean isExtendParameters() {
        return extendParameters;
    }

    public void setExtendParameters(boolean extendParameters) {
        this.extendParameters = extendParameters;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("SubReportAttr".equals(tagName)) {
                // A missing packee reads as null, and a missing extendParameters reads as true,
                // matching the field default.
                packeePath = reader.getAttrAsString("packee", null);
                extendParameters = reader.getAttrAsBoolean("extendParameters", true);
            } else if ("Parameters".equals(tagName)) {
                setParameters(BaseXMLUtils.readParameters(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("SubReportAttr");
        // The path is omitted when null, so reading it back yields null again.
        if (packeePath != null) {
            writer.attr("packee", packeePath);
        }
        // Unlike packee, extendParameters is always written, even at its default.
        writer.attr("extendParameters", extendParameters).end();
        StableXMLUtils.writeParameters(writer, parameters);
    }

    public Object clone() throws CloneNotSupportedException {
        SubReport cloned = (SubReport) super.clone();
        // A fresh array keeps the clone from sharing the original's array; each element is copied
        // through BaseUtils.cloneObject.
        cloned.parameters = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            cloned.parameters[i] = (ParameterProvider) BaseUtils.cloneObject(parameters[i]);
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // ComparatorUtils.equals handles a null path on either side, and Arrays.equals compares
        // the parameters pairwise in order.
        return o instanceof SubReport && ComparatorUtils.equals(packeePath, ((SubReport) o).packeePath)
                && Arrays.equals(parameters, ((SubReport) o).parameters)
                && extendParameters == ((SubReport) o).extendParameters;
    }
}
