/*
 * Shared base for the web settings of one display mode: holds its toolbars, each a ToolBarManager,
 * and keeps them under a ToolBars tag. Subclasses call super.readXML and super.writeXML first and
 * then handle their own tag, so a ToolBars element is written before their attribute tag.
 */
package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一种展现方式(分页, 分析, 填报)的网页设置的公共部分: 工具栏.
 */
public abstract class WebContent implements XMLable, Serializable {
    /**
     * Null means no ToolBars tag is written, while an empty array writes an empty one.
     */
    private ToolBarManager[] toolBarManagers;

    public ToolBarManager[] getToolBarManagers() {
        return toolBarManagers;
    }

    public void setToolBarManagers(ToolBarManager[] toolBarManagers) {
        this.toolBarManagers = toolBarManagers;
    }

    public void readXML(XMLableReader reader) {
        // Only the ToolBars child is read here, and other children are left to subclasses.
        if (reader.isChildNode() && "ToolBars".equals(reader.getTagName())) {
            final List list = new ArrayList();
            // An inner reader collects each ToolBarManager child in document order and skips any
            // other child inside ToolBars.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && ToolBarManager.XML_TAG.equals(reader.getTagName())) {
                        ToolBarManager manager = new ToolBarManager();
                        reader.readXMLObject(manager);
                        list.add(manager);
                    }
                }
            });
            // Replaces the current array, and a ToolBars tag with no managers gives an empty
            // array, not null.
            toolBarManagers = (ToolBarManager[]) list.toArray(new ToolBarManager[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (toolBarManagers != null) {
            writer.startTAG("ToolBars");
            for (int i = 0; i < toolBarManagers.length; i++) {
                toolBarManagers[i].writeXML(writer);
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        WebContent cloned = (WebContent) super.clone();
        if (toolBarManagers != null) {
            // Builds a new array of cloned managers, so changing the toolbars of one copy does not
            // change the other.
            cloned.toolBarManagers = new ToolBarManager[toolBarManagers.length];
            for (int i = 0; i < toolBarManagers.length; i++) {
                cloned.toolBarManagers[i] = (ToolBarManager) toolBarManagers[i].clone();
            }
        }
        return cloned;
    }
}
