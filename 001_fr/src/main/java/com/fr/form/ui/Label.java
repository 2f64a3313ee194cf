/*
 * Read-only text widget whose displayed value is held in a WidgetValue, which may be plain text, a
 * formula or a data binding. Vertical centering, horizontal alignment, wrapping, automatic line
 * breaks and an FRFont are written to XML, restored by readXML and sent to the client by
 * createJSONConfig. readXML accepts the current widgetValue tag as well as the older LabelAttr
 * text, LabelFont, text and databinding forms, while writeXML writes only the current form.
 */
package com.fr.form.ui;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.form.data.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Font;

public class Label extends Widget implements DataControl {

    private WidgetValue widgetValue = new WidgetValue();

    // 是否自动换行
    private boolean autoLine = true;

    // 水平对齐方式
    public int textalign;
    public FRFont font = FRFont.getInstance();
    public boolean noWrap;
    public boolean verticalCenter = true;
    /**
     * Alignment codes accepted by setTextalign; asAlignString turns them into CSS text-align
     * words.
     */
    public final static int LEFT = 2;
    public final static int CENTER = 0;
    public final static int RIGHT = 4;

    /**
     * Scale for font sizes read from older files, e.g. a stored size 12 becomes 9.
     */
    private float fontRate = 0.75f;
    /**
     * 返回xtype，用于JSON格式化
     *
     * @return xtype
     */
    public String getXType() {
        return "label";
    }

    // 不可编辑
    public boolean isEditor() {
        return false;
    }

    public String[] supportedEvents() {
        return new String[] {
                "afterinit",
                "click",
                "change",
        };
    }

    public int[] getValueType() {
        return new int[]{1, 3, 2};
    }

    public void setWidgetValue(WidgetValue value) {
        this.widgetValue = value;
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public boolean isVerticalCenter() {
        return verticalCenter;
    }

    public void setVerticalCenter(boolean verticalCenter) {
        this.verticalCenter = verticalCenter;
    }

    public int getTextalign() {
        return textalign;
    }

    public void setTextalign(int align) {
        // Any other code is ignored and the previous alignment kept, e.g. setTextalign(1) changes
        // nothing.
        if (align == LEFT || align == CENTER || align == RIGHT) {
            this.textalign = align;
        }
    }

    public boolean isAutoLine() {
        return autoLine;
    }

    public void setAutoLine(boolean autoLine) {
        this.autoLine = autoLine;
    }

    public FRFont getFont() {
        return this.font;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public void setWrap(boolean isWrap) {
        // Stores the argument directly in noWrap, which createJSONConfig sends under the key wrap.
        noWrap = isWrap;
    }

    public boolean isWrap() {
        return noWrap;
    }

    /**
     * Also used by FreeButton. Underline is checked after strikethrough, so a font with both gives
     * underline, and any nonzero underline style counts.
     */
    public static String decorationStr(FRFont frfont) {
        String str = "none";
        if (frfont.isStrikethrough()) {
            str = "line-through";
        }

        int underline = frfont.getUnderline();
        switch (underline) {
            case 0:
                break;
            default:
                str = "underline";
        }
        return str;
    }

    /**
     * LEFT (2) and any unknown value fall through to left, e.g. 7 gives left.
     */
    private String asAlignString(int align) {
        switch (align) {
            case CENTER:
                return "center";
            case RIGHT:
                return "right";
            default:
                return "left";
        }
    }

    /**
     * hash code
     *
     * @return 哈希值
     */
    public int hashCode() {
        // Mixes in textalign and widgetValue with multiplier 89; a null widgetValue adds 0. Both
        // fields are also compared in equals.
        int hash = super.hashCode();
        hash = hash * 89 + textalign;
        hash = hash * 89 + (widgetValue != null ? widgetValue.hashCode() : 0);
        return hash;
    }

    public void createValueResult(DataControl widget, Calculator widgetCalculator, JSONObject widgetResult, JSONObject attrSourceCache) {
        // The widget argument is not used; the result is always built for this label.
        WidgetValue.createWidgetValueResult(this, widgetCalculator, widgetResult, attrSourceCache);
    }

    /**
     * 创建json
     *
     * @return json对象
     * @throws JSONException json异常
     */
    public JSONObject createJSONConfig(Repository repo, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator);
        jo.put("verticalcenter", verticalCenter);
        jo.put("textalign", asAlignString(textalign));
        if (font != null) {
            jo.put("decoration", decorationStr(font));
            jo.put("color", StableUtils.javaColorToCSSColor(font.getForeground()));
            jo.put("textColor", StableUtils.javaColor2String(font.getForeground()));
            // Both a CSS colour and a plain colour string are sent; fontsize is converted for the
            // repository's resolution.
            jo.put("fontsize", font.getShowSize(repo.getResolution()));
            if (font.isBold()) {
                jo.put("fontweight", "600");
            }
            if (font.isItalic()) {
                jo.put("fontstyle", "italic");
            }
            if (StringUtils.isNotEmpty(font.getName())) {
                jo.put("fontfamily", font.getName());
            }
        }
        // Sent under the key wrap, although it holds the noWrap field.
        jo.put("wrap", noWrap);
        jo.put("autoline", isAutoLine());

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

            // Text starting with '=' becomes a formula, e.g. "=A1"; any other text, including an
            // empty string, is kept as a plain value.
            if (nodeName.equals("LabelAttr")) {
                String text = reader.getAttrAsString("text", null);
                if (text != null) {
                    if (text.length() > 0 && text.charAt(0) == '=') {
                        widgetValue.setValue(new Formula(text));
                    } else {
                        widgetValue.setValue(text);
                    }
                }

                // A missing attribute reads as false. This matches writeXML, which writes
                // verticalcenter and noWrap only when true, so a file without verticalcenter does
                // not keep the field's initial true.
                verticalCenter = reader.getAttrAsBoolean("verticalcenter", false);
                textalign = reader.getAttrAsInt("textalign", 0);
                noWrap = reader.getAttrAsBoolean("noWrap", false);
                setAutoLine(reader.getAttrAsBoolean("autoline", false));
            } else if (nodeName.equals("LabelFont")) {
                int style = reader.getAttrAsInt("fontstyle", 0);
                int size = reader.getAttrAsInt("fontsize", 0);
                // Older font tag: builds an AWT font from the family, style and size attributes,
                // each falling back to its default when missing.
                font = FRFont.getInstance(new Font(reader.getAttrAsString("fontfamily", null), style, size));
                // Files at or before the 7.0 layout version have their size multiplied by
                // fontRate, e.g. 20 becomes 15.
                if (!reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_0_XML_VERSION()) {
                    font = font.applySize(font.getSize() * fontRate);
                }
            } else if (nodeName.equals("FRFont")) {
                font = BaseXMLUtils.readFRFont(reader);
                if (!reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_0_XML_VERSION()) {
                    font = font.applySize(font.getSize() * fontRate);
                }
            } else if ("widgetValue".equals(nodeName)) {
                // Each of these tags replaces the whole value object, so whichever of them comes
                // last wins.
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            } else if ("text".equals(nodeName)) {
                widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(nodeName)) {
                widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            }
        }
    }

    /**
     * 输出
     *
     * @param writer 输出器
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // textalign and autoline are always written; the text itself goes out through widgetValue,
        // not in this tag.
        writer.startTAG("LabelAttr");
        if (verticalCenter) {
            writer.attr("verticalcenter", verticalCenter);
        }

        writer.attr("textalign", textalign);

        if (noWrap) {
            writer.attr("noWrap", noWrap);
        }
        writer.attr("autoline", isAutoLine());

        writer.end();

        if (font != null) {
            BaseXMLUtils.writeFRFont(writer, font);
        }
        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
    }

    /**
     * 判断是否相等
     *
     * @param obj 对象
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        // autoLine is not part of the comparison.
        return obj != null && obj instanceof Label
                && super.equals(obj)
                && ((Label) obj).verticalCenter == verticalCenter
                && ((Label) obj).textalign == textalign
                && ComparatorUtils.equals(((Label) obj).font, font)
                && ((Label) obj).noWrap == noWrap
                && ComparatorUtils.equals(((Label) obj).widgetValue, widgetValue);
    }

}
