/*
 * Holds one node of a fill-in report process and maps it to the FR_REPORT_PROCESS_NODE table
 * through TABLE_MAPPER. The node's reportControl is JSON array text in which each element carries
 * an "operator" string. createJSONObject, getAllRelatedUsers, getAllProcessOperator,
 * getAllOperator and getParameters each parse that text again on every call, and the
 * operator-based ones hand each "operator" value to ProcessOperator to resolve users and roles.
 * parseJSON fills only the fields whose keys are present, so it can update a node in place. It
 * never sets id or processId, which callers set through their setters.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

import java.sql.Types;

/**
 * 节点类
 *
 */
public class ProcessNode {

    /**
     * These keys serve as field names in TABLE_MAPPER. All of them except PROCESS_ID are also the
     * JSON keys read by parseJSON and written by createJSONObject, so renaming one changes both
     * the stored column and the client key.
     */
    public static final String PROCESS_ID = "processId";
    public static final String AUTHORITY = "authority";
    public static final String REPORT_CONTROL = "reportControl";
    public static final String NEED_ALL_COMPLETE = "needAllComplete";
    public static final String ALERT_CONTROL = "alertControl";
    public static final String NEED_OFFLINE_REPORT = "needOfflineReport";

    /**
     * Both ids start at -1 and keep that value until setId or setProcessId is called, because
     * parseJSON never assigns them.
     */
    private long id = -1;//id
    private long processId = -1;//流程id
    private String name;//节点名
    private String describe;//节点说明
    private String authority;//节点权限
    /**
     * JSON array text in which each element is an object whose "operator" member uses the format
     * read by ProcessOperator(String). It must parse as an array for createJSONObject to succeed.
     */
    private String reportControl;//节点报表控制
    private boolean needAllComplete;//是否需要所有人填写才能提交
    private String alertControl;//节点消息
    private boolean needOfflineReport;//节点是否需要离线报表

    /**
     * id is the BIGINT primary key and processId is a second BIGINT column. The strings map to
     * VARCHAR columns with sizes such as 50 for name and alertControl, 255 for authority and 1024
     * for describe and reportControl, and the two flags map to BOOLEAN columns.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessNode.class, new Table("FR_REPORT_PROCESS_NODE"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper(PROCESS_ID, Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), false),
                    new CommonFieldColumnMapper("describe", Types.VARCHAR, new ColumnSize(1024), true),
                    new CommonFieldColumnMapper(AUTHORITY, Types.VARCHAR, new ColumnSize(255), false),
                    new CommonFieldColumnMapper(REPORT_CONTROL, Types.VARCHAR, new ColumnSize(1024), false),
                    new CommonFieldColumnMapper(NEED_ALL_COMPLETE, Types.BOOLEAN, new ColumnSize(1), true),
                    new CommonFieldColumnMapper(ALERT_CONTROL, Types.VARCHAR, new ColumnSize(50), true),
                    new CommonFieldColumnMapper(NEED_OFFLINE_REPORT, Types.BOOLEAN, new ColumnSize(1), true),
            }, new String[][]{
            new String[]{"id"}
    }, null);

    public ProcessNode() {
    }

    /**
     * 从JSON对象创建
     *
     * @param jo JSON对象
     */
    public ProcessNode(JSONObject jo) {
        // Goes through parseJSON, so absent keys keep the defaults: null strings, false flags and
        // ids of -1.
        parseJSON(jo);
    }

    /**
     * 返回id
     *
     * @return id
     */
    public long getId() {
        return id;
    }

    /**
     * 设置id
     *
     * @param id id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * 返回流程id
     *
     * @return 流程id
     */
    public long getProcessId() {
        return processId;
    }

    /**
     * 设置流程id
     *
     * @param id 流程id
     */
    public void setProcessId(long id) {
        processId = id;
    }

    /**
     * 返回节点名
     *
     * @return 节点名
     */
    public String getName() {
        return name;
    }

    /**
     * 设置节点名
     *
     * @param name 节点名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 返回节点说明
     *
     * @return 节点说明
     */
    public String getDescribe() {
        return describe;
    }

    /**
     * 设置节点说明
     *
     * @param describe 节点说明
     */
    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * 返回权限
     *
     * @return 权限
     */
    public String getAuthority() {
        return authority;
    }

    /**
     * 设置权限
     *
     * @param authority 权限
     */
    public void setAuthority(String authority) {
        this.authority = authority;
    }

    /**
     * 返回报表控制
     *
     * @return 报表控制
     */
    public String getReportControl() {
        return reportControl;
    }

    /**
     * 设置报表控制
     *
     * @param control 报表控制
     */
    public void setReportControl(String control) {
        reportControl = control;
    }

    /**
     * 是否需要所有人填完
     *
     * @return 是则返回true
     */
    public boolean isNeedAllComplete() {
        return needAllComplete;
    }

    /**
     * 设置是否需要所有人填完
     *
     * @param isNeeded 是则为true
     */
    public void setNeedAllComplete(boolean isNeeded) {
        needAllComplete = isNeeded;
    }

    /**
     * 返回节点消息
     *
     * @return 节点消息
     */
    public String getAlertControl() {
        return alertControl;
    }

    /**
     * 设置节点消息
     *
     * @param control 消息
     */
    public void setAlertControl(String control) {
        alertControl = control;
    }

    /**
     * 是否需要离线报表
     *
     * @return 需要则返回true
     */
    public boolean isNeedOfflineReport() {
        return needOfflineReport;
    }

    /**
     * 设置是否需要离线报表
     *
     * @param isNeeded 需要则为true
     */
    public void setNeedOfflineReport(boolean isNeeded) {
        needOfflineReport = isNeeded;
    }

    /**
     * 转为JSON对象
     *
     * @return JSON对象
     * @throws JSONException
     */
    public JSONObject createJSONObject() throws JSONException {
        // Writes id but not processId, so passing this object back through parseJSON restores
        // neither id.
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("name", name);
        jo.put("describe", describe);
        jo.put(AUTHORITY, authority);
        // Sends the parsed array with operatorName added instead of the stored text. Malformed
        // reportControl makes the whole call throw JSONException.
        jo.put(REPORT_CONTROL, detailedReportControl());
        jo.put(ALERT_CONTROL, alertControl);
        jo.put(NEED_ALL_COMPLETE, needAllComplete);
        jo.put(NEED_OFFLINE_REPORT, needOfflineReport);
        return jo;
    }

    /**
     * 根据JSON对象初始化
     *
     * @param jo JSON对象
     */
    public void parseJSON(JSONObject jo) {
        // Each field changes only when its key is present, so a partial object updates just those
        // fields and leaves the rest as they were.
        if (jo.has("name"))
            name = jo.optString("name");
        if (jo.has("describe"))
            describe = jo.optString("describe");
        if (jo.has(AUTHORITY))
            authority = jo.optString(AUTHORITY);
        if (jo.has(REPORT_CONTROL))
            reportControl = jo.optString(REPORT_CONTROL);
        if (jo.has(ALERT_CONTROL))
            alertControl = jo.optString(ALERT_CONTROL);
        if (jo.has(NEED_ALL_COMPLETE))
            needAllComplete = jo.optBoolean(NEED_ALL_COMPLETE);
        if (jo.has(NEED_OFFLINE_REPORT))
            needOfflineReport = jo.optBoolean(NEED_OFFLINE_REPORT);
    }

    /**
     * Parses reportControl into a fresh array and adds operatorName to each element from
     * ProcessOperator.toNameString, leaving the stored text unchanged. For example,
     * {"operator":"1-2-5"} gains the localized user label, a colon and the name of user 5.
     */
    private JSONArray detailedReportControl() throws JSONException {
        JSONArray ja = new JSONArray(reportControl);
        for (int i = 0; i < ja.length(); i++) {
            JSONObject rc = ja.getJSONObject(i);
            String operator = rc.optString("operator");
            ProcessOperator po = new ProcessOperator(operator);
            rc.put("operatorName", po.toNameString());
        }
        return ja;
    }

    /**
     * 返回所有相关用户id
     *
     * @return 用户id组
     */
    public long[] getAllRelatedUsers() {
        // Concatenates the user ids of every control in element order. Duplicates across elements
        // are kept, so a user named in two controls appears twice. On any failure the error is
        // logged and the ids gathered so far are returned.
        long[] allUser = new long[0];
        String controls = reportControl;
        try {
            JSONArray ja = new JSONArray(controls);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject rc = ja.getJSONObject(i);
                ProcessOperator po = new ProcessOperator(rc.optString("operator"));
                allUser = ArrayUtils.addAll(allUser, po.getAllUserId());
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return allUser;
    }

    /**
     * 返回所有报表编辑者
     *
     * @return 报表编辑者组
     */
    public ProcessOperator[] getAllProcessOperator() {
        String controls = reportControl;
        try {
            JSONArray ja = new JSONArray(controls);
            // Holds one operator per control, in element order. A failure anywhere discards the
            // partial array, and an empty array is returned after logging.
            ProcessOperator[] pos = new ProcessOperator[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                JSONObject rc = ja.getJSONObject(i);
                ProcessOperator po = new ProcessOperator(rc.optString("operator"));
                pos[i] = po;
            }
            return pos;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return new ProcessOperator[0];
    }

    /**
     * 返回所有报表编辑者
     *
     * @return JSONArray
     */
    public JSONArray getAllOperator() {
        // Flattens the ids of every control's operator into {value, text} objects through
        // ProcessOperator.getOperatorJSON, keeping duplicates. On failure the entries built so far
        // are returned.
        JSONArray ja = new JSONArray();
        try {
            JSONArray con = new JSONArray(reportControl);
            String[] ids;
            ProcessOperator po;
            for (int i = 0; i < con.length(); i++) {
                ReportControl rc = new ReportControl(con.getJSONObject(i));
                po = rc.getOperator();
                ids = po.getIds();
                for (int j = 0; j < ids.length; j++) {
                    ja.put(ProcessOperator.getOperatorJSON(ids[j]));
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return ja;
    }

    /**
     * 返回该节点对应的报表的所有参数
     *
     * @param reportIdx 报表index
     * @return 参数组
     */
    public Parameter[] getParameters(int reportIdx) {
        // Reads the element at reportIdx as a string and builds a ReportControl from it. An
        // out-of-range index, or any other exception, is swallowed without logging and gives an
        // empty array.
        try {
            JSONArray ja = new JSONArray(reportControl);
            String str = ja.getString(reportIdx);
            ReportControl rc = new ReportControl(str);

            return rc.getParameters().toArray();
        } catch (Exception e) {
        }
        return new Parameter[0];
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return null;
    }

}
