/*
 * Keeps one process-wide record of the latest cube build. It holds the time each phase began, each
 * table's reading and index progress along with per-column progress, each relation's progress,
 * errors, and detected relation loops. The calls follow the build: logStart resets everything,
 * logRelationStart, logIndexStart and logEnd stamp the phases, and the info_ and error_ methods
 * fill entries that are created on first use. All public methods synchronize on the single
 * instance, so writes and a createJSON snapshot never interleave. Linked maps keep tables,
 * relations and columns in the order they were first logged.
 */
package com.fr.bi.log;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录最近一次生成cube的过程：各阶段的开始时间，每张表的读数、索引进度，每个关联的进度和错误.
 * <p>
 * 前台通过get_cube_log读取.
 */
public class BILogManager {

    private static BILogManager manager = new BILogManager();

    /**
     * Phase times are System.currentTimeMillis values; 0 means the phase has not been reached
     * since the last logStart.
     */
    private long startTime;

    private long relationStartTime;

    private long indexStartTime;

    private long endTime;

    /**
     * Keys come from table.createKey() in getTableLog, not from the caller's key object.
     */
    private Map<BITableKey, TableLog> tables = new LinkedHashMap<BITableKey, TableLog>();

    /**
     * Relations are keyed by the ColumnFieldKey's toString, so keys with the same string share one
     * entry.
     */
    private Map<String, ProgressLog> relations = new LinkedHashMap<String, ProgressLog>();

    /**
     * One element for each loop_relation call.
     */
    private List<Map<String, ArrayList<String>>> loops = new ArrayList<Map<String, ArrayList<String>>>();

    public static BILogManager getInstance() {
        return manager;
    }

    private BILogManager() {
    }

    /**
     * 开始生成cube，清掉上一次的记录
     */
    public synchronized void logStart() {
        // Zeroing the later phase times and clearing every collection keeps an earlier build's
        // entries out of the new snapshot.
        startTime = System.currentTimeMillis();
        relationStartTime = 0;
        indexStartTime = 0;
        endTime = 0;
        tables.clear();
        relations.clear();
        loops.clear();
    }

    public synchronized void logRelationStart() {
        relationStartTime = System.currentTimeMillis();
    }

    public synchronized void logIndexStart() {
        indexStartTime = System.currentTimeMillis();
    }

    public synchronized void logEnd() {
        endTime = System.currentTimeMillis();
    }

    /**
     * Creates and stores an empty TableLog the first time a table is logged, so callers never get
     * null. It is not synchronized itself and is only called from synchronized methods.
     */
    private TableLog getTableLog(BITableKey table) {
        BITableKey key = table.createKey();
        TableLog log = tables.get(key);
        if (log == null) {
            log = new TableLog();
            tables.put(key, log);
        }
        return log;
    }

    private ProgressLog getRelationLog(ColumnFieldKey key) {
        String name = key.toString();
        ProgressLog log = relations.get(name);
        if (log == null) {
            log = new ProgressLog();
            relations.put(name, log);
        }
        return log;
    }

    public synchronized void info_table(BITableKey table, long time, int percent) {
        // Stores the index percent as given, with no range check.
        getTableLog(table).index.set(time, percent);
    }

    /**
     * 表的索引生成完毕
     */
    public synchronized void info_table_index(BITableKey table, long time) {
        getTableLog(table).index.set(time, 100);
    }

    /**
     * 读数完毕
     */
    public synchronized void info_table_reading(BITableKey table, long time) {
        getTableLog(table).reading.set(time, 100);
    }

    /**
     * @param row 已读的行数
     */
    public synchronized void info_table_reading(BITableKey table, long time, long row) {
        // Only the reading time and the row count change here; the reading percent reaches 100
        // only through the two-argument overload.
        TableLog log = getTableLog(table);
        log.reading.time = time;
        log.readRows = row;
    }

    /**
     * 列的索引生成完毕
     */
    public synchronized void info_column(BITableKey table, String fieldName, long time) {
        // Same as the four-argument form with percent 100, which also creates the column entry if
        // it is absent.
        info_column(table, fieldName, time, 100);
    }

    public synchronized void info_column(BITableKey table, String fieldName, long time, int percent) {
        // Column entries live in the table's own linked map and are created per field name on
        // first report.
        Map<String, ProgressLog> columns = getTableLog(table).columns;
        ProgressLog log = columns.get(fieldName);
        if (log == null) {
            log = new ProgressLog();
            columns.put(fieldName, log);
        }
        log.set(time, percent);
    }

    /**
     * 关联索引生成完毕
     */
    public synchronized void info_relation(ColumnFieldKey key, long time) {
        getRelationLog(key).set(time, 100);
    }

    public synchronized void info_relation(ColumnFieldKey key, long time, int percent) {
        getRelationLog(key).set(time, percent);
    }

    public synchronized void error_table(BITableKey table, String error) {
        // A later error overwrites any earlier message for the same table; the same holds for
        // error_relation.
        getTableLog(table).error = error;
    }

    public synchronized void error_relation(ColumnFieldKey key, String error) {
        getRelationLog(key).error = error;
    }

    /**
     * 记录成环的关联
     *
     * @param loop 表到其中的字段
     */
    public synchronized void loop_relation(Map<String, ArrayList<String>> loop) {
        loops.add(loop);
    }

    /**
     * Builds the snapshot. At the top level are start, relation_start, index_start and end. tables
     * holds each table key's JSON plus reading with rows, index, columns with field_name, and
     * error. relations holds each entry with its key string under relation. loops holds objects
     * mapping a table to an array of its fields. Example: a table read to 5000 rows and indexed to
     * 40 percent shows reading.rows 5000 and index.percent 40.
     */
    public synchronized JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject()
                .put("start", startTime)
                .put("relation_start", relationStartTime)
                .put("index_start", indexStartTime)
                .put("end", endTime);
        JSONArray tableArray = new JSONArray();
        for (Iterator<Map.Entry<BITableKey, TableLog>> it = tables.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<BITableKey, TableLog> entry = it.next();
            TableLog log = entry.getValue();
            JSONArray columnArray = new JSONArray();
            for (Map.Entry<String, ProgressLog> column : log.columns.entrySet()) {
                columnArray.put(column.getValue().createJSON().put("field_name", column.getKey()));
            }
            tableArray.put(entry.getKey().createJSON()
                    .put("reading", log.reading.createJSON().put("rows", log.readRows))
                    .put("index", log.index.createJSON())
                    .put("columns", columnArray)
                    .put("error", log.error));
        }
        jo.put("tables", tableArray);
        JSONArray relationArray = new JSONArray();
        for (Map.Entry<String, ProgressLog> entry : relations.entrySet()) {
            relationArray.put(entry.getValue().createJSON().put("relation", entry.getKey()));
        }
        jo.put("relations", relationArray);
        JSONArray loopArray = new JSONArray();
        for (Map<String, ArrayList<String>> loop : loops) {
            JSONObject loopJo = new JSONObject();
            for (Map.Entry<String, ArrayList<String>> entry : loop.entrySet()) {
                loopJo.put(entry.getKey(), new JSONArray(entry.getValue()));
            }
            loopArray.put(loopJo);
        }
        jo.put("loops", loopArray);
        return jo;
    }

    /**
     * One progress entry: the last reported time and percent as passed by the caller, and an error
     * that stays null unless set.
     */
    private static class ProgressLog {
        private long time;
        private int percent;
        private String error;

        private void set(long time, int percent) {
            this.time = time;
            this.percent = percent;
        }

        private JSONObject createJSON() throws JSONException {
            return new JSONObject().put("time", time).put("percent", percent).put("error", error);
        }
    }

    /**
     * Per-table state: reading progress with the rows read so far, index progress, per-column
     * index progress, and the last table error.
     */
    private static class TableLog {
        private ProgressLog reading = new ProgressLog();
        private ProgressLog index = new ProgressLog();
        private long readRows;
        private Map<String, ProgressLog> columns = new LinkedHashMap<String, ProgressLog>();
        private String error;
    }
}
