/*
 * Holds the parameter window's settings: an ordered parameter list with unique names, the window
 * UI, display flags, alignment, title and background. readXML is called first for the element's
 * attributes, which clears the list, and then once per child tag. writeXML emits the same children
 * in a fixed order and skips an empty title and a null background or UI. clone copies the
 * parameter list element by element and clones the UI.
 */
package com.fr.main.parameter;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 模板的参数设置: 参数, 参数界面以及参数界面的显示方式.
 */
public class ReportParameterAttr implements XMLable {
    public static final String XML_TAG = "ReportParameterAttr";

    /**
     * Keeps insertion order; addParameter blocks two entries with equal names, but setParameters
     * copies the given array as it is, duplicates included.
     */
    private List parameterList = new ArrayList();
    /**
     * Null when no UI was set or read, and writeXML then leaves out the ParameterUI element.
     */
    private ParameterUI parameterUI;
    /**
     * 是否显示参数界面.
     */
    private boolean showWindow = true;
    /**
     * 参数界面的位置: 0 嵌入报表上方, 1 弹出对话框.
     */
    private int windowPosition = 0;
    /**
     * 是否等点击查询后再展示报表.
     */
    private boolean delayPlaying = true;
    /**
     * 嵌入时参数界面的对齐方式.
     */
    private int align = 1;
    /**
     * Empty by default; an empty title is not written, so reading it back leaves the default.
     */
    private String parameterWindowTitle = StringUtils.EMPTY;
    private Background background;

    /**
     * Returns a new array on each call, so changing the array doesn't change the list, though the
     * Parameter objects are shared.
     */
    public Parameter[] getParameters() {
        return (Parameter[]) parameterList.toArray(new Parameter[parameterList.size()]);
    }

    /**
     * A null argument just clears the list and leaves it empty.
     */
    public void setParameters(Parameter[] parameters) {
        parameterList.clear();
        if (parameters != null) {
            parameterList.addAll(Arrays.asList(parameters));
        }
    }

    /**
     * 加入参数. 同名的参数已存在时不加入.
     */
    public void addParameter(Parameter parameter) {
        // Scans the list by name with ComparatorUtils.equals; the first parameter with a given
        // name is kept and later ones are dropped, so adding a, then b, then another a leaves [a,
        // b].
        for (int i = 0; i < parameterList.size(); i++) {
            if (ComparatorUtils.equals(((Parameter) parameterList.get(i)).getName(), parameter.getName())) {
                return;
            }
        }
        parameterList.add(parameter);
    }

    public ParameterUI getParameterUI() {
        return parameterUI;
    }

    public void setParameterUI(ParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    public boolean isShowWindow() {
        return showWindow;
    }

    public void setShowWindow(boolean showWindow) {
        this.showWindow = showWindow;
    }

    public int getWindowPosition() {
        return windowPosition;
    }

    public void setWindowPosition(int windowPosition) {
        this.windowPosition = windowPosition;
    }

    public boolean isDelayPlaying() {
        return delayPlaying;
    }

    public void setDelayPlaying(boolean delayPlaying) {
        this.delayPlaying = delayPlaying;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public String getParameterWindowTitle() {
        return parameterWindowTitle;
    }

    public void setParameterWindowTitle(String parameterWindowTitle) {
        this.parameterWindowTitle = parameterWindowTitle;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void readXML(XMLableReader reader) {
        // The attribute pass starts a fresh list, so parameters from an earlier read are not kept.
        if (reader.isAttr()) {
            this.parameterList.clear();
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                // Missing attributes fall back to the field defaults: showWindow and delayPlaying
                // true, windowPosition 0, align 1.
                this.showWindow = reader.getAttrAsBoolean("showWindow", true);
                this.delayPlaying = reader.getAttrAsBoolean("delayPlaying", true);
                this.windowPosition = reader.getAttrAsInt("windowPosition", 0);
                this.align = reader.getAttrAsInt("align", 1);
            } else if ("PWTitle".equals(tagName)) {
                this.parameterWindowTitle = reader.getElementValue();
            } else if ("Background".equals(tagName)) {
                this.background = BaseXMLUtils.readBackground(reader);
            } else if ("ParameterUI".equals(tagName)) {
                // GeneralXMLTools builds the UI object from the element, and the result is cast to
                // ParameterUI.
                this.parameterUI = (ParameterUI) GeneralXMLTools.readXMLable(reader);
            } else if ("Parameters".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // Children that are not Parameter are ignored, and addParameter drops any
                        // repeat of a name already read.
                        if ("Parameter".equals(reader.getTagName())) {
                            addParameter((Parameter) StableXMLUtils.readParameter(reader));
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Attributes is always written, so all four display settings survive a round trip through
        // readXML.
        writer.startTAG("Attributes").attr("showWindow", showWindow).attr("delayPlaying", delayPlaying)
                .attr("windowPosition", windowPosition).attr("align", align).end();
        if (StringUtils.isNotEmpty(parameterWindowTitle)) {
            writer.startTAG("PWTitle").textNode(parameterWindowTitle).end();
        }
        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
        if (parameterUI != null) {
            GeneralXMLTools.writeXMLable(writer, parameterUI, "ParameterUI");
        }
        // Parameters are written last inside the ReportParameterAttr element, in list order.
        StableXMLUtils.writeParameters(writer, getParameters());
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportParameterAttr cloned = (ReportParameterAttr) super.clone();
        // A new list is filled with cloned parameters, so changing the clone's parameters doesn't
        // touch the original's.
        cloned.parameterList = new ArrayList();
        for (int i = 0; i < parameterList.size(); i++) {
            cloned.parameterList.add(((Parameter) parameterList.get(i)).clone());
        }
        if (parameterUI != null) {
            cloned.parameterUI = (ParameterUI) parameterUI.clone();
        }
        return cloned;
    }
}
