package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

/**
 * 图表的服务器设置(chartpreStyle.xml): 地图(GIS)用的百度和谷歌地图的密钥. 网页按密钥引入地图的脚本.
 */
public class ChartPreStyleServerManager extends XMLFileManager {

    private static final String BAIDU_API = "http://api.map.baidu.com/api?v=2.0&ak=";
    private static final String GOOGLE_API = "https://maps.googleapis.com/maps/api/js?key=";

    private static ChartPreStyleServerManager manager = null;

    private String baiduKey = StringUtils.EMPTY;
    private String googleKey = StringUtils.EMPTY;

    static {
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
        if (manager == null) {
            manager = new ChartPreStyleServerManager();
            manager.readXMLFile();
        }
        return manager;
    }

    private static synchronized void envChanged() {
        manager = null;
    }

    /**
     * 用流里的内容替换现在的设置并写回环境
     *
     * @param input 设置内容
     * @throws Exception 读写出错
     */
    public static synchronized void readInputStream(InputStream input) throws Exception {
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

    private static String scriptTag(String src) {
        return "<script type=\"text/javascript\" src=\"" + src + "\"></script>";
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "GisKey".equals(reader.getTagName())) {
            setBaiduKey(reader.getAttrAsString("baidu", StringUtils.EMPTY));
            setGoogleKey(reader.getAttrAsString("google", StringUtils.EMPTY));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ChartPreStyleManager");
        writer.startTAG("GisKey").attr("baidu", baiduKey).attr("google", googleKey).end();
        writer.end();
    }
}
