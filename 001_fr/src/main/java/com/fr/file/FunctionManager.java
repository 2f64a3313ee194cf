/*
 * Keeps the list of custom function definitions from functions.xml. The shared instance is built
 * lazily, reads its file on first use and is dropped when the environment changes. readInputStream
 * clears the current list, refills it from a stream and writes it back. readXML keeps only
 * definitions that have both a name and a class.
 */
package com.fr.file;

import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义函数的配置(functions.xml): 公式里的函数名到实现类.
 */
public class FunctionManager extends XMLFileManager {

    private static FunctionManager functionManager = null;

    /**
     * Definitions in file order; duplicates are allowed, because neither adding nor reading checks
     * for them.
     */
    private List functionDefList = new ArrayList();

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                FunctionManager.envChanged();
            }
        });
    }

    private FunctionManager() {
    }

    /**
     * 唯一实例, 第一次取时读配置文件
     *
     * @return 函数管理器
     */
    public static synchronized FunctionManager getInstance() {
        if (functionManager == null) {
            functionManager = new FunctionManager();
            functionManager.readXMLFile();
        }
        return functionManager;
    }

    private static synchronized void envChanged() {
        functionManager = null;
    }

    /**
     * 用流里的内容替换现在的配置并写回环境
     *
     * @param input 配置内容
     * @throws Exception 读写出错
     */
    public static synchronized void readInputStream(InputStream input) throws Exception {
        // Unlike CacheManager, this reuses the current instance, so code already holding it sees
        // the new list.
        FunctionManager manager = getInstance();
        // Cleared first because readXML only appends; without this, the stream's entries would be
        // added to the old ones.
        manager.clearAllFunctionDef();
        XMLTools.readInputStreamXML(manager, input);
        // If reading throws, the list is left empty or partly filled and nothing is written.
        GeneralContext.getEnvProvider().writeResource(manager);
    }

    public String fileName() {
        return "functions.xml";
    }

    public int getFunctionDefCount() {
        return functionDefList.size();
    }

    public FunctionDef getFunctionDef(int index) {
        return (FunctionDef) functionDefList.get(index);
    }

    public void addFunctionDef(FunctionDef functionDef) {
        functionDefList.add(functionDef);
    }

    public void removeFunctionDef(FunctionDef functionDef) {
        // Removes the first entry that is equal by name and class.
        functionDefList.remove(functionDef);
    }

    public void clearAllFunctionDef() {
        functionDefList.clear();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "FunctionDef".equals(reader.getTagName())) {
            FunctionDef def = new FunctionDef();
            reader.readXMLObject(def);
            // Incomplete definitions are dropped without any message.
            if (def.getName() != null && def.getClassName() != null) {
                functionDefList.add(def);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FunctionManager");
        for (int i = 0; i < functionDefList.size(); i++) {
            ((FunctionDef) functionDefList.get(i)).writeXML(writer);
        }
        writer.end();
    }
}
