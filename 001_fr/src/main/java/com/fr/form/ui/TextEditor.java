/*
 * Implements a text input field with an optional validation regex, a watermark and a bound value.
 * readXML accepts several element names for the same setting: TextAttr or Attributes for
 * allowBlank, Reg or Regexp for the regex, and widgetValue, text or databinding for the value. A
 * later element replaces an earlier one. writeXML emits only the TextAttr, Reg and widgetValue
 * forms. createValueResult evaluates a widget's bound value and stores it in a JSON result under
 * that widget's name.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.form.data.DataBinding;
import com.fr.form.ui.reg.CustomReg;
import com.fr.form.ui.reg.RegExp;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class TextEditor extends FieldEditor implements WaterMark, DataControl {
    private RegExp regex;
    private String waterMark;
    private WidgetValue widgetValue;

    /**
     * Seed and multiplier used by hashCode.
     */
    private int defaultHash = 7;
    private int hashFactor = 88;

    @Override
    public String getXType() {
        return "text";
    }

    public RegExp getRegex() {
        return regex;
    }

    public void setRegex(RegExp regex) {
        this.regex = regex;
    }

    public int[] getValueType() {
        return new int[]{1, 2, 3};
    }

    public void setWidgetValue(WidgetValue value) {
        this.widgetValue = value;
    }

    public WidgetValue getWidgetValue() {
        return this.widgetValue;
    }

    public String getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }

    @Override
    public String[] supportedEvents() {
        return new String[]{"afterinit", "beforeedit", "afteredit", "stopedit"};
    }

    @Override
    public int hashCode() {
        // Each non-null field sets hash to its own hashCode times 88, so the last non-null of
        // regex, waterMark and widgetValue decides the value before the parent hash is added. For
        // example, with only a watermark the result is waterMark.hashCode() * 88 +
        // super.hashCode().
        int hash = defaultHash;
        if (regex != null) {
            hash = regex.hashCode() * hashFactor;
        }

        if (waterMark != null) {
            hash = waterMark.hashCode() * hashFactor;
        }

        if (widgetValue != null) {
            hash = widgetValue.hashCode() * hashFactor;
        }

        hash = hash + super.hashCode();

        return hash;
    }

    public void createValueResult(DataControl widget, Calculator widgetCalculator, JSONObject widgetResult, JSONObject attrSourceCache) {
        // Gives the widget an empty value first, so createAttrResult below always has an object to
        // run on; this acts on the argument, not on this editor.
        if (widget.getWidgetValue() == null) {
            widget.setWidgetValue(new WidgetValue());
        }

        // Casts to Widget to get the name, so the DataControl passed in must also be a Widget or a
        // ClassCastException follows.
        WidgetValue.WidgetValueInfo wvi = new WidgetValue.WidgetValueInfo(((Widget) widget).getWidgetName());
        Object result = widget.getWidgetValue().createAttrResult(wvi, widgetCalculator, attrSourceCache);
        try {
            // A null result is stored as an empty string; a JSONException is logged and the entry
            // is left out.
            widgetResult.put(wvi.getWidgetName(), result == null ? "" : result);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public JSONObject createJSONConfig(Repository repo, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator);
        jo.put("render", true);
        if (regex != null) {
            jo.put("regex", getRegex().toRegText());
        }
        // Sent whenever the watermark is non-null, even when blank, whereas writeXML skips a blank
        // watermark.
        if (waterMark != null) {
            jo.put("watermark", waterMark);
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if (nodeName.equals("TextAttr") || "Attributes".equals(nodeName)) {
                String tmpVal;
                if ((tmpVal = reader.getAttrAsString("allowBlank", null)) != null) {
                    // Boolean.valueOf turns any text other than "true" (case ignored) into false.
                    setAllowBlank(Boolean.valueOf(tmpVal));
                }
            } else if (nodeName.equals("Reg")) {
                this.regex = WidgetXmlUtils.readXMLReg(reader);
            } else if (nodeName.equals("Regexp")) {
                setRegex(new CustomReg(reader.getElementValue()));
            } else if ("watermark".equals(nodeName)) {
                setWaterMark(reader.getElementValue());
            } else if ("widgetValue".equals(nodeName)) {
                this.widgetValue = new WidgetValue();
                reader.readXMLObject(this.widgetValue);
            } else if ("text".equals(nodeName)) {
                // The plain element text becomes a fixed value.
                this.widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(nodeName)) {
                // The element text is parsed into a data binding that becomes the value.
                this.widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("TextAttr");
        if (!isAllowBlank()) {
            writer.attr("allowBlank", isAllowBlank());
        }
        writer.end();
        if (this.regex != null) {
            GeneralXMLTools.writeXMLable(writer, regex, "Reg");
        }
        if (StringUtils.isNotBlank(this.waterMark)) {
            writer.startTAG("watermark").textNode(this.waterMark).end();
        }
        // Writing has a side effect: a null value is replaced on this object by an empty
        // WidgetValue, so getWidgetValue no longer returns null after writeXML.
        if (this.widgetValue == null) {
            this.widgetValue = new WidgetValue();
        }
        widgetValue.writeXML(writer);
    }

    @Override
    public boolean equals(Object obj) {
        // The regex, watermark and value are compared null-aware, on top of the inherited checks.
        return obj instanceof TextEditor
                && super.equals(obj)
                && ComparatorUtils.equals(this.regex, ((TextEditor) obj).regex)
                && ComparatorUtils.equals(this.waterMark, ((TextEditor) obj).waterMark)
                && ComparatorUtils.equals(this.widgetValue, ((TextEditor) obj).widgetValue);
    }
}
