/*
 * Runs a named user class as a submit job, pushing the job's parameters onto the calculator as a
 * name space for the duration of the call. XML stores the class name under Attributes and the
 * parameters under Parameters; equals compares both, while hashCode uses only the class name.
 */
package com.fr.data;

import com.fr.base.ParameterMapNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义提交事件: 执行一个用户类的doJob(Calculator)方法. 执行时计算器中可以取到事件的参数.
 */
public class ClassSubmitJob implements XMLable {
    public static final String XML_TAG = "ClassSubmitJob";

    private String className;
    private ParameterProvider[] parameters = new ParameterProvider[0];

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public ParameterProvider[] getParameters() {
        return parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        // Null becomes an empty array, so doJob and clone never see a null array.
        this.parameters = parameters == null ? new ParameterProvider[0] : parameters;
    }

    /**
     * 生成用户类的对象并调用它的doJob(Calculator). 类中没有这个方法或执行出错时抛出异常.
     */
    public void doJob(Calculator calculator) throws Exception {
        // newInstance needs an accessible no-argument constructor; getMethod finds only a public
        // doJob taking exactly a Calculator, inherited ones included, and throws
        // NoSuchMethodException otherwise.
        Object job = GeneralUtils.classForName(className).newInstance();
        Method method = job.getClass().getMethod("doJob", new Class[]{Calculator.class});
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(parameters);
        // The name space is pushed only after the class and method are found, so a lookup failure
        // leaves the calculator unchanged; finally removes it even when the job throws.
        calculator.pushNameSpace(ns);
        try {
            method.invoke(job, new Object[]{calculator});
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A checked or runtime exception from the job is rethrown as itself; an Error cause
            // stays wrapped in the InvocationTargetException.
            throw cause instanceof Exception ? (Exception) cause : e;
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        // Attributes supplies the class name, null when the attribute is absent; Parameters
        // replaces the whole parameter array; other child tags are ignored.
        if ("Attributes".equals(tagName)) {
            className = reader.getAttrAsString("class", null);
        } else if ("Parameters".equals(tagName)) {
            final List list = new ArrayList();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                        list.add(StableXMLUtils.readParameter(reader));
                    }
                }
            });
            parameters = (ParameterProvider[]) list.toArray(new ParameterProvider[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("class", className).end();
        StableXMLUtils.writeParameters(writer, parameters);
    }

    public boolean equals(Object obj) {
        return obj instanceof ClassSubmitJob && ComparatorUtils.equals(className, ((ClassSubmitJob) obj).className)
                && ComparatorUtils.equals(parameters, ((ClassSubmitJob) obj).parameters);
    }

    public int hashCode() {
        return className == null ? 0 : className.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        ClassSubmitJob cloned = (ClassSubmitJob) super.clone();
        // Copies only the array; the copy shares the same parameter objects with the original.
        cloned.parameters = parameters.clone();
        return cloned;
    }
}
