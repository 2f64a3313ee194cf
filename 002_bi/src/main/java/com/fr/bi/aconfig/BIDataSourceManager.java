/*
 * Keeps the ETL and mining table definitions of bi_datasource.xml in memory and writes them back
 * to that file. getInstance creates the single instance on first use and fills it through
 * readXMLFile, which hands each parsed node to readXML. Each add method updates a map and then
 * rewrites the whole file through the current environment, which serializes it via writeXML. A
 * listener registered when the class loads clears the instance on an environment change, so the
 * next getInstance reads the file of the new environment.
 */
package com.fr.bi.aconfig;

import com.fr.base.FRContext;
import com.fr.bi.data.db.ETLTable;
import com.fr.bi.data.db.MiningTable;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ETL表和数据挖掘表的配置(bi_datasource.xml)，表的定义以json保存
 */
public class BIDataSourceManager extends XMLFileManager {

    private static final String XML_TAG = "BIDataSourceManager";

    /**
     * Null until the first getInstance and again after each environment change; guarded by the
     * class lock that getInstance and envChanged share.
     */
    private static BIDataSourceManager manager;

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                BIDataSourceManager.envChanged();
            }
        });
    }

    /**
     * Insertion-ordered, so writeXML emits tables in the order they were read or added; a repeated
     * name replaces the earlier table.
     */
    private Map<String, ETLTable> etlTables = new LinkedHashMap<String, ETLTable>();

    private Map<String, MiningTable> miningTables = new LinkedHashMap<String, MiningTable>();

    private BIDataSourceManager() {
    }

    public static synchronized BIDataSourceManager getInstance() {
        if (manager == null) {
            manager = new BIDataSourceManager();
            manager.readXMLFile();
        }
        return manager;
    }

    private static synchronized void envChanged() {
        manager = null;
    }

    @Override
    public String fileName() {
        return "bi_datasource.xml";
    }

    /**
     * @return 没有时为null
     */
    public synchronized ETLTable getETLTable(String tableName) {
        return etlTables.get(tableName);
    }

    /**
     * 加入并保存
     */
    public synchronized void addETLTable(String tableName, ETLTable table) throws Exception {
        // The map keeps the new table even when writing the file throws.
        etlTables.put(tableName, table);
        FRContext.getCurrentEnv().writeResource(this);
    }

    /**
     * 加入并保存
     */
    public synchronized void addMiningTable(String tableName, MiningTable table) throws Exception {
        miningTables.put(tableName, table);
        FRContext.getCurrentEnv().writeResource(this);
    }

    public synchronized Iterator<Map.Entry<String, MiningTable>> getMiningTableIterator() {
        // Iterates a copy of the map, so later adds do not disturb an iteration in progress; the
        // table objects themselves are shared.
        return new LinkedHashMap<String, MiningTable>(miningTables).entrySet().iterator();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only child elements carry tables, so the root element's own event is ignored.
        if (!reader.isChildNode()) {
            return;
        }
        try {
            if ("ETLTable".equals(reader.getTagName())) {
                ETLTable table = new ETLTable();
                table.parseJSON(new JSONObject(reader.getElementValue()));
                etlTables.put(reader.getAttrAsString("name", ""), table);
            } else if ("MiningTable".equals(reader.getTagName())) {
                MiningTable table = new MiningTable();
                table.parseJSON(new JSONObject(reader.getElementValue()));
                miningTables.put(reader.getAttrAsString("name", ""), table);
            }
        } catch (Exception e) {
            // A malformed element is logged and skipped, so the rest of the file still loads; a
            // missing name attribute gives the key "".
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public synchronized void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Map.Entry<String, ETLTable> entry : etlTables.entrySet()) {
            writer.startTAG("ETLTable").attr("name", entry.getKey()).textNode(entry.getValue().createJSON().toString()).end();
        }
        for (Map.Entry<String, MiningTable> entry : miningTables.entrySet()) {
            writer.startTAG("MiningTable").attr("name", entry.getKey()).textNode(entry.getValue().createJSON().toString()).end();
        }
        writer.end();
    }
}
