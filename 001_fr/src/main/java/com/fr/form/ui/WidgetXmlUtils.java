package com.fr.form.ui;

import com.fr.form.ui.reg.RegExp;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 控件的xml读写: &lt;Widget class="控件类名"&gt;...&lt;/Widget&gt;
 */
public class WidgetXmlUtils {

    private WidgetXmlUtils() {
    }

    /**
     * 按当前节点的class属性建立控件并读入
     *
     * @param reader xml读取器
     * @return 控件, 没有class或不是控件时为null
     */
    public static Widget readWidget(XMLableReader reader) {
        XMLable xmlable = GeneralXMLTools.readXMLable(reader);
        return xmlable instanceof Widget ? (Widget) xmlable : null;
    }

    /**
     * 读单元格中的控件(Widget或旧的CellEditorDef节点)
     *
     * @param reader xml读取器
     * @return 控件
     */
    public static Widget readCellWidget(XMLableReader reader) {
        return readWidget(reader);
    }

    /**
     * 读菜单中的按钮
     *
     * @param reader xml读取器
     * @return 按钮, 不是按钮时为null
     */
    public static Button readButton(XMLableReader reader) {
        Widget widget = readWidget(reader);
        return widget instanceof Button ? (Button) widget : null;
    }

    /**
     * 读文本控件的校验规则(Reg节点)
     *
     * @param reader xml读取器
     * @return 校验规则
     */
    public static RegExp readXMLReg(XMLableReader reader) {
        XMLable xmlable = GeneralXMLTools.readXMLable(reader);
        return xmlable instanceof RegExp ? (RegExp) xmlable : null;
    }

    /**
     * 把控件写成Widget节点, 控件为null时不写
     *
     * @param writer xml输出
     * @param widget 控件
     */
    public static void writeXMLWidget(XMLPrintWriter writer, Widget widget) {
        GeneralXMLTools.writeXMLable(writer, widget, Widget.XML_TAG);
    }
}
