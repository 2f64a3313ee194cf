/*
 * Tracks changes by name in three maps: change type, modifier, and conflict-handling type. update
 * merges another record and credits all of its changes to one modifier. readXML and writeXML
 * persist the maps as Modified and Warning child tags, with the modifier as an optional attribute.
 * clone copies the maps so copies change independently.
 */
package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 远程设计时数据连接或数据集的修改记录: 名字到修改类型(-1新增, 1删除, 2修改), 名字到修改人,
 * 以及冲突的处理方式(0改名保留本地, 1放弃本地, 2本地覆盖).
 */
public class ModifiedTable implements XMLable {

    private HashMap<String, Integer> modifiedMap = new HashMap<String, Integer>();
    private HashMap<String, String> modifierMap = new HashMap<String, String>();
    /**
     * Keyed by the same kind of names as the other maps but filled separately, by waringTable,
     * update and Warning tags.
     */
    private HashMap<String, Integer> waringMap = new HashMap<String, Integer>();

    public ModifiedTable() {
    }

    /**
     * 记录一个名字的修改类型
     *
     * @param name 名字
     * @param type -1新增, 1删除, 2修改
     */
    public void modifyTable(String name, int type) {
        // A repeated name keeps only the latest type.
        modifiedMap.put(name, Integer.valueOf(type));
    }

    /**
     * 记录一个名字的修改人
     *
     * @param name       名字
     * @param modifierID 修改人
     */
    public void modiferTable(String name, String modifierID) {
        modifierMap.put(name, modifierID);
    }

    /**
     * 记录一个名字冲突时的处理方式
     *
     * @param name 名字
     * @param type 0改名保留本地, 1放弃本地, 2本地覆盖
     */
    public void waringTable(String name, int type) {
        waringMap.put(name, Integer.valueOf(type));
    }

    public HashMap<String, Integer> getModifiedMap() {
        return modifiedMap;
    }

    public HashMap<String, String> getModifierMap() {
        return modifierMap;
    }

    public HashMap<String, Integer> getWaringMap() {
        return waringMap;
    }

    /**
     * 并入另一份记录, 其中的修改都记在modifierID名下
     *
     * @param table      另一份记录, 可以为null
     * @param modifierID 修改人
     */
    public void update(ModifiedTable table, String modifierID) {
        if (table == null) {
            return;
        }
        // Each incoming change is credited to modifierID, ignoring any modifier recorded in the
        // other table; entries here with the same names are overwritten.
        for (Iterator it = table.modifiedMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            modifiedMap.put((String) entry.getKey(), (Integer) entry.getValue());
            modifierMap.put((String) entry.getKey(), modifierID);
        }
        // Warnings are copied as they are, and incoming values win on equal names.
        waringMap.putAll(table.waringMap);
    }

    public void clear() {
        modifiedMap.clear();
        modifierMap.clear();
        waringMap.clear();
    }

    public void readXML(XMLableReader reader) {
        // Anything that is not a child node is skipped.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        String name = reader.getAttrAsString("name", null);
        // Tags without a name attribute are dropped entirely.
        if (name == null) {
            return;
        }
        if ("Modified".equals(tagName)) {
            // A missing type defaults to 2 for Modified and to 1 for Warning.
            modifiedMap.put(name, Integer.valueOf(reader.getAttrAsInt("type", 2)));
            String modifier = reader.getAttrAsString("modifier", null);
            if (modifier != null) {
                modifierMap.put(name, modifier);
            }
        } else if ("Warning".equals(tagName)) {
            waringMap.put(name, Integer.valueOf(reader.getAttrAsInt("type", 1)));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Each change is written as a Modified tag with name and type attributes, plus modifier
        // only when one is recorded, matching what readXML accepts.
        for (Iterator it = modifiedMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            writer.startTAG("Modified").attr("name", (String) entry.getKey())
                    .attr("type", ((Integer) entry.getValue()).intValue());
            String modifier = modifierMap.get(entry.getKey());
            if (modifier != null) {
                writer.attr("modifier", modifier);
            }
            writer.end();
        }
        // Warnings follow as Warning tags, in HashMap iteration order, which is unspecified.
        for (Iterator it = waringMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            writer.startTAG("Warning").attr("name", (String) entry.getKey())
                    .attr("type", ((Integer) entry.getValue()).intValue()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ModifiedTable cloned = (ModifiedTable) super.clone();
        // New HashMaps let the clone and the original change separately; the keys and values are
        // immutable Strings and Integers, so sharing them is harmless.
        cloned.modifiedMap = new HashMap<String, Integer>(modifiedMap);
        cloned.modifierMap = new HashMap<String, String>(modifierMap);
        cloned.waringMap = new HashMap<String, Integer>(waringMap);
        return cloned;
    }
}
