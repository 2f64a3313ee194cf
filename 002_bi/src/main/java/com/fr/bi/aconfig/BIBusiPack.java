/*
 * Groups a business package's tables by connection name, keeping both connection and table
 * insertion order, and keeps the set of user ids allowed to use it. Reading from XML happens in
 * two phases: the attribute callback sets the name and ids and empties the tables, then each
 * BIBusiTable child is appended through addTable. Lookups return fresh arrays or null. Writing
 * walks the same map, so tables come out grouped by connection, and clone gives an independent
 * copy of both collections.
 */
package com.fr.bi.aconfig;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 业务包：按数据连接分组的一组表，以及可以使用它的用户
 */
public class BIBusiPack implements XMLable {
    private static final long serialVersionUID = 2862938617003150617L;

    public static final String XML_TAG = "BIBusiPack";

    private String name;

    /**
     * 数据连接名到其中的表
     */
    private Map<String, List<BIBusiTable>> connections = new LinkedHashMap<String, List<BIBusiTable>>();

    /**
     * 可以使用这个业务包的用户，管理员总是可以使用
     */
    private Set<Long> authority = new LinkedHashSet<Long>();

    public BIBusiPack() {
    }

    public BIBusiPack(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private void addTable(BIBusiTable table) {
        // A connection's list is created on its first table; a table already present is added
        // again, as nothing checks for duplicates.
        List<BIBusiTable> tables = connections.get(table.getConnectionName());
        if (tables == null) {
            tables = new ArrayList<BIBusiTable>();
            connections.put(table.getConnectionName(), tables);
        }
        tables.add(table);
    }

    /**
     * @return 数据连接名到其中的表
     */
    public Iterator<Map.Entry<String, BIBusiTable[]>> getConnectionIterator() {
        // Builds a new map of array snapshots, so callers walking or removing through the iterator
        // leave the pack's own lists unchanged.
        Map<String, BIBusiTable[]> map = new LinkedHashMap<String, BIBusiTable[]>();
        for (Map.Entry<String, List<BIBusiTable>> entry : connections.entrySet()) {
            map.put(entry.getKey(), entry.getValue().toArray(new BIBusiTable[entry.getValue().size()]));
        }
        return map.entrySet().iterator();
    }

    /**
     * @return 没有这个连接时为null
     */
    public BIBusiTable[] getBusiTablesByConnectionName(String connectionName) {
        List<BIBusiTable> tables = connections.get(connectionName);
        return tables == null ? null : tables.toArray(new BIBusiTable[tables.size()]);
    }

    /**
     * @return 没有时为null
     */
    public BIBusiTable getTableByConnectionNameAndTableName(String connectionName, String schema, String tableName) {
        List<BIBusiTable> tables = connections.get(connectionName);
        if (tables != null) {
            // Both schema and table name must match; the first match in the connection's list
            // wins.
            for (BIBusiTable table : tables) {
                if (ComparatorUtils.equals(table.getSchema(), schema) && ComparatorUtils.equals(table.getName(), tableName)) {
                    return table;
                }
            }
        }
        return null;
    }

    public boolean containsTable(BITableKey key) {
        // The key's database name is used as the connection name, and the found table must also
        // carry the key's DB link.
        BIBusiTable table = getTableByConnectionNameAndTableName(key.getDbName(), key.getSchema(), key.getTableName());
        return table != null && ComparatorUtils.equals(table.getDBLink(), key.getDBLink());
    }

    public int getCountOfTables() {
        int count = 0;
        for (List<BIBusiTable> tables : connections.values()) {
            count += tables.size();
        }
        return count;
    }

    /**
     * @param userId 用户
     * @return 用户可以使用这个业务包时返回true
     */
    public boolean hasAuthority(long userId) {
        // Only the stored ids are checked; the administrator exception is applied by
        // BIBusiPackManager.loadAllAvailablePackages, not here.
        return authority.contains(userId);
    }

    /**
     * @return 可以使用的用户相同时返回true
     */
    public boolean authorEquals(BIBusiPack pack) {
        // Uses set equality, so insertion order does not matter: {3,7} equals {7,3}.
        return pack != null && authority.equals(pack.authority);
    }

    public JSONObject asJsonWithTableNames() throws Exception {
        JSONArray tables = new JSONArray();
        for (Map.Entry<String, List<BIBusiTable>> entry : connections.entrySet()) {
            for (BIBusiTable table : entry.getValue()) {
                // Each table is given the package name and the connection it sits under.
                tables.put(table.asJsonWithTableSummaryInfor(name, entry.getKey()));
            }
        }
        return new JSONObject().put("package_name", name).put("tables", tables);
    }

    public JSONObject asJsonWithTableRelations() throws Exception {
        JSONArray tables = new JSONArray();
        for (Map.Entry<String, List<BIBusiTable>> entry : connections.entrySet()) {
            for (BIBusiTable table : entry.getValue()) {
                tables.put(table.asJsonWithTableRelations(name, entry.getKey()));
            }
        }
        return new JSONObject().put("package_name", name).put("tables", tables);
    }

    public JSONObject asJsonWithAuthority() throws Exception {
        JSONArray users = new JSONArray();
        for (Long id : authority) {
            users.put(id);
        }
        return new JSONObject().put("package_name", name).put("authority", users);
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Ids are joined with commas: for example, {3, 7} becomes "3,7" and an empty set becomes
        // an empty string.
        StringBuilder ids = new StringBuilder();
        for (Long id : authority) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        writer.startTAG(XML_TAG).attr("name", name).attr("authority", ids.toString());
        for (List<BIBusiTable> tables : connections.values()) {
            for (BIBusiTable table : tables) {
                table.writeXML(writer);
            }
        }
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", "");
            // Clearing both collections lets an object be read again without merging old ids or
            // tables into the new ones.
            authority.clear();
            String ids = reader.getAttrAsString("authority", "");
            // Blank pieces are skipped, so "" or "3,,7" parse without error; a non-numeric piece
            // makes Long.valueOf throw NumberFormatException.
            for (String id : ids.split(",")) {
                if (id.trim().length() > 0) {
                    authority.add(Long.valueOf(id.trim()));
                }
            }
            connections.clear();
        } else if (reader.isChildNode() && BIBusiTable.XML_TAG.equals(reader.getTagName())) {
            BIBusiTable table = new BIBusiTable();
            reader.readXMLObject(table);
            addTable(table);
        }
    }

    /**
     * 深拷贝，改动拷贝不影响原业务包
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        BIBusiPack pack = (BIBusiPack) super.clone();
        // super.clone shares the original map and set, so both are replaced with copies holding
        // cloned tables and the same ids.
        pack.connections = new LinkedHashMap<String, List<BIBusiTable>>();
        for (Map.Entry<String, List<BIBusiTable>> entry : connections.entrySet()) {
            List<BIBusiTable> tables = new ArrayList<BIBusiTable>();
            for (BIBusiTable table : entry.getValue()) {
                tables.add((BIBusiTable) table.clone());
            }
            pack.connections.put(entry.getKey(), tables);
        }
        pack.authority = new LinkedHashSet<Long>(authority);
        return pack;
    }
}
