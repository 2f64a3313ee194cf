/*
 * Toolbar button with a user-defined script that becomes an extra click listener. The script
 * round-trips through a JavaScript XML tag, is cloned separately in clone, and counts in equals.
 */
package com.fr.form.ui;

import com.fr.form.event.Listener;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.JavaScript;
import com.fr.js.JavaScriptXMLUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 用户自定义的工具栏按钮, 点击时执行设定的脚本
 */
public class CustomToolBarButton extends ToolBarButton {

    private JavaScript js;

    public CustomToolBarButton() {
    }

    public CustomToolBarButton(String text, String iconName, JavaScript js) {
        super(text, iconName);
        this.js = js;
    }

    public JavaScript getJSImpl() {
        return js;
    }

    public void setJSImpl(JavaScript js) {
        this.js = js;
    }

    public Listener[] createListeners(Repository repo) {
        Listener[] listeners = super.createListeners(repo);
        // Appended after the listeners from ToolBarButton, so it follows any init or click
        // listeners that class adds; with no script the list is returned unchanged.
        if (js != null) {
            listeners = (Listener[]) ArrayUtils.add(listeners, new Listener(EVENT_CLICK, js));
        }
        return listeners;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "JavaScript".equals(reader.getTagName())) {
            // Replaces any script read earlier with the one in this tag.
            js = JavaScriptXMLUtils.readJavaScript(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written under the same JavaScript tag that readXML looks for.
        GeneralXMLTools.writeXMLable(writer, js, "JavaScript");
    }

    public Object clone() throws CloneNotSupportedException {
        // The script is cloned separately so the copy and this button do not share one script
        // object.
        CustomToolBarButton cloned = (CustomToolBarButton) super.clone();
        if (js != null) {
            cloned.js = (JavaScript) js.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomToolBarButton && super.equals(obj)
                && ComparatorUtils.equals(js, ((CustomToolBarButton) obj).js);
    }
}
