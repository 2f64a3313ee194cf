/*
 * Keeps one shared instance, read lazily from bi_connections.xml and dropped on environment
 * change. It holds field relations, added columns and login user info in setting, generating and
 * analysis versions, plus the analysis directed relations, table display names and Excel column
 * definitions keyed by table. A cube run is expected to take its generating copies through the
 * three GeneratingUse methods and then call finishGenerateCubes, which promotes them, takes the
 * directed relations from SingleCubeManager's generating object, and writes the file. The
 * analysisUse queries scan only the analysis directed relations, and
 * getAllConnectionAndFormulaChanges counts how the setting versions differ from the analysis ones.
 */
package com.fr.bi.aconfig;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.fieldrelation.BIAddedColumns;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.cube.engine.CubeGeneratingObjects;
import com.fr.bi.cube.engine.SingleCubeManager;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.db.FieldExcelColumn;
import com.fr.bi.util.BIDataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 表间关联、附加字段、登录用户信息表、表的显示名的配置(bi_connections.xml).
 * <p>
 * 设置用的是配置中最新的；生成cube时复制一份；生成完毕后它和生成出的有方向的关联成为分析用的.
 */
public class BIConnectionManager extends XMLFileManager {

    private static final String XML_TAG = "BIConnectionManager";

    private static BIConnectionManager manager;

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                BIConnectionManager.envChanged();
            }
        });
    }

    /**
     * Grown by settingUseImportDBRelationByTableName; duplicates are dropped according to
     * BITableFieldRelation equality.
     */
    private Set<BITableFieldRelation> settingRelations = new LinkedHashSet<BITableFieldRelation>();

    private Set<BITableFieldRelation> analysisRelations = new LinkedHashSet<BITableFieldRelation>();

    /**
     * Set by GeneratingUseSettingUseTableFieldRelation and cleared by finishGenerateCubes.
     */
    private Set<BITableFieldRelation> generatingRelations;

    private BIAddedColumns settingColumns = new BIAddedColumns();

    private BIAddedColumns analysisColumns = new BIAddedColumns();

    private BIAddedColumns generatingColumns;

    /**
     * Null when the Setting tag holds no BILoginUserInfo.
     */
    private BILoginUserInfo settingUserInfo;

    private BILoginUserInfo analysisUserInfo;

    /**
     * Unlike the other generating fields, this one is not cleared by finishGenerateCubes.
     */
    private BILoginUserInfo generatingUserInfo;

    /**
     * 分析用的有方向的关联
     */
    private Set<BITableRelation> analysisConnections = new LinkedHashSet<BITableRelation>();

    /**
     * Keys include the DB link, but getTableTranslater matches without it.
     */
    private Map<BITableKey, BITableTranslater> translaters = new LinkedHashMap<BITableKey, BITableTranslater>();

    /**
     * Only tables with an Excel tag have an entry.
     */
    private Map<BITableKey, FieldExcelColumn> excelColumns = new LinkedHashMap<BITableKey, FieldExcelColumn>();

    private BIConnectionManager() {
    }

    /**
     * 唯一实例，第一次取时读配置文件
     */
    public static synchronized BIConnectionManager getInstance() {
        if (manager == null) {
            manager = new BIConnectionManager();
            manager.readXMLFile();
        }
        return manager;
    }

    private static synchronized void envChanged() {
        manager = null;
    }

    @Override
    public String fileName() {
        return "bi_connections.xml";
    }

    /**
     * These return live objects, not copies, and read them without the lock.
     */
    public BIAddedColumns settingUseGetFieldRelation() {
        return settingColumns;
    }

    public BIAddedColumns analysisUseGetFieldRelation() {
        return analysisColumns;
    }

    public synchronized Iterator<BITableFieldRelation> settingUseGetTableFieldRelationIter() {
        // Iterates over a copy of the set, so relations added during iteration do not disturb the
        // caller.
        return new ArrayList<BITableFieldRelation>(settingRelations).iterator();
    }

    public BILoginUserInfo analysisUseGetLoginUserInfo() {
        return analysisUserInfo;
    }

    /**
     * 开始生成cube：复制一份设置用的附加字段
     */
    public synchronized BIAddedColumns GeneratingUseGetFieldRelation() {
        try {
            // A clone of the setting columns; if cloning fails the run shares the setting object,
            // so later settings edits would reach it.
            generatingColumns = (BIAddedColumns) settingColumns.clone();
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            generatingColumns = settingColumns;
        }
        return generatingColumns;
    }

    /**
     * 开始生成cube：复制一份设置用的关联
     */
    public synchronized Set<BITableFieldRelation> GeneratingUseSettingUseTableFieldRelation() {
        // The set is new, but its relation objects are shared with the setting set.
        generatingRelations = new LinkedHashSet<BITableFieldRelation>(settingRelations);
        return generatingRelations;
    }

    public synchronized BILoginUserInfo GeneratingUseGetLoginUserInfo() {
        // Copies the reference only, so the run and the settings share one object.
        generatingUserInfo = settingUserInfo;
        return generatingUserInfo;
    }

    /**
     * 生成完毕：生成用的配置和生成出的有方向的关联成为分析用的，并保存
     */
    public synchronized void finishGenerateCubes() {
        // Null checks let this run without a preceding snapshot, keeping the current analysis
        // versions.
        if (generatingColumns != null) {
            analysisColumns = generatingColumns;
            generatingColumns = null;
        }
        if (generatingRelations != null) {
            analysisRelations = generatingRelations;
            generatingRelations = null;
        }
        // The user info is taken unconditionally: without a call to GeneratingUseGetLoginUserInfo
        // in this run, analysis gets whatever the last such call stored, or null.
        analysisUserInfo = generatingUserInfo;
        CubeGeneratingObjects objects = SingleCubeManager.getInstance().getGeneratringObject();
        // If the cube manager has no generating object or no connection set, the previous directed
        // relations are kept.
        if (objects != null && objects.getConnectionSet() != null) {
            analysisConnections = new LinkedHashSet<BITableRelation>(objects.getConnectionSet());
        }
        try {
            // A failed write is only logged; the promoted versions remain in memory.
            FRContext.getCurrentEnv().writeResource(this);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * @return 外键在这张表的分析用的关联
     */
    public Iterator<BITableRelation> analysisUseGetForeignConnectionIterator(BITableKey table) {
        List<BITableRelation> list = new ArrayList<BITableRelation>();
        // Each call scans every analysis relation and returns a new list, so the set itself is not
        // exposed.
        for (BITableRelation relation : analysisConnections) {
            if (relation.getForeignKey().tableEquals(table)) {
                list.add(relation);
            }
        }
        return list.iterator();
    }

    public Iterator<BITableRelation> analysisUseGetForeignConnectionIterator(String dbName, String schema, String tableName, String dbLink) {
        return analysisUseGetForeignConnectionIterator(new BITableKey(dbName, schema, tableName, dbLink));
    }

    /**
     * @return 主键在这张表的分析用的关联
     */
    public Iterator<BITableRelation> analysisUseGetImportConnectionIterator(BITableKey table) {
        List<BITableRelation> list = new ArrayList<BITableRelation>();
        for (BITableRelation relation : analysisConnections) {
            if (relation.getPrimaryKey().tableEquals(table)) {
                list.add(relation);
            }
        }
        return list.iterator();
    }

    public Iterator<BITableRelation> analysisUseGetImportConnectionIterator(String dbName, String schema, String tableName, String dbLink) {
        return analysisUseGetImportConnectionIterator(new BITableKey(dbName, schema, tableName, dbLink));
    }

    /**
     * @return 这张表自己到自己的分析用的关联
     */
    public Iterator<BITableRelation> analysisUseGetImportSelfConnectionIterator(BITableKey table) {
        List<BITableRelation> list = new ArrayList<BITableRelation>();
        for (BITableRelation relation : analysisConnections) {
            // Both a self relation and a primary key on the given table are required.
            if (relation.isSelfRelation() && relation.getPrimaryKey().tableEquals(table)) {
                list.add(relation);
            }
        }
        return list.iterator();
    }

    /**
     * @param tables 指标所在的表
     * @return 每张表通过关联能连到的全部主键字段
     */
    public List<Set<BIAbstractFieldDefine>> analysisUseGetAllKeysByTargets(List<BITableKey> tables) {
        List<Set<BIAbstractFieldDefine>> result = new ArrayList<Set<BIAbstractFieldDefine>>();
        // Iterates over a copy of the argument; the result has one set per input table, in the
        // same order, each filled by IndexUtils.collectForeignFields.
        for (BITableKey table : new ArrayList<BITableKey>(tables)) {
            Set<BIAbstractFieldDefine> fields = new HashSet<BIAbstractFieldDefine>();
            IndexUtils.collectForeignFields(fields, table);
            result.add(fields);
        }
        return result;
    }

    /**
     * @return 没有设置显示名时为空的翻译，显示原名
     */
    public synchronized BITableTranslater getTableTranslater(String dbName, String schema, String tableName) {
        // Compares connection, schema and table but not the DB link, so among entries that differ
        // only by link the first inserted one is returned.
        for (Map.Entry<BITableKey, BITableTranslater> entry : translaters.entrySet()) {
            BITableKey key = entry.getKey();
            if (ComparatorUtils.equals(key.getDbName(), dbName) && ComparatorUtils.equals(key.getSchema(), schema)
                    && ComparatorUtils.equals(key.getTableName(), tableName)) {
                return entry.getValue();
            }
        }
        // The empty translater is not stored.
        return new BITableTranslater();
    }

    /**
     * @param translater  {connection_name, schema_name, table_name, dbLink, table_name_text, fields}
     * @param saveVersion 为true时立即保存
     */
    public synchronized void saveTableTranslaterByJson(JSONObject translater, boolean saveVersion) throws JSONException {
        // schema_name and dbLink are optional and become null; connection_name and table_name are
        // required and throw JSONException when absent, before anything is stored.
        BITableKey key = new BITableKey(translater.getString("connection_name"), translater.optString("schema_name", null),
                translater.getString("table_name"), translater.optString("dbLink", null));
        BITableTranslater t = new BITableTranslater();
        t.parseJSON(translater);
        // An existing translater for the same key is replaced.
        translaters.put(key, t);
        if (saveVersion) {
            try {
                FRContext.getCurrentEnv().writeResource(this);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * @return 不是由Excel导入的表为null
     */
    public synchronized FieldExcelColumn getFieldExcelColumn(BITableKey key) {
        return excelColumns.get(key);
    }

    /**
     * 从数据库读取这张表的外键，加入设置用的关联；新加的关联个数记在BIDataUtils中
     */
    public synchronized void settingUseImportDBRelationByTableName(Connection con, String dbName, String schema, String tableName, String dbLink) throws Exception {
        ResultSet rs = null;
        try {
            // JDBC returns one row per foreign-key column of this table along with the primary-key
            // column it references, so a composite key yields several relations; the catalog is
            // not restricted.
            rs = con.getMetaData().getImportedKeys(null, schema, tableName);
            while (rs.next()) {
                // The primary side is given this table's connection and DB link, as the metadata
                // names only its schema, table and column.
                BITableRelation.BITableField primary = new BITableRelation.BITableField(dbName, rs.getString("PKTABLE_SCHEM"),
                        rs.getString("PKTABLE_NAME"), dbLink, rs.getString("PKCOLUMN_NAME"));
                BITableRelation.BITableField foreign = new BITableRelation.BITableField(dbName, schema, tableName, dbLink, rs.getString("FKCOLUMN_NAME"));
                // Set.add returns false for an equal relation already present, so the counter
                // grows only for new ones.
                if (settingRelations.add(new BITableFieldRelation(primary, foreign))) {
                    BIDataUtils.addTableNameTranslatedCount();
                }
            }
        } finally {
            // Closed in finally, so the result set is released even when reading a row throws.
            DBUtils.closeResultSet(rs);
        }
    }

    /**
     * @return 设置用的与分析用的关联、附加字段、登录用户信息表的不同之处的个数
     */
    public synchronized int getAllConnectionAndFormulaChanges() {
        int count = 0;
        // These two loops count the symmetric difference: setting {A, B} against analysis {B, C}
        // adds 2.
        for (BITableFieldRelation relation : settingRelations) {
            if (!analysisRelations.contains(relation)) {
                count++;
            }
        }
        for (BITableFieldRelation relation : analysisRelations) {
            if (!settingRelations.contains(relation)) {
                count++;
            }
        }
        count += settingColumns.countChanges(analysisColumns);
        // A null user info on either side is compared as a null table key, so setting one where
        // analysis has none counts 1.
        if (!ComparatorUtils.equals(settingUserInfo == null ? null : settingUserInfo.getTableKey(),
                analysisUserInfo == null ? null : analysisUserInfo.getTableKey())) {
            count++;
        }
        return count;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The root tag carries no attributes of interest.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Setting".equals(tag)) {
            // The flag tells readVersion which user-info field to set.
            readVersion(reader, settingRelations, settingColumns, true);
        } else if ("Analysis".equals(tag)) {
            readVersion(reader, analysisRelations, analysisColumns, false);
        } else if ("AnalysisConnection".equals(tag)) {
            final BITableRelation.BITableField[] fields = new BITableRelation.BITableField[2];
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader child) {
                    if (child.isChildNode()) {
                        // A Primary child fills slot 0 and any other child fills slot 1; the
                        // relation is added only when both were found.
                        fields["Primary".equals(child.getTagName()) ? 0 : 1] = BITableFieldRelation.readField(child);
                    }
                }
            });
            if (fields[0] != null && fields[1] != null) {
                analysisConnections.add(new BITableRelation(fields[0], fields[1]));
            }
        } else if ("Translater".equals(tag)) {
            // Connection and table names default to empty, and schema and DB link to null,
            // matching how saveTableTranslaterByJson builds keys.
            BITableKey key = new BITableKey(reader.getAttrAsString("connection_name", ""), reader.getAttrAsString("schema_name", null),
                    reader.getAttrAsString("table_name", ""), reader.getAttrAsString("dbLink", null));
            final BITableTranslater translater = new BITableTranslater();
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader child) {
                    if (child.isChildNode() && BITableTranslater.XML_TAG.equals(child.getTagName())) {
                        child.readXMLObject(translater);
                    }
                }
            });
            // Stored even when the tag has no BITableTranslater child, leaving an empty translater
            // for the key.
            translaters.put(key, translater);
        } else if ("Excel".equals(tag)) {
            BITableKey key = new BITableKey(reader.getAttrAsString("connection_name", ""), reader.getAttrAsString("schema_name", null),
                    reader.getAttrAsString("table_name", ""), reader.getAttrAsString("dbLink", null));
            final FieldExcelColumn column = new FieldExcelColumn();
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader child) {
                    if (child.isChildNode() && FieldExcelColumn.XML_TAG.equals(child.getTagName())) {
                        child.readXMLObject(column);
                    }
                }
            });
            excelColumns.put(key, column);
        }
    }

    /**
     * Adds to the given collections without clearing them, so relations from the file join any
     * already present.
     */
    private void readVersion(XMLableReader reader, final Set<BITableFieldRelation> relations, final BIAddedColumns columns, final boolean setting) {
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader child) {
                if (!child.isChildNode()) {
                    return;
                }
                String tag = child.getTagName();
                if (BITableFieldRelation.XML_TAG.equals(tag)) {
                    BITableFieldRelation relation = new BITableFieldRelation();
                    child.readXMLObject(relation);
                    relations.add(relation);
                } else if (BIAddedColumns.XML_TAG.equals(tag)) {
                    // Read into the existing BIAddedColumns object rather than a new one.
                    child.readXMLObject(columns);
                } else if (BILoginUserInfo.XML_TAG.equals(tag)) {
                    BILoginUserInfo info = new BILoginUserInfo();
                    child.readXMLObject(info);
                    if (setting) {
                        settingUserInfo = info;
                    } else {
                        analysisUserInfo = info;
                    }
                }
            }
        });
    }

    @Override
    public synchronized void writeXML(XMLPrintWriter writer) {
        // Generating versions are not written, so an unfinished run leaves no trace in the file.
        writer.startTAG(XML_TAG);
        writeVersion(writer, "Setting", settingRelations, settingColumns, settingUserInfo);
        writeVersion(writer, "Analysis", analysisRelations, analysisColumns, analysisUserInfo);
        for (BITableRelation relation : analysisConnections) {
            // Each directed relation is written as Primary and Foreign children, the tags readXML
            // uses to pick the slots.
            writer.startTAG("AnalysisConnection");
            BITableFieldRelation.writeField(writer, "Primary", relation.getPrimaryKey());
            BITableFieldRelation.writeField(writer, "Foreign", relation.getForeignKey());
            writer.end();
        }
        for (Map.Entry<BITableKey, BITableTranslater> entry : translaters.entrySet()) {
            writeTableTag(writer, "Translater", entry.getKey());
            entry.getValue().writeXML(writer);
            writer.end();
        }
        for (Map.Entry<BITableKey, FieldExcelColumn> entry : excelColumns.entrySet()) {
            writeTableTag(writer, "Excel", entry.getKey());
            entry.getValue().writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    /**
     * Leaves the tag open; the caller writes the body and ends it.
     */
    private static void writeTableTag(XMLPrintWriter writer, String tag, BITableKey key) {
        writer.startTAG(tag)
                .attr("connection_name", key.getDbName())
                .attr("schema_name", key.getSchema())
                .attr("table_name", key.getTableName())
                .attr("dbLink", key.getDBLink());
    }

    private static void writeVersion(XMLPrintWriter writer, String tag, Set<BITableFieldRelation> relations, BIAddedColumns columns, BILoginUserInfo userInfo) {
        writer.startTAG(tag);
        for (BITableFieldRelation relation : relations) {
            relation.writeXML(writer);
        }
        columns.writeXML(writer);
        // A null user info writes no tag, and reading the file back leaves that field null.
        if (userInfo != null) {
            userInfo.writeXML(writer);
        }
        writer.end();
    }
}
