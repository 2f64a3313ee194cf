/*
 * Base for table data that carries an array of parameters: setParameters turns null into an empty
 * array, readXML and writeXML handle a Parameters block, and clone deep-copies the array, while a
 * subclass supplies only createDataModel(Calculator), which the name and row-count overloads call.
 */
package com.fr.data;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 带参数的数据集. 子类生成数据; 指定名字或行数的生成方式默认都与不指定时相同.
 */
public abstract class AbstractParameterTableData implements TableData {
    protected Parameter[] parameters = new Parameter[0];

    public ParameterProvider[] getParameters(Calculator calculator) {
        // Returns the stored array itself, not a copy; the calculator argument is not used here.
        return parameters == null ? new Parameter[0] : parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        this.parameters = parameters == null ? new Parameter[0] : Parameter.providers2Parameter(parameters);
    }

    public abstract DataModel createDataModel(Calculator calculator);

    /**
     * The name and row count arguments are ignored; a subclass that can honour them has to
     * override these overloads.
     */
    public DataModel createDataModel(Calculator calculator, String name) {
        return createDataModel(calculator);
    }

    public DataModel createDataModel(Calculator calculator, int rowCount) {
        return createDataModel(calculator);
    }

    public void readXML(XMLableReader reader) {
        // Only a child Parameters element is handled; each Parameter inside it is read in order,
        // and the result replaces the whole array.
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            final List list = new ArrayList();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                        list.add(StableXMLUtils.readParameter(reader));
                    }
                }
            });
            parameters = Parameter.providers2Parameter((ParameterProvider[]) list.toArray(new ParameterProvider[list.size()]));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        StableXMLUtils.writeParameters(writer, parameters);
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractParameterTableData cloned = (AbstractParameterTableData) super.clone();
        if (parameters != null) {
            cloned.parameters = new Parameter[parameters.length];
            // Each Parameter is cloned, so editing the copy's parameters leaves the original's
            // untouched.
            for (int i = 0; i < parameters.length; i++) {
                cloned.parameters[i] = (Parameter) parameters[i].clone();
            }
        }
        return cloned;
    }
}
