/*
 * Maps extension points to the implementation classes set in extra.xml and hands out one instance
 * per point. readXML fills two maps: one from tag name to class name for ordinary points, and one
 * from js path to class name for JavaScriptChanger. Getters look up a class name, and getExtra
 * creates the instance by reflection on the first request and caches it under a key, so later
 * calls get the same object. The manager itself is built lazily, reads its file once and is
 * dropped when the environment changes, which also discards its cached instances.
 */
package com.fr.file;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.fun.EmailProvider;
import com.fr.stable.fun.ExcelExportCellValueProvider;
import com.fr.stable.fun.JavaScriptChanger;
import com.fr.stable.fun.NoPrivilegeDirector;
import com.fr.stable.fun.PrintCellValueProvider;
import com.fr.stable.fun.RequestParameterCollector;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.fun.WebFileImporter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 扩展类的配置(extra.xml): 各扩展接口的实现类. 每个子节点的标签为接口名, class属性为实现类;
 * JavaScriptChanger另有path属性, 表示它改写的js文件. 没有配置的扩展取到null.
 */
public class ExtraClassManager extends XMLFileManager {

    private static ExtraClassManager extraClassManager = null;

    /**
     * 接口名到实现类名
     */
    private Map classNames = new LinkedHashMap();
    /**
     * js路径到改写它的JavaScriptChanger类名
     */
    private Map jsChangerClassNames = new LinkedHashMap();
    /**
     * 已建立的实例
     */
    private Map instances = new HashMap();

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ExtraClassManager.envChanged();
            }
        });
    }

    private ExtraClassManager() {
    }

    /**
     * 唯一实例, 第一次取时读配置文件
     *
     * @return 扩展类管理器
     */
    public static synchronized ExtraClassManager getInstance() {
        if (extraClassManager == null) {
            extraClassManager = new ExtraClassManager();
            extraClassManager.readXMLFile();
        }
        return extraClassManager;
    }

    private static synchronized void envChanged() {
        extraClassManager = null;
    }

    public String fileName() {
        return "extra.xml";
    }

    /**
     * Synchronized so that two threads asking at once don't build two instances for one key.
     */
    private synchronized Object getExtra(String key, String className) {
        // A point with no configured class gives null.
        if (className == null) {
            return null;
        }
        Object instance = instances.get(key);
        if (instance == null) {
            try {
                // Needs a public no-argument constructor. Any failure, such as a missing class or
                // a constructor that throws, is logged and returns null without caching anything,
                // so the next call tries again.
                instance = GeneralUtils.classForName(className).newInstance();
                instances.put(key, instance);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        return instance;
    }

    private Object getExtra(String interfaceName) {
        // The key is the interface name, for example "EmailProvider", which matches the tag name
        // read from extra.xml.
        return getExtra(interfaceName, (String) classNames.get(interfaceName));
    }

    public PrintCellValueProvider getPrintCellValueProvider() {
        return (PrintCellValueProvider) getExtra("PrintCellValueProvider");
    }

    public ExcelExportCellValueProvider getExportCellValueProvider() {
        return (ExcelExportCellValueProvider) getExtra("ExcelExportCellValueProvider");
    }

    public NoPrivilegeDirector getNoPrivilegeDirector() {
        return (NoPrivilegeDirector) getExtra("NoPrivilegeDirector");
    }

    public AttachmentDownloader getAttachmentDownLoader() {
        return (AttachmentDownloader) getExtra("AttachmentDownloader");
    }

    public RequestParameterCollector getRequestParameterCollector() {
        return (RequestParameterCollector) getExtra("RequestParameterCollector");
    }

    public RequestParameterHandler getRequestParameterHandler() {
        return (RequestParameterHandler) getExtra("RequestParameterHandler");
    }

    public WebFileImporter getWebFileImporter() {
        return (WebFileImporter) getExtra("WebFileImporter");
    }

    public EmailProvider getEmailProvider() {
        return (EmailProvider) getExtra("EmailProvider");
    }

    /**
     * 改写某个js文件的扩展
     *
     * @param path js文件路径
     * @return 扩展, 没有时为null
     */
    public JavaScriptChanger getJSChanger(String path) {
        // The "JavaScriptChanger:" prefix keeps each path's instance apart from the others and
        // from the ordinary keys; a path /js/a.js is cached under JavaScriptChanger:/js/a.js.
        return (JavaScriptChanger) getExtra("JavaScriptChanger:" + path, (String) jsChangerClassNames.get(path));
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes count; attributes of the root tag are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        String className = reader.getAttrAsString("class", null);
        // A child without a class attribute is skipped entirely.
        if (className == null) {
            return;
        }
        // A JavaScriptChanger without a path is dropped, and any other tag name is taken as an
        // interface name. A repeated tag or path overwrites the earlier class but keeps its first
        // position in the LinkedHashMap.
        if ("JavaScriptChanger".equals(tagName)) {
            String path = reader.getAttrAsString("path", null);
            if (path != null) {
                jsChangerClassNames.put(path, className);
            }
        } else {
            classNames.put(tagName, className);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ExtraClassManager");
        // The LinkedHashMap keeps read order, so entries are written back in the order they were
        // read.
        for (Iterator it = classNames.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            writer.startTAG((String) entry.getKey()).attr("class", (String) entry.getValue()).end();
        }
        for (Iterator it = jsChangerClassNames.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            // Writes both path and class so readXML puts the entry back into the js map.
            writer.startTAG("JavaScriptChanger").attr("path", (String) entry.getKey())
                    .attr("class", (String) entry.getValue()).end();
        }
        writer.end();
    }
}
