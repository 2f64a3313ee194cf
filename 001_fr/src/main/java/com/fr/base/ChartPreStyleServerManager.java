/*
 * Keeps the chart server settings as one shared instance: two map-service keys that become script
 * tags for web pages, and an ordered map of named fill styles with one selected by name.
 * getInstance loads the instance lazily from fileName(). An environment change clears it, so the
 * next call reads it again. readInputStream parses a stream into a fresh instance, swaps it in and
 * then saves it through the environment provider. readXML fills the keys and styles from child
 * elements, and writeXML writes the same tags back.
 */
package com.fr.base;

import com.fr.chart.base.AttrFillStyle;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图表的服务器设置(chartpreStyle.xml): 地图(GIS)用的百度和谷歌地图的密钥, 网页按密钥引入地图的脚本;
 * 预定义的配色(按名字)和其中当前选中的那个, 图表没有自己的配色时用它.
 */
public class ChartPreStyleServerManager extends XMLFileManager {

    /**
     * The key is appended to this prefix as it stands, with no encoding, to form the script src.
     */
    private static final String BAIDU_API = "http://api.map.baidu.com/api?v=2.0&ak=";
    private static final String GOOGLE_API = "https://maps.googleapis.com/maps/api/js?key=";

    /**
     * The shared instance, set and cleared only inside methods that hold the class lock.
     */
    private static ChartPreStyleServerManager manager = null;

    /**
     * Never null, because the setters turn null into empty. getBaiduSource and getGoogleSource
     * treat empty as no key.
     */
    private String baiduKey = StringUtils.EMPTY;
    private String googleKey = StringUtils.EMPTY;

    /**
     * 配色名 -> 预定义的配色(AttrFillStyle), 按读到的顺序
     */
    private Map preStyleMap = new LinkedHashMap();
    /**
     * Never null. A name that matches no style makes getCurrentStyle return null.
     */
    private String currentStyleName = StringUtils.EMPTY;

    static {
        // Registered once when the class loads, so every later environment switch drops the cached
        // instance.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ChartPreStyleServerManager.envChanged();
            }
        });
    }

    private ChartPreStyleServerManager() {
    }

    /**
     * 唯一实例, 第一次取时读配置文件
     *
     * @return 图表服务器设置
     */
    public static synchronized ChartPreStyleServerManager getInstance() {
        // The class lock makes other callers wait until readXMLFile has finished filling the new
        // instance.
        if (manager == null) {
            manager = new ChartPreStyleServerManager();
            manager.readXMLFile();
        }
        return manager;
    }

    private static synchronized void envChanged() {
        // Callers that kept the old reference go on seeing the old settings.
        manager = null;
    }

    /**
     * 用流里的内容替换现在的设置并写回环境
     *
     * @param input 设置内容
     * @throws Exception 读写出错
     */
    public static synchronized void readInputStream(InputStream input) throws Exception {
        // Parsing into a fresh instance means a failed read throws before the shared instance is
        // touched. If writeResource fails, the new settings are already live in memory but not
        // saved.
        ChartPreStyleServerManager newManager = new ChartPreStyleServerManager();
        XMLTools.readInputStreamXML(newManager, input);
        manager = newManager;
        GeneralContext.getEnvProvider().writeResource(newManager);
    }

    public String fileName() {
        return "chartpreStyle.xml";
    }

    public String getBaiduKey() {
        return baiduKey;
    }

    public void setBaiduKey(String baiduKey) {
        this.baiduKey = baiduKey == null ? StringUtils.EMPTY : baiduKey;
    }

    public String getGoogleKey() {
        return googleKey;
    }

    public void setGoogleKey(String googleKey) {
        this.googleKey = googleKey == null ? StringUtils.EMPTY : googleKey;
    }

    /**
     * 引入百度地图脚本的标签
     *
     * @return script标签, 没有设置密钥时为空字符串
     */
    public String getBaiduSource() {
        // Example: key "abc" gives a script tag whose src is the prefix followed by "abc". An
        // empty key gives an empty string, so the page adds no script.
        return StringUtils.isEmpty(baiduKey) ? StringUtils.EMPTY : scriptTag(BAIDU_API + baiduKey);
    }

    /**
     * 引入谷歌地图脚本的标签
     *
     * @return script标签, 没有设置密钥时为空字符串
     */
    public String getGoogleSource() {
        return StringUtils.isEmpty(googleKey) ? StringUtils.EMPTY : scriptTag(GOOGLE_API + googleKey);
    }

    /**
     * 按名字取预定义的配色
     *
     * @param name 配色名
     * @return 配色, 没有时为null
     */
    public AttrFillStyle getPreStyle(String name) {
        return (AttrFillStyle) preStyleMap.get(name);
    }

    /**
     * 加入(或按名字替换)一个预定义的配色
     *
     * @param style 配色, 名字为它的fillStyleName
     */
    public void putPreStyle(AttrFillStyle style) {
        if (style != null) {
            // Keyed by fill style name. Putting a second style with the same name replaces the
            // value, but the LinkedHashMap keeps the first entry's position. A null style is
            // ignored.
            preStyleMap.put(style.getFillStyleName(), style);
        }
    }

    /**
     * 预定义配色的个数
     */
    public int getPreStyleCount() {
        return preStyleMap.size();
    }

    public String getCurrentStyleName() {
        return currentStyleName;
    }

    public void setCurrentStyleName(String currentStyleName) {
        this.currentStyleName = currentStyleName == null ? StringUtils.EMPTY : currentStyleName;
    }

    /**
     * 当前选中的预定义配色
     *
     * @return 配色, 没有选中或选中的不存在时为null
     */
    public AttrFillStyle getCurrentStyle() {
        return getPreStyle(currentStyleName);
    }

    private static String scriptTag(String src) {
        return "<script type=\"text/javascript\" src=\"" + src + "\"></script>";
    }

    public void readXML(XMLableReader reader) {
        // Only child elements are handled, so attributes on the root element are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        // A missing attribute becomes an empty key.
        if ("GisKey".equals(tagName)) {
            setBaiduKey(reader.getAttrAsString("baidu", StringUtils.EMPTY));
            setGoogleKey(reader.getAttrAsString("google", StringUtils.EMPTY));
        } else if ("ChartPreStyle".equals(tagName)) {
            setCurrentStyleName(reader.getAttrAsString("currentStyle", StringUtils.EMPTY));
            // Reads the children of ChartPreStyle one by one. Children with other tags are
            // skipped, and styles are added to whatever is already in the map.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && AttrFillStyle.XML_TAG.equals(reader.getTagName())) {
                        AttrFillStyle style = new AttrFillStyle();
                        reader.readXMLObject(style);
                        putPreStyle(style);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ChartPreStyleManager");
        // Always written, even when both keys are empty.
        writer.startTAG("GisKey").attr("baidu", baiduKey).attr("google", googleKey).end();
        // With no styles, the ChartPreStyle element is left out, so the current style name is not
        // saved.
        if (!preStyleMap.isEmpty()) {
            writer.startTAG("ChartPreStyle").attr("currentStyle", currentStyleName);
            Iterator it = preStyleMap.values().iterator();
            while (it.hasNext()) {
                ((AttrFillStyle) it.next()).writeXML(writer);
            }
            writer.end();
        }
        writer.end();
    }
}
