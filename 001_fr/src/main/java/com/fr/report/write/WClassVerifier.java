/*
 * Checks a submission by loading a user class by name, creating it with its no-argument
 * constructor and reflectively calling its verify(Calculator) method. Each call works on a clone,
 * so the type and message set on the result leave this configured instance unchanged. A
 * Boolean.FALSE result marks the clone as an error, a String result marks it as an error with that
 * text as its message, and any other return value passes. Failures while loading or calling are
 * logged and become an error carrying the exception message.
 */
package com.fr.report.write;

import com.fr.base.FRContext;
import com.fr.data.Verifier;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import java.lang.reflect.Method;

/**
 * 自定义校验: 调用用户写的类的 verify(Calculator) 方法, 返回 false 或一段信息时不通过.
 */
public class WClassVerifier extends AbstractVerifier {
    private String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Verifier verify(Calculator calculator) {
        WClassVerifier result;
        try {
            // Cloning carries the configured class name and message into the result, while the
            // type and message set below change only the copy.
            result = (WClassVerifier) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        result.type = TYPE_PASS;
        // With no class configured there is nothing to call, so the result passes.
        if (className == null) {
            return result;
        }
        try {
            // A new instance is created on every call, so the user class needs an accessible
            // no-argument constructor and cannot keep state between checks through this path.
            Object verifier = GeneralUtils.classForName(className).newInstance();
            Method method = verifier.getClass().getMethod("verify", new Class[]{Calculator.class});
            Object value = method.invoke(verifier, new Object[]{calculator});
            if (Boolean.FALSE.equals(value)) {
                result.type = TYPE_ERROR;
            } else if (value instanceof String) {
                result.type = TYPE_ERROR;
                result.message = (String) value;
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            result.type = TYPE_ERROR;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * 校验类按名字调用, 其中没有格子引用.
     */
    public void __mod_column_row(MOD_COLUMN_ROW mod) {
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes carry data here: a Class tag gives the class name and a Message tag
        // gives the message text.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Class".equals(tagName)) {
                className = reader.getAttrAsString("name", null);
            } else if ("Message".equals(tagName)) {
                message = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (className != null) {
            writer.startTAG("Class").attr("name", className).end();
        }
        if (message != null) {
            writer.startTAG("Message").textNode(message).end();
        }
    }
}
