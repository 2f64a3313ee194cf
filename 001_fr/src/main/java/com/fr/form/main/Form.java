/*
 * Loads, saves and renders a form made of named data sets and widgets, each widget paired with an
 * optional rectangle giving its position and size. The widgets and bounds lists are parallel:
 * addWidget and removeWidget change both at the same index, and readXML adds only through
 * addWidget. readStream decrypts the stream and reads it through readXML. mainContent writes the
 * data sets and then one FormWidget element per widget carrying its bounds. createJSONConfig first
 * passes the form and calculator to FormConfig, then builds an absolute-layout config from the
 * widgets and their bounds.
 */
package com.fr.form.main;

import com.fr.base.TableData;
import com.fr.base.io.IOFile;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.base.io.XMLReadHelper;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetXmlUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Rectangle;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 表单(.frm): 数据集和按位置摆放的控件. 网页上按控件的位置和大小绝对布局
 */
public class Form extends IOFile implements XMLable {

    public static final String XML_TAG = "Form";
    private static final String WIDGET_TAG = "FormWidget";

    /**
     * 控件, 与bounds一一对应
     */
    private List widgets = new ArrayList();
    /**
     * 控件的位置和大小, 为null时由网页按顺序排列
     */
    private List bounds = new ArrayList();

    public Form() {
    }

    /**
     * 控件个数
     *
     * @return 个数
     */
    public int getWidgetCount() {
        return widgets.size();
    }

    public Widget getWidget(int index) {
        return (Widget) widgets.get(index);
    }

    /**
     * 控件的位置和大小
     *
     * @param index 控件的位置
     * @return 位置和大小, 没有设定时为null
     */
    public Rectangle getWidgetBounds(int index) {
        return (Rectangle) bounds.get(index);
    }

    /**
     * 加一个控件
     *
     * @param widget 控件
     * @param rect   位置和大小, 可以为null
     */
    public void addWidget(Widget widget, Rectangle rect) {
        // A null widget adds nothing to either list, which keeps them the same length.
        if (widget != null) {
            widgets.add(widget);
            bounds.add(rect);
        }
    }

    public void removeWidget(int index) {
        widgets.remove(index);
        bounds.remove(index);
    }

    /**
     * 按名字(不分大小写)找控件, 也找工具栏中的控件
     *
     * @param name 控件名
     * @return 控件, 没有时为null
     */
    public Widget getWidgetByName(String name) {
        // Empty or null names find nothing.
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        // Searches widgets in order and returns the first match, going depth first through tool
        // bars.
        for (int i = 0; i < widgets.size(); i++) {
            Widget found = findWidget(getWidget(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Widget findWidget(Widget widget, String name) {
        // Case-insensitive; a widget with a null name never matches here.
        if (name.equalsIgnoreCase(widget.getWidgetName())) {
            return widget;
        }
        // Tool bars are searched recursively, so widgets in nested tool bars are found too.
        if (widget instanceof ToolBar) {
            ToolBar toolBar = (ToolBar) widget;
            for (int i = 0; i < toolBar.getWidgetSize(); i++) {
                Widget found = findWidget(toolBar.getWidget(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 网页上生成表单的配置: 控件先算好值, 再生成各自的配置
     *
     * @param repo 资源库
     * @param ca   计算器
     * @return 配置
     * @throws JSONException json异常
     */
    public JSONObject createJSONConfig(Repository repo, Calculator ca) throws JSONException {
        // Done once per call, ahead of every widget's createJSONConfig in the loop below.
        FormConfig.getInstance().dealWithAllWidgetData(this, ca);
        JSONObject jo = new JSONObject();
        jo.put("type", "form");
        jo.put("layout", "absolute");
        JSONArray items = new JSONArray();
        for (int i = 0; i < widgets.size(); i++) {
            JSONObject item = getWidget(i).createJSONConfig(repo, ca);
            Rectangle rect = getWidgetBounds(i);
            if (rect != null) {
                // Widgets without bounds get no coordinates and are placed by the web page in
                // order.
                item.put("x", rect.x).put("y", rect.y).put("width", rect.width).put("height", rect.height);
            }
            items.put(item);
        }
        jo.put("items", items);
        return jo;
    }

    /**
     * 读表单, 表单可能是加密的
     */
    public void readStream(InputStream in) throws Exception {
        in = XMLEncryptUtils.decodeInputStream(in);
        XMLableReader reader = XMLReadHelper.createXMLableReader(in, "UTF-8");
        // With no reader, the current content is left unchanged.
        if (reader == null) {
            return;
        }
        // Clearing first makes reading replace the widgets instead of adding to them.
        widgets.clear();
        bounds.clear();
        reader.readXMLObject(this);
        reader.close();
    }

    protected String openTag() {
        return XML_TAG;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.xmlVersion = reader.getXMLVersion();
        }
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("TableDataMap".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
                        String name = reader.getAttrAsString("name", null);
                        TableData tableData = DataCoreXmlUtils.readXMLTableData(reader);
                        if (name != null && tableData != null) {
                            putTableData(name, tableData);
                        }
                    }
                }
            });
        } else if (WIDGET_TAG.equals(tagName)) {
            // Bounds exist only when a width attribute is present, and other missing values
            // default to 0. Example: x="10" y="20" width="100" gives Rectangle(10, 20, 100, 0).
            final Rectangle rect = reader.getAttrAsString("width", null) == null ? null
                    : new Rectangle(reader.getAttrAsInt("x", 0), reader.getAttrAsInt("y", 0),
                    reader.getAttrAsInt("width", 0), reader.getAttrAsInt("height", 0));
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
                        // Every Widget inside one FormWidget element shares the same rectangle
                        // object.
                        addWidget(WidgetXmlUtils.readWidget(reader), rect);
                    }
                }
            });
        } else if (Widget.XML_TAG.equals(tagName)) {
            // A Widget element directly under the form gets no bounds.
            addWidget(WidgetXmlUtils.readWidget(reader), null);
        } else {
            readExtra(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        mainContent(writer);
    }

    protected void mainContent(XMLPrintWriter writer) {
        Iterator it = getTableDataNameIterator();
        // The TableDataMap element is written only when there is at least one data set.
        if (it.hasNext()) {
            writer.startTAG("TableDataMap");
            while (it.hasNext()) {
                String name = (String) it.next();
                DataCoreXmlUtils.writeXMLTableData(writer, getTableData(name), name);
            }
            writer.end();
        }
        for (int i = 0; i < widgets.size(); i++) {
            // Every widget gets a FormWidget wrapper even without bounds; readXML then finds no
            // width and restores null bounds.
            writer.startTAG(WIDGET_TAG);
            Rectangle rect = getWidgetBounds(i);
            if (rect != null) {
                writer.attr("x", rect.x).attr("y", rect.y).attr("width", rect.width).attr("height", rect.height);
            }
            WidgetXmlUtils.writeXMLWidget(writer, getWidget(i));
            writer.end();
        }
    }

    /**
     * 取另一个表单的数据集和控件(共用同一些对象)
     *
     * @param form 表单
     */
    protected void takeContent(Form form) {
        // Drops this form's data sets, then shares the other form's data set objects under the
        // same names.
        clearAllTableData();
        Iterator it = form.getTableDataNameIterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            putTableData(name, form.getTableData(name));
        }
        // New lists holding the same widget and rectangle objects, so adding or removing widgets
        // in one form does not change the other, while edits to a shared widget show in both.
        widgets = new ArrayList(form.widgets);
        bounds = new ArrayList(form.bounds);
        this.xmlVersion = form.xmlVersion;
    }

    public Object clone() throws CloneNotSupportedException {
        Form cloned = (Form) super.clone();
        cloned.widgets = new ArrayList();
        cloned.bounds = new ArrayList();
        for (int i = 0; i < widgets.size(); i++) {
            Rectangle rect = getWidgetBounds(i);
            // Each widget is cloned and each rectangle copied, so the clone can be changed without
            // touching this form's widgets or bounds.
            cloned.widgets.add(getWidget(i).clone());
            cloned.bounds.add(rect == null ? null : new Rectangle(rect));
        }
        return cloned;
    }
}
