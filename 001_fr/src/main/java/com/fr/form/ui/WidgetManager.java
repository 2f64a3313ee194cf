/*
 * Lazily created singleton that maps names to WidgetConfig entries read from widgets.xml, keeping
 * insertion order. An environment change drops the instance, so the next getInstance rereads the
 * file. readInputStream parses into a fresh manager, swaps that map into the live instance in one
 * assignment, and writes the manager back.
 */
package com.fr.form.ui;

import com.fr.base.IconManager;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 预定义控件的配置(widgets.xml): 名字到控件, 以及控件的图标
 */
public class WidgetManager extends XMLFileManager {

    /**
     * Read and written only under the class lock.
     */
    private static WidgetManager widgetManager = null;

    /**
     * Volatile so that a map swapped in by readInputStream is seen by other threads. Insertion
     * order fixes both the write order and the order of name iteration.
     */
    private volatile Map widgetConfigMap = new LinkedHashMap();

    static {
        // Registered once, when the class loads.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                WidgetManager.envChanged();
            }
        });
    }

    private WidgetManager() {
    }

    /**
     * 唯一实例, 第一次取时读配置文件
     *
     * @return 控件管理器
     */
    public static synchronized WidgetManager getInstance() {
        if (widgetManager == null) {
            widgetManager = new WidgetManager();
            widgetManager.readXMLFile();
        }
        return widgetManager;
    }

    private static synchronized void envChanged() {
        // Only clears the reference; callers already holding the old instance keep using it.
        widgetManager = null;
    }

    /**
     * 用流里的内容替换现在的配置并写回环境
     *
     * @param input 配置内容
     * @throws Exception 读写出错
     */
    public static synchronized void readInputStream(InputStream input) throws Exception {
        WidgetManager manager = getInstance();
        // Parsed into a separate instance, so if reading throws, the live map has not yet been
        // replaced.
        WidgetManager loaded = new WidgetManager();
        XMLTools.readInputStreamXML(loaded, input);
        manager.widgetConfigMap = loaded.widgetConfigMap;
        GeneralContext.getEnvProvider().writeResource(manager);
    }

    public String fileName() {
        return "widgets.xml";
    }

    /**
     * 控件的图标管理器
     *
     * @return 图标管理器
     */
    public IconManager getIconManager() {
        return IconManager.getIconManager();
    }

    /**
     * 按名字取预定义控件
     *
     * @param name 名字
     * @return 预定义控件, 没有时为一个没有控件的配置
     */
    public WidgetConfig getWidgetConfig(String name) {
        WidgetConfig config = (WidgetConfig) widgetConfigMap.get(name);
        // An unknown name gives a new empty config rather than null; it is not stored, and its
        // toWidget yields a text editor.
        return config == null ? new WidgetConfig() : config;
    }

    public void putWidgetConfig(String name, WidgetConfig config) {
        widgetConfigMap.put(name, config);
    }

    public Iterator getWidgetConfigNameIterator() {
        return widgetConfigMap.keySet().iterator();
    }

    public void clearAllWidgetConfig() {
        widgetConfigMap.clear();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "WidgetConfigMap".equals(reader.getTagName())) {
            // An entry without a name is read and then dropped. A repeated name replaces the
            // earlier entry while keeping its original position.
            String name = reader.getAttrAsString("name", null);
            WidgetConfig config = new WidgetConfig();
            reader.readXMLObject(config);
            if (name != null) {
                widgetConfigMap.put(name, config);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WidgetManager");
        Iterator it = widgetConfigMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Uses the same tag and name attribute that readXML expects.
            writer.startTAG("WidgetConfigMap").attr("name", (String) entry.getKey());
            ((WidgetConfig) entry.getValue()).writeXML(writer);
            writer.end();
        }
        writer.end();
    }
}
