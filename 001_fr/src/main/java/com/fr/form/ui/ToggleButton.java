/*
 * Defines a two-state switch button bound to a value: it carries a WidgetValue and a font size,
 * sends the font size in its JSON config and offers afterinit and statechange events. XML stores
 * the value as a widgetValue element, with the text and databinding forms also accepted on
 * reading. The font size has its own element, written only when it differs from DEFAULT_FONT_SIZE.
 */
package com.fr.form.ui;

import com.fr.form.data.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 开关按钮
 */
public class ToggleButton extends Button implements DataControl {
    private WidgetValue widgetValue;
    /**
     * Always sent in the JSON config but written to XML only when it is not the default;
     * setFontSize accepts any int.
     */
    protected int fontSize = DEFAULT_FONT_SIZE;
    public String getXType() {
        return "togglebutton";
    }

    public int[] getValueType() {
        return new int[]{5, 3, 2};
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public int getFontSize(){
        return fontSize;
    }

    public void setFontSize(int size){
        this.fontSize = size;
    }

    @Override
    public String[] supportedEvents() {
        return new String[]{"afterinit", "statechange"};
    }

    public Object value2Config(Object val, Repository repo) {
        // Returns an empty string whatever val holds.
        return "";
    }

    public void createValueResult(DataControl widget, Calculator widgetCalculator, JSONObject widgetResult, JSONObject attrSourceCache) {
        // Delegates to the shared WidgetValue helper and passes this button, not the widget
        // argument.
        WidgetValue.createWidgetValueResult(this, widgetCalculator, widgetResult, attrSourceCache);
    }

    @Override
    public JSONObject createJSONConfig(Repository repo, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator);
        jo.put("fontSize", fontSize);
        return jo;
    }


    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if ("widgetValue".equals(nodeName)) {
                this.widgetValue = new WidgetValue();
                reader.readXMLObject(this.widgetValue);
            } else if ("text".equals(nodeName)) {
                this.widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(nodeName)) {
                this.widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            } else if (ComparatorUtils.equals(reader.getTagName(), "fontSize")) {
                // Integer.parseInt throws NumberFormatException when the element text is not a
                // whole number.
                fontSize = Integer.parseInt(reader.getElementValue());
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null value writes nothing, so it reads back as null.
        if (widgetValue != null) {
            this.widgetValue.writeXML(writer);
        }
        if (fontSize != DEFAULT_FONT_SIZE) {
            writer.startTAG("fontSize").textNode(fontSize + "").end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // widgetValue is compared by value, so both buttons must hold equal values or
        // both hold null.
        return super.equals(obj)
                && obj instanceof ToggleButton
                && ComparatorUtils.equals(((ToggleButton) obj).widgetValue, this.widgetValue);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // A null value adds 0; otherwise 82 times its hash is added to the parent hash, the same
        // field that equals compares.
        hash += 82 * (widgetValue == null ? 0 : widgetValue.hashCode());

        return hash;
    }
}
