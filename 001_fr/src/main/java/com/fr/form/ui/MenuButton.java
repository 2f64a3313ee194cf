/*
 * Button that opens a menu of child buttons. Items are appended one per Widget child in readXML,
 * written back as Widget tags in the same order, deep-copied by clone, and turned into a JSON menu
 * array by itemsJO. itemsJO reads the items through createMenuItems, which by default returns the
 * stored array, and the first click listener of each item becomes its handler.
 */
package com.fr.form.ui;

import com.fr.form.event.Listener;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFunction;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 菜单
 */
public class MenuButton extends Button {
    /**
     * May stay null when no items were set or read; writeXML and clone both handle null.
     */
    protected Button[] menuItems;

    /**
     * 建构一下, 文本, 图标
     *
     * @param text   文本
     * @param imName 图标
     */
    public MenuButton(String text, String imName) {
        super(text, imName);
    }

    /**
     * 返回xtype，用于JSON格式化
     *
     * @return xtype
     */
    public String getXType() {
        return "menubutton";
    }

    public Button[] getMenuItems() {
        return this.menuItems;
    }

    public void setMenuItems(Button[] menuItems) {
        this.menuItems = menuItems;
    }

    // 产生菜单子项
    public Button[] createMenuItems() {
        return getMenuItems();
    }

    public JSONArray itemsJO(Repository repo) throws JSONException {
        Button[] items = createMenuItems();
        // 通过生成菜单子项方法获取子项
        JSONArray menu_ja = new JSONArray();
        if (!ArrayUtils.isEmpty(items)) {
            // Each item adds its child config, and its listeners are scanned in order; only the
            // first one whose event name is click becomes a handler function taking e and item.
            for (int i = 0; i < items.length; i++) {
                JSONObject item = items[i].createChildConfig(repo);
                menu_ja.put(item);
                Listener[] listeners = items[i].createListeners(repo);
                for (int li = 0; li < listeners.length; li++) {
                    if (ComparatorUtils.equals("click", listeners[li].getEventName())) {
                        item.put("handler", new JSONFunction(new String[]{"e", "item"}, listeners[li].getAction().createJS(repo)));
                        break;
                    }
                }
            }
        }

        return menu_ja;
    }

    /**
     * 生成json
     *
     * @return json
     */
    @Override
    public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
        /* 菜单按钮始终可用 */
        setEnabled(true);
        // The enabled state is forced before this call, so the superclass config already sees it,
        // and it also remains set on this object afterwards.
        JSONObject jo = super.createJSONConfig(repo, c);
        jo.put("menu", this.itemsJO(repo));
        return jo;
    }

    /**
     * 读取
     *
     * @param reader xml读取器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if (nodeName.equals("Widget")) {
                // ArrayUtils.add returns a new array one element longer, so items keep file order;
                // a null array is started from an empty one.
                menuItems = (Button[]) ArrayUtils.add(menuItems == null ? new Button[0] : menuItems, WidgetXmlUtils.readButton(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null item array writes nothing.
        for (int i = 0; menuItems != null && i < menuItems.length; i++) {
            GeneralXMLTools.writeXMLable(writer, menuItems[i], "Widget");
        }
    }

    /**
     * 判断是否相等
     *
     * @param obj 对象
     * @return 相等返回true
     */
    public boolean equals(Object obj) {
        return obj != null && obj instanceof MenuButton
                && super.equals(obj)
                && ComparatorUtils.equals(menuItems, ((MenuButton) obj).menuItems);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each item is cloned into a new array, so changing the copy's items leaves this button's
        // items untouched; a null array stays null in the copy.
        MenuButton cloned = (MenuButton) super.clone();
        if (menuItems != null) {
            cloned.menuItems = new Button[menuItems.length];
            for (int i = 0; i < menuItems.length; i++) {
                cloned.menuItems[i] = (Button) menuItems[i].clone();
            }
        }
        return cloned;
    }
}
