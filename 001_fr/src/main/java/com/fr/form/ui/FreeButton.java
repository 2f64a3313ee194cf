/*
 * Button variant that can carry its own look: three backgrounds for the normal, hover and pressed
 * states, a font, and toggle behaviour with an optional group name. The custom-style flag decides
 * what leaves the object. It picks the xtype, decides whether backgrounds and the icon go into the
 * JSON config, and decides whether backgrounds and font are written to XML. readXML turns the flag
 * on as soon as an initial background is read. Font, toggle and group reach the JSON whatever the
 * flag says, and setting an image as the initial background also fixes the button size from the
 * image's pixel dimensions.
 */
package com.fr.form.ui;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Icon;
import com.fr.base.TemplateUtils;
import com.fr.base.background.ImageBackground;
import com.fr.form.event.Listener;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.BaseHTMLWriterUtils;

public class FreeButton extends Button {

    /**
     * Size taken from the initial image background; it stays 0 until an image with positive width
     * and height is set.
     */
    private int buttonWidth;
    private int buttonHeight;
    protected Background initialBackground;
    protected Background overBackground;
    protected Background clickBackground;
    protected FRFont font;
    protected boolean toggle; // 是否为toggle按钮，默认为false
    protected String group; // toggle按钮分组名称，默认为空
    /**
     * Restored from XML either by an isCustomType tag or implied by an initial tag.
     */
    protected boolean isCustomStyle;

    /**
     * Scale applied to font sizes read from files at or before the version checked in readXML,
     * e.g. a stored size 16 becomes 12.
     */
    private static float fontSizeRate = 0.75f;

    public FreeButton() {

    }

    public FreeButton(String text) {
        super(text);
    }

    /**
     * Copies the plain Button state from another button and passes each of its listeners to
     * addListener in index order; the custom-style fields start at their defaults.
     */
    public FreeButton(Button button) {
        this.text = button.text;
        this.widgetName = button.widgetName;
        this.disabled = button.disabled;
        this.invisible = button.invisible;
        this.hotkeys = button.hotkeys;
        this.iconName = button.iconName;
        for (int i = 0; i < button.getListenerSize(); i++) {
            addListener(button.getListener(i));
        }

    }

    /**
     * 返回xtype，用于JSON格式化
     *
     * @return xtype
     */
    public String getXType() {
        // The client-side widget type follows the style flag, so switching the flag changes which
        // widget renders the button.
        return isCustomStyle ? "freebutton" : "button";
    }

    public FreeButton getCustomButton() {
        return this;
    }

    /**
     * Copies the style fields of the given button but not its custom-style flag or its button
     * size, so those keep their current values here.
     */
    public void setCustomButton(FreeButton image) {
        this.initialBackground = image.initialBackground;
        this.overBackground = image.overBackground;
        this.clickBackground = image.clickBackground;
        this.iconName = image.iconName;
        this.font = image.font;
        this.toggle = image.toggle;
        this.group = image.group;
    }

    public void setCustomStyle(boolean buttonStyle) {
        isCustomStyle = buttonStyle;
    }

    public boolean isCustomStyle() {
        return isCustomStyle;
    }

    public Background getInitialBackground() {
        return initialBackground;
    }

    public void setInitialBackground(Background initialBackground) {
        this.initialBackground = initialBackground;
        // 按图片背景的尺寸设置按钮大小
        if (initialBackground instanceof ImageBackground) {
            if (((ImageBackground) initialBackground).getImage() != null) {
                // Image.getWidth and getHeight with a null observer return -1 while the size is
                // not yet known; setButtonSize then ignores the values and the earlier size is
                // kept.
                setButtonSize(((ImageBackground) initialBackground).getImage().getWidth(null),
                        ((ImageBackground) initialBackground).getImage().getHeight(null));
            }
        }
    }

    private void setButtonSize(int width, int height) {
        // Both dimensions must be positive, otherwise neither is changed, so a width is never
        // stored without a height.
        if (width > 0 && height > 0) {
            this.buttonWidth = width;
            this.buttonHeight = height;
        }
    }

    public Background getOverBackground() {
        return overBackground;
    }

    public void setOverBackground(Background overBackground) {
        this.overBackground = overBackground;
    }

    public Background getClickBackground() {
        return clickBackground;
    }

    public void setClickBackground(Background clickBackground) {
        this.clickBackground = clickBackground;
    }

    public int getButtonWidth() {
        return buttonWidth;
    }

    public int getButtonHeight() {
        return buttonHeight;
    }

    public FRFont getFont() {
        return font;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public boolean isToggle() {
        return toggle;
    }

    public void setToggle(boolean isToggle) {
        this.toggle = isToggle;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public JSONObject createJSONConfig(Repository repo, Calculator calculator)
            throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator);
        if (isCustomStyle) {
            jo.put("isCustomStyle", isCustomStyle);
            if (initialBackground != null) {
                jo.put("initial", BaseHTMLWriterUtils.jsonBackground(initialBackground, repo));
            }
            if (overBackground != null) {
                jo.put("over", BaseHTMLWriterUtils.jsonBackground(overBackground, repo));
            }
            if (clickBackground != null) {
                jo.put("click", BaseHTMLWriterUtils.jsonBackground(clickBackground, repo));
            }
            // The icon is looked up by name and sent as an image background; if no icon is
            // registered or the lookup throws, the icon key is left out.
            if (iconName != null) {
                Icon icon = null;
                try {
                    icon = WidgetManager.getInstance().getIconManager().getIcon(iconName);
                    if (icon != null) {
                        jo.put("icon", BaseHTMLWriterUtils.jsonBackground(new ImageBackground(icon.getImage()), repo));
                    }
                } catch (CloneNotSupportedException e) {
                }
            }
        }
        // Font attributes are sent even when the custom style is off, under the same keys Label
        // uses; fontsize is converted for the repository's resolution.
        if (font != null) {
            jo.put("decoration", Label.decorationStr(font));
            jo.put("color", StableUtils.javaColorToCSSColor(font.getForeground()));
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
        // isToggle is always present, while group appears only when it has text.
        jo.put("isToggle", toggle);
        if (StringUtils.isNotEmpty(group)) {
            jo.put("group", group);
        }
        return jo;
    }

    public Background readBackground(final XMLableReader reader) {
        // The anonymous reader is handed each child node and keeps only a Background child, parsed
        // into its obj field; the method returns whatever that field holds afterwards.
        XMLObject xmlObject = new XMLObject(null) {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String initName = reader.getTagName();
                    if ("Background".equals(initName)) {
                        obj = BaseXMLUtils.readBackground(reader);
                    }
                }
            }
        };
        reader.readXMLObject(xmlObject);
        return (Background) xmlObject.getObject();
    }

    /**
     * Called per node: the superclass handles its own tags first, then the tags below are matched
     * by name and any other tag is ignored here.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if (nodeName.equals("initial")) {
                // Going through the setter also resizes the button from an image background, and
                // an initial background alone marks the style as custom.
                setInitialBackground(readBackground(reader));
                isCustomStyle = true;
            } else if (nodeName.equals("over")) {
                overBackground = readBackground(reader);
            } else if (nodeName.equals("click")) {
                clickBackground = readBackground(reader);
            } else if (nodeName.equals("FRFont")) {
                font = BaseXMLUtils.readFRFont(reader);
                // 为了向前兼容, 旧版本的文字大小按比例缩小
                if (!reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_0_XML_VERSION()) {
                    font = font.applySize(font.getSize() * fontSizeRate);
                }
            } else if (nodeName.equals("isToggle")) {
                toggle = reader.getAttrAsBoolean("isToggle", false);
            } else if (nodeName.endsWith("isCustomType")) {
                isCustomStyle = reader.getAttrAsBoolean("isCustomType", false);
            } else if (nodeName.equals("group")) {
                group = reader.getAttrAsString("group", null);
            } else if (nodeName.equals("text")) {
                text = reader.getAttrAsString("text", null);
            }
        }
    }

    /**
     * When a listener runs a JavaScript action whose content equals the old submit-button
     * template, that content is replaced with the newer template read from the classpath in GBK
     * encoding; any other listener is left as it is.
     */
    protected void dealWithListener4Compatible(Listener listener) {
        if (listener != null && listener.getAction() instanceof JavaScriptImpl) {
            JavaScriptImpl js = (JavaScriptImpl) listener.getAction();
            if (isNotEmptyJS(js)) { // 旧版提交按钮模板替换为新模板
                js.setContent(TemplateUtils.readTemplate2String(
                        "/com/fr/form/parameter/formsubmitbutton.tpl", "GBK"));
            }
        }
    }

    private boolean isNotEmptyJS(JavaScriptImpl js) {
        // Compares the content with the template both with and without carriage returns, so
        // scripts saved with either line ending are recognised.
        return js != null && StringUtils.isNotBlank(js.getContent())
                && (ComparatorUtils.equals(FTPLT, js.getContent()) || ComparatorUtils.equals(FTPL, js.getContent()));
    }

    /**
     * FTPLT below is built from this field, and static fields are initialised in textual order, so
     * this declaration must stay above it.
     */
    private static final String FTPL = TemplateUtils.readTemplate2String(
            "/com/fr/form/parameter/formsubmitbutton_old.tpl", "GBK");
    private static final String FTPLT = FTPL.replaceAll("\\r", "");

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Backgrounds and font are written only in custom style, so a plain button's font is not
        // written by this method even though createJSONConfig sends it.
        if (isCustomStyle) {
            if (initialBackground != null) {
                writer.startTAG("initial");
                BaseXMLUtils.writeBackground(writer, initialBackground);
                writer.end();
            }
            if (overBackground != null) {
                writer.startTAG("over");
                BaseXMLUtils.writeBackground(writer, overBackground);
                writer.end();
            }
            if (clickBackground != null) {
                writer.startTAG("click");
                BaseXMLUtils.writeBackground(writer, clickBackground);
                writer.end();
            }
            if (font != null) {
                BaseXMLUtils.writeFRFont(writer, font);
            }
        }
        if (isCustomStyle) {
            // The flag gets its own tag so readXML can restore it even when no initial background
            // exists.
            writer.startTAG("isCustomType").attr("isCustomType", isCustomStyle).end();
        }
        // A false toggle and an empty group are omitted, and readXML then leaves those fields at
        // their defaults.
        if (toggle) {
            writer.startTAG("isToggle").attr("isToggle", toggle).end();
        }
        if (StringUtils.isNotEmpty(group)) {
            writer.startTAG("group").attr("group", group).end();
        }
    }

    /**
     * Adds the style fields, text, toggle and group to Button's comparison; buttonWidth,
     * buttonHeight and the custom-style flag are not compared.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof FreeButton)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        return ComparatorUtils.equals(initialBackground, ((FreeButton) o).initialBackground)
                && ComparatorUtils.equals(overBackground, ((FreeButton) o).overBackground)
                && ComparatorUtils.equals(clickBackground, ((FreeButton) o).clickBackground)
                && ComparatorUtils.equals(font, ((FreeButton) o).font)
                && ComparatorUtils.equals(text, ((FreeButton) o).text)
                && toggle == ((FreeButton) o).toggle
                && ComparatorUtils.equals(group, ((FreeButton) o).group);
    }
}
