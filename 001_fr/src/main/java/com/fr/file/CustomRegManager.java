/*
 * Stores the custom sort orders from customreg.xml as a list of strings. The editing methods and
 * createJSONArray lock the instance, so concurrent callers see a consistent list. The shared
 * instance is built lazily, reads its file on first use and is dropped when the environment
 * changes. readXML and writeXML map each rule to one SortReg child and keep the order.
 */
package com.fr.file;

import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 即席分析的自定义排序规则(customreg.xml): 每条规则是一串用逗号分隔的值, 按它们的顺序排序.
 */
public class CustomRegManager extends XMLFileManager {

    private static CustomRegManager customRegManager = null;

    /**
     * Rule strings in insertion order; adding and reading both refuse duplicates.
     */
    private List sortRegList = new ArrayList();

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                CustomRegManager.envChanged();
            }
        });
    }

    private CustomRegManager() {
    }

    /**
     * 唯一实例, 第一次取时读配置文件
     *
     * @return 自定义排序规则管理器
     */
    public static synchronized CustomRegManager getInstance() {
        if (customRegManager == null) {
            customRegManager = new CustomRegManager();
            customRegManager.readXMLFile();
        }
        return customRegManager;
    }

    private static synchronized void envChanged() {
        customRegManager = null;
    }

    public String fileName() {
        return "customreg.xml";
    }

    /**
     * 所有规则
     *
     * @return 规则的JSON数组
     */
    public synchronized JSONArray createJSONArray() {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < sortRegList.size(); i++) {
            // Each rule goes in as a plain string element, in list order.
            ja.put(sortRegList.get(i));
        }
        return ja;
    }

    /**
     * 加一条规则, 已有的不重复加
     *
     * @param reg 规则
     */
    public synchronized void addSortReg(String reg) {
        // Null and repeated rules are ignored, so adding "a,b" twice keeps one entry.
        if (reg != null && !sortRegList.contains(reg)) {
            sortRegList.add(reg);
        }
    }

    /**
     * 把一条规则换成新的, 位置不变
     *
     * @param oldReg 原规则
     * @param newReg 新规则
     */
    public synchronized void editSortReg(String oldReg, String newReg) {
        int index = sortRegList.indexOf(oldReg);
        // A missing oldReg or a null newReg leaves the list unchanged; newReg is not checked
        // against the other rules, so an edit can create a duplicate.
        if (index >= 0 && newReg != null) {
            sortRegList.set(index, newReg);
        }
    }

    /**
     * 删除一条规则
     *
     * @param reg 规则
     */
    public synchronized void removeSortReg(String reg) {
        // Removes the first equal string only, and does nothing when the rule is absent.
        sortRegList.remove(reg);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "SortReg".equals(reader.getTagName())) {
            // The element text is the whole rule, commas included.
            String reg = reader.getElementValue();
            if (reg != null && !sortRegList.contains(reg)) {
                sortRegList.add(reg);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CustomRegManager");
        for (int i = 0; i < sortRegList.size(); i++) {
            writer.startTAG("SortReg").textNode((String) sortRegList.get(i)).end();
        }
        writer.end();
    }
}
