/*
 * Provides a non-editing widget of type text that only carries a WidgetValue. Built from a
 * Parameter, it takes the parameter's name and value. It offers no events and no value types, and
 * leaves computing its value to WidgetValue.createWidgetValueResult. Its XML form is the Widget
 * base plus an optional widgetValue child.
 */
package com.fr.form.ui;

import com.fr.base.Parameter;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 文本控件
 */
public class EditorHolder extends Widget implements DataControl {

    private WidgetValue widgetValue;

    public EditorHolder() {
    }

    /**
     * The parameter must not be null; only its value and name are used.
     */
    public EditorHolder(Parameter param) {
        this.setWidgetValue(new WidgetValue(param.getValue()));
        this.setWidgetName(param.getName());
    }

    public String getXType() {
        return "text";
    }

    public boolean isEditor() {
        return false;
    }

    public String[] supportedEvents() {
        return new String[0];
    }

    public int[] getValueType() {
        return new int[0];
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    /**
     * The widget argument is ignored; this holder itself is passed on.
     */
    public void createValueResult(DataControl widget, Calculator widgetCalculator, JSONObject widgetResult, JSONObject attrSourceCache) {
        WidgetValue.createWidgetValueResult(this, widgetCalculator, widgetResult, attrSourceCache);
    }

    /**
     * 读取 xml 文件.
     *
     * @param reader xml 读入流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("widgetValue".equals(reader.getTagName())) {
                // Replaces any existing value with a freshly read one.
                this.widgetValue = new WidgetValue();
                reader.readXMLObject(this.widgetValue);
            }
        }
    }

    /**
     * 输出为xml
     *
     * @param writer xml流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (this.widgetValue != null) {
            this.widgetValue.writeXML(writer);
        }
    }
}
