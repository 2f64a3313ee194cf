/*
 * Holds the BI entry page's appearance settings as a lazily created singleton read from
 * bi_style.xml and written back in the same shape. getInstance creates the instance and reads the
 * file on first use. An environment change drops the instance, so the next call rereads the file.
 * readXML takes the theme, color and title image from the root's attributes and one map entry from
 * each NodeImage child. writeXML emits those attributes and children again, and the login title
 * and background image are read from FSConfig on each call.
 */
package com.fr.bi.web.actions;

import com.fr.file.XMLFileManager;
import com.fr.fs.FSConfig;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BI入口页面的样式(bi_style.xml)：深色或浅色主题、背景色、标题图片、各节点的图片.
 * 登录标题和背景图片与平台相同.
 */
public class StyleConfig extends XMLFileManager {

    /**
     * Set by getInstance and cleared by envChanged, both synchronized on the class.
     */
    private static StyleConfig config;

    static {
        // Registered once when the class loads, so every later environment change clears the
        // cached instance.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                StyleConfig.envChanged();
            }
        });
    }

    private boolean dark;

    private String backgroundColor;

    private String titleImageID;

    /**
     * 节点id到图片id
     */
    private Map<Long, String> nodesImageMap = new LinkedHashMap<Long, String>();

    private StyleConfig() {
    }

    public static synchronized StyleConfig getInstance() {
        if (config == null) {
            config = new StyleConfig();
            config.readXMLFile();
        }
        return config;
    }

    private static synchronized void envChanged() {
        config = null;
    }

    @Override
    public String fileName() {
        return "bi_style.xml";
    }

    public boolean isDark() {
        return dark;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTitleImageID4FS() {
        return titleImageID;
    }

    public String getLoginTitle4FS() {
        return FSConfig.getInstance().getLoginTitle4FS();
    }

    public String getBgImageID4FS() {
        return FSConfig.getInstance().getBgImageID4FS();
    }

    public Map<Long, String> getNodesImageMap() {
        return nodesImageMap;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            dark = reader.getAttrAsBoolean("dark", false);
            backgroundColor = reader.getAttrAsString("background_color", null);
            titleImageID = reader.getAttrAsString("title_image", null);
        } else if (reader.isChildNode() && "NodeImage".equals(reader.getTagName())) {
            nodesImageMap.put(reader.getAttrAsLong("id", 0), reader.getAttrAsString("image", null));
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("StyleConfig").attr("dark", dark).attr("background_color", backgroundColor).attr("title_image", titleImageID);
        for (Map.Entry<Long, String> entry : nodesImageMap.entrySet()) {
            writer.startTAG("NodeImage").attr("id", entry.getKey()).attr("image", entry.getValue()).end();
        }
        writer.end();
    }
}
