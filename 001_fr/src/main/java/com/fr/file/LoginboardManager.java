/*
 * Holds the login page parameters as an ordered name-to-value map, loaded from loginboard.xml of
 * the current environment through XMLFileManager. The single instance is created and read on the
 * first getInstance call. An environment change drops that instance, so the next getInstance reads
 * the new environment's file. Callers change values through putLoginboardParameter or
 * resetLoginboard and read a copy through getLoginboardMap.
 */
package com.fr.file;

import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 登录页的设置(loginboard.xml): 登录页模板用到的参数, 名字到值.
 */
public class LoginboardManager extends XMLFileManager {

    private static LoginboardManager loginboardManager = null;

    /**
     * LinkedHashMap keeps insertion order, so writeXML emits parameters in the order they were
     * read or put.
     */
    private Map loginboardMap = new LinkedHashMap();

    static {
        // Registered once when the class loads; the listener only clears the instance, and reading
        // waits for the next getInstance.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                LoginboardManager.envChanged();
            }
        });
    }

    private LoginboardManager() {
    }

    /**
     * 唯一实例, 第一次取时读配置文件
     *
     * @return 登录页设置
     */
    public static synchronized LoginboardManager getInstance() {
        if (loginboardManager == null) {
            loginboardManager = new LoginboardManager();
            loginboardManager.readXMLFile();
        }
        return loginboardManager;
    }

    /**
     * Static and synchronized like getInstance, so both lock the class and a reset cannot
     * interleave with creating and reading a new instance.
     */
    private static synchronized void envChanged() {
        loginboardManager = null;
    }

    public String fileName() {
        return "loginboard.xml";
    }

    /**
     * 登录页的参数, 返回的是副本, 可以往里加东西
     *
     * @return 参数
     */
    public synchronized Map getLoginboardMap() {
        // The copy is a plain HashMap, so callers can change it without touching the stored map,
        // but it does not keep the stored order.
        return new HashMap(loginboardMap);
    }

    public synchronized void putLoginboardParameter(String name, String value) {
        loginboardMap.put(name, value);
    }

    /**
     * 恢复默认的登录页(去掉所有设置)
     */
    public synchronized void resetLoginboard() {
        loginboardMap.clear();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            if (name != null) {
                // Parameters without a name are skipped; a missing value is stored as "".
                loginboardMap.put(name, reader.getAttrAsString("value", ""));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("LoginboardManager");
        for (Iterator it = loginboardMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            // String.valueOf turns a null value into the text "null".
            writer.startTAG("Parameter").attr("name", String.valueOf(entry.getKey()))
                    .attr("value", String.valueOf(entry.getValue())).end();
        }
        writer.end();
    }
}
