/*
 * Answers the generalquery command with the rows of a process's system table that match filter
 * conditions sent by the client. actionCMD decodes the paraValue conditions, the showname column
 * list and the processid. executeQuery turns the conditions into a parameterised select on the
 * FR_T_ table named after the process's system, checking every named column with isColumnOf first.
 * Each result row becomes a JSON object holding FR_SYSTEM_ID, fr_process_id and every requested
 * column, and the array is written back through ProcessServiceUtils.
 */
package com.fr.process.web.services;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessGeneralQueryAction extends ActionNoSessionCMD {

    /**
     * 返回命令.
     * @return 动作名称
     */
    public String getCMD() {
        return "generalquery";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        JSONArray ja = (JSONArray)BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "paraValue"));
        JSONArray showname = (JSONArray)BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "showname"));
        long processid = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "processid"));
        // The connection is closed in the finally block whatever happens, and the result set's
        // statement is closed there too once a query has returned one.
        Connection connection = this.getConnection();
        JSONArray result = new JSONArray();
        ResultSet rs = null;
        try {
            rs = executeQuery(ja, processid, connection);
            while (rs.next()) {
                JSONObject showjo = new JSONObject();
                // 查询出流程实例
                long processexeid = rs.getLong("FR_SYSTEM_ID");
                ProcessExecutorCache.getInstance().getProcessExecutorByID(processexeid);
                showjo.put("FR_SYSTEM_ID", processexeid);
                showjo.put("fr_process_id", processid);
                // 此处应该请求列
                for (int m = 0; m < showname.length(); m++) {
                    // Columns are read by the names the client sent in showname, so a name missing
                    // from the table makes getString throw. A SQL null is sent as a single space,
                    // not as JSON null.
                    String columnString = rs.getString(showname.getString(m));
                    showjo.put(showname.getString(m), columnString == null ? " " : columnString);
                }
                result.put(showjo);
            }
        } catch (Exception e) {
            // On any failure the error is logged, the connection rolled back and the same
            // exception rethrown, so no response body is written.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            connection.rollback();
            throw e;
        } finally {
            if (rs != null) {
                // The statement is fetched before the result set is closed, because JDBC
                // getStatement may throw on a closed result set.
                Statement stmt = rs.getStatement();
                DBUtils.closeResultSet(rs);
                DBUtils.closeStatement(stmt);
            }
            DBUtils.closeConnection(connection);
        }
        ProcessServiceUtils.writeBack(res, result.toString());
    }

    /**
     * Builds the where clause in the order the conditions arrive and binds every value as a string
     * in that same order, which keeps placeholders and values aligned. A paraName condition adds
     * "column in (?,...)". A queryKeyWord condition adds a bracketed OR of like tests over every
     * system parameter column and FR_SYSTEM_ID. Each clause ends with "and ", which is trimmed at
     * the end.
     */
    private ResultSet executeQuery(JSONArray ja,
            long processid, Connection connection) throws Exception {
        ProcessOB po = ProcessDefineCache.getInstance().getProcessByID(processid);
        String tableName = "FR_T_" + po.getSystem().getSystemName().toUpperCase();
        String sql = "select * from " + tableName + " where ";
        // 查询取值通过参数绑定传入
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            if (jo.has("paraName")) {
                String paraName = jo.getString("paraName");
                if (!isColumnOf(po, paraName)) {
                    throw new IllegalArgumentException("Unknown column: " + paraName);
                }
                String paraValue = jo.getString("paraValue");
                // Empty pieces are skipped: for paraValue "a,,b" the pieces are a, empty and b,
                // giving "in (?,?)" with values a and b. Java split drops trailing empty strings,
                // so no comma trails the list. A value that yields no non-empty piece adds no
                // clause at all.
                String[] valueArray = paraValue.split(",");
                paraValue = "";
                for (int m = 0; m < valueArray.length; m++) {
                    if(StringUtils.isEmpty(valueArray[m])){
                        continue;
                    }
                    paraValue += "?";
                    values.add(valueArray[m]);
                    if (m != valueArray.length - 1) {
                        paraValue += ",";
                    }
                }
                if(!StringUtils.isEmpty(paraValue)){
                    sql += paraName + " in (" + paraValue + ") and ";
                }
            } else if (jo.has("queryKeyWord")) {
                // 关键字
                String[] keyWord = jo.getString("queryKeyWord").split(" ");
                sql += "(";
                int len = po.getSystem().getParametersLength();
                for (int m = 0; m < len; m++) {
                    String columnName = po.getSystem().getParameter(m).getName();
                    int keywordLen = keyWord.length;
                    for (int n = 0; n < keywordLen; n++) {
                        // For parameters c1 and c2 and keywords "x y" the group becomes (c1 like ?
                        // or c1 like ? or c2 like ? or c2 like ? or FR_SYSTEM_ID like ? or
                        // FR_SYSTEM_ID like ?), binding %x% and %y% for each column in turn.
                        sql += columnName + " like ?";
                        values.add("%" + keyWord[n] + "%");
                        if(n != keywordLen - 1){
                            sql += " or ";
                        }
                    }
                    sql += " or ";
                }
                int keywordLen = keyWord.length;
                for (int n = 0; n < keywordLen; n++) {
                    sql += "FR_SYSTEM_ID like ?";
                    values.add("%" + keyWord[n] + "%");
                    if(n != keywordLen - 1){
                        sql += " or ";
                    }
                }
                sql += ") and ";
            }
        }
        // Trims the last "and ". If no clause was added, the bare "where " is trimmed next, so an
        // empty condition list selects every row of the table.
        if (sql.endsWith("and ")) {
            sql = sql.substring(0, sql.length() - 4);
        }
        if (sql.endsWith("where ")) {
            sql = sql.substring(0, sql.length() - 6);
        }
        PreparedStatement psmt = connection.prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            psmt.setString(i + 1, values.get(i));
        }
        return psmt.executeQuery();
    }

    /**
     * Accepts FR_SYSTEM_ID or any parameter name of the process's system, ignoring case, and
     * rejects null. Only names that pass this check are put into the SQL text.
     */
    private static boolean isColumnOf(ProcessOB po, String name) {
        if (name == null) {
            return false;
        }
        if ("FR_SYSTEM_ID".equalsIgnoreCase(name)) {
            return true;
        }
        int len = po.getSystem().getParametersLength();
        for (int m = 0; m < len; m++) {
            if (name.equalsIgnoreCase(po.getSystem().getParameter(m).getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获得平台连接
     * @return 连接
     * @throws Exception 异常
     */
    private Connection getConnection() throws Exception {
        return PlatformDB.getDB().createConnection();
    }
}
