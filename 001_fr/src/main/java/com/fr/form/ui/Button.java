/*
 * Button widget holding text, an icon name and hotkeys. putButtonAttr writes these into two JSON
 * shapes: the full widget config from createJSONConfig and a reduced menu-item config from
 * createChildConfig. The same three fields round-trip through the XML child tags Text, IconName
 * and Hotkeys and all take part in equals. hashCode uses only text and icon name, which stays
 * consistent with equals.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 按钮: 文字, 图标(IconManager中的图标名, 网页上是同名的样式类)和快捷键
 */
public class Button extends Widget {

    protected String text;
    protected String iconName;
    protected String hotkeys;

    public Button() {
    }

    public Button(String text) {
        this.text = text;
    }

    public Button(String text, String iconName) {
        this.text = text;
        this.iconName = iconName;
    }

    /**
     * 返回xtype，用于JSON格式化
     *
     * @return xtype
     */
    public String getXType() {
        // Type name the client uses to pick the widget to build.
        return "button";
    }

    public boolean isEditor() {
        return false;
    }

    /**
     * 所支持的事件
     *
     * @return 事件集合
     */
    public String[] supportedEvents() {
        // Click is the only event offered.
        return new String[]{EVENT_CLICK};
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getHotkeys() {
        return hotkeys;
    }

    public void setHotkeys(String hotkeys) {
        this.hotkeys = hotkeys;
    }

    public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, c);
        putButtonAttr(jo);
        return jo;
    }

    /**
     * 作为菜单子项时的配置: 只有文字, 图标, 快捷键和可用性
     *
     * @param repo 资源库
     * @return 配置
     * @throws JSONException json异常
     */
    public JSONObject createChildConfig(Repository repo) throws JSONException {
        // Built from an empty object rather than super.createJSONConfig, so a menu item carries
        // only type, name, disabled, invisible and the button attributes.
        JSONObject jo = new JSONObject();
        jo.put("type", getXType());
        if (widgetName != null) {
            // The name is upper-cased, e.g. "ok" becomes "OK"; a null name leaves the key out.
            jo.put("widgetName", widgetName.toUpperCase());
        }
        jo.put("disabled", disabled);
        jo.put("invisible", invisible);
        putButtonAttr(jo);
        return jo;
    }

    private void putButtonAttr(JSONObject jo) throws JSONException {
        // A null text is sent as an empty string, so "text" is always present; icon and hotkeys
        // are left out when null or empty.
        jo.put("text", text == null ? StringUtils.EMPTY : text);
        if (StringUtils.isNotEmpty(iconName)) {
            jo.put("iconCls", iconName);
        }
        if (StringUtils.isNotEmpty(hotkeys)) {
            jo.put("hotkeys", hotkeys);
        }
    }

    public void readXML(XMLableReader reader) {
        // The superclass reads the common widget tags first; only the three button tags are taken
        // here and other child tags are ignored.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if ("Text".equals(nodeName)) {
                text = reader.getElementValue();
            } else if ("IconName".equals(nodeName)) {
                iconName = reader.getElementValue();
            } else if ("Hotkeys".equals(nodeName)) {
                hotkeys = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Text is skipped only when null, while an empty icon or hotkeys is skipped too, so an
        // empty text survives a round trip but an empty icon name reads back as null.
        if (text != null) {
            writer.startTAG("Text").textNode(text).end();
        }
        if (StringUtils.isNotEmpty(iconName)) {
            writer.startTAG("IconName").textNode(iconName).end();
        }
        if (StringUtils.isNotEmpty(hotkeys)) {
            writer.startTAG("Hotkeys").textNode(hotkeys).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof Button && super.equals(obj)
                && ComparatorUtils.equals(text, ((Button) obj).text)
                && ComparatorUtils.equals(iconName, ((Button) obj).iconName)
                && ComparatorUtils.equals(hotkeys, ((Button) obj).hotkeys);
    }

    public int hashCode() {
        // Leaving hotkeys out of the hash is allowed, because buttons that are equal still share
        // text and icon.
        int hash = super.hashCode();
        hash = 89 * hash + (text != null ? text.hashCode() : 0);
        hash = 89 * hash + (iconName != null ? iconName.hashCode() : 0);
        return hash;
    }
}
