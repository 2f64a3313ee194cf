/*
 * Pairs one toolbar with its Location, which defaults to top and embedded, and carries both
 * through XML, cloning, equality and the JSON config sent to the page. toJSONConfig lets the
 * toolbar build its own config and then adds position and embed keys to it. Each Location or
 * ToolBar child tag replaces the current value. Writing, cloning and JSON building skip a part
 * that is null.
 */
package com.fr.report.web;

import com.fr.base.FRContext;
import com.fr.form.ui.ToolBar;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;

/**
 * 一条工具栏以及它的位置.
 */
public class ToolBarManager implements XMLable, Serializable {
    public static final String XML_TAG = "ToolBarManager";

    private Location toolBarLocation = Location.createTopEmbedLocation();
    private ToolBar toolBar;

    public Location getToolBarLocation() {
        return toolBarLocation;
    }

    public void setToolBarLocation(Location toolBarLocation) {
        this.toolBarLocation = toolBarLocation;
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * 是否放在报表下方.
     */
    public boolean isBottomPos() {
        // A null location counts as top, the same as the default.
        return toolBarLocation != null && toolBarLocation.isBottom();
    }

    /**
     * 前台工具栏的配置: 工具栏控件的配置加上位置.
     */
    public JSONObject toJSONConfig(Repository repo, Calculator c) {
        // Starts empty, so a missing toolbar still yields an object holding only the location
        // keys, for example position bottom and embed true for an embedded bottom location.
        JSONObject jo = new JSONObject();
        try {
            if (toolBar != null) {
                // Replaces jo rather than merging, so the location keys below go into the
                // toolbar's own config object.
                jo = toolBar.createJSONConfig(repo, c);
            }
            if (toolBarLocation != null) {
                // Any position other than BOTTOM is sent as top.
                jo.put("position", toolBarLocation.isBottom() ? "bottom" : "top");
                jo.put("embed", toolBarLocation.isEmbed());
            }
        } catch (JSONException e) {
            // 网页上少一个工具栏, 不影响报表展现
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // After a logged JSONException, the object is returned as far as it was filled, possibly
        // empty.
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // Only child tags are read, and attributes on the ToolBarManager tag are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Location".equals(tagName)) {
            // A fresh object is made for each tag, so a second Location tag overrides the first
            // instead of merging with it.
            Location location = new Location();
            reader.readXMLObject(location);
            this.toolBarLocation = location;
        } else if ("ToolBar".equals(tagName)) {
            ToolBar tb = new ToolBar();
            reader.readXMLObject(tb);
            this.toolBar = tb;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (toolBarLocation != null) {
            toolBarLocation.writeXML(writer);
        }
        if (toolBar != null) {
            toolBar.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Gives the clone its own Location and ToolBar through their clone methods, so edits to
        // the clone's parts do not reach this manager.
        ToolBarManager cloned = (ToolBarManager) super.clone();
        if (toolBarLocation != null) {
            cloned.toolBarLocation = (Location) toolBarLocation.clone();
        }
        if (toolBar != null) {
            cloned.toolBar = (ToolBar) toolBar.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // Location compares by position and embed, so two managers are equal when those match and
        // their toolbars are equal.
        return o instanceof ToolBarManager
                && ComparatorUtils.equals(toolBarLocation, ((ToolBarManager) o).toolBarLocation)
                && ComparatorUtils.equals(toolBar, ((ToolBarManager) o).toolBar);
    }
}
