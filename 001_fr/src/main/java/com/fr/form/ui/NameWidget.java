/*
 * Widget that refers by name to a predefined widget in WidgetManager and resolves it again on each
 * use. Type, editor flag, events and JSON config all come from the resolved widget. Only the
 * reference name and the common widget fields are stored and written to XML.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 按名字引用的预定义控件(WidgetManager中的), 用时换成预定义控件的副本
 */
public class NameWidget extends Widget {

    private String name;

    public NameWidget() {
    }

    public NameWidget(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 预定义控件的副本
     *
     * @return 控件, 没有这个名字的预定义控件时为文本框
     */
    public Widget toWidget() {
        // The lookup runs on every call, so getXType, isEditor, supportedEvents and
        // createJSONConfig each resolve the widget afresh.
        Widget widget = WidgetManager.getInstance().getWidgetConfig(name).toWidget();
        // This widget's own name overrides the predefined one, so the copy answers to the name
        // used here; a null name keeps the predefined name.
        if (widgetName != null) {
            widget.setWidgetName(widgetName);
        }
        return widget;
    }

    public String getXType() {
        return toWidget().getXType();
    }

    public boolean isEditor() {
        return toWidget().isEditor();
    }

    public String[] supportedEvents() {
        return toWidget().supportedEvents();
    }

    /**
     * 预定义控件的配置
     */
    public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
        // Of this object's own fields only widgetName reaches the result; other common fields set
        // on it are not carried over.
        return toWidget().createJSONConfig(repo, c);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "WidgetConfigName".equals(reader.getTagName())) {
            // A missing name attribute leaves the reference null.
            name = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (name != null) {
            writer.startTAG("WidgetConfigName").attr("name", name).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof NameWidget && super.equals(obj) && ComparatorUtils.equals(name, ((NameWidget) obj).name);
    }
}
