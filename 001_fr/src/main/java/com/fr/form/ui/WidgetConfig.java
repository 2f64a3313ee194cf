/*
 * Holds one predefined widget and reads and writes it as a nested Widget node. toWidget hands out
 * copies so callers can change them without touching the stored one.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 预定义控件(在WidgetManager中按名字保存), 报表中用NameWidget按名字引用
 */
public class WidgetConfig implements XMLable {

    public static final String XML_TAG = "WidgetConfig";

    /**
     * May be null, in which case toWidget returns a text editor.
     */
    private Widget widget;

    public WidgetConfig() {
    }

    public WidgetConfig(Widget widget) {
        this.widget = widget;
    }

    /**
     * 生成一个新的控件(预定义控件的副本), 改它不影响预定义的控件
     *
     * @return 控件, 没有定义控件时为文本框
     */
    public Widget toWidget() {
        if (widget == null) {
            return new TextEditor();
        }
        try {
            return (Widget) widget.clone();
        } catch (CloneNotSupportedException e) {
            return widget;
        }
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    public void readXML(XMLableReader reader) {
        // Only a Widget child is read. readWidget returns null for a node that is not a widget, so
        // widget can become null here.
        if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
            widget = WidgetXmlUtils.readWidget(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        WidgetXmlUtils.writeXMLWidget(writer, widget);
    }

    public boolean equals(Object obj) {
        return obj instanceof WidgetConfig && ComparatorUtils.equals(widget, ((WidgetConfig) obj).widget);
    }

    public Object clone() throws CloneNotSupportedException {
        WidgetConfig cloned = (WidgetConfig) super.clone();
        if (widget != null) {
            // Deep copy, so the clone's widget is independent.
            cloned.widget = (Widget) widget.clone();
        }
        return cloned;
    }
}
