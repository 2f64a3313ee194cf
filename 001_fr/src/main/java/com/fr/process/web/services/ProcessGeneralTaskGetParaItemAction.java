/*
 * Answers the getparaitems command with the distinct non-blank values of one column of a process's
 * system table, offered as choices for the general query. actionCMD checks the column with
 * isColumnOf, runs a grouped and ordered select on the FR_T_ table, filters values through matchs
 * and writes an array of text/value objects. A failure inside the try block is only logged, so the
 * client then receives whatever items were collected before it, often an empty array.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.StringUtils;
import com.fr.stable.pinyin.PinyinHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 一般查询中获取某个参数的所有取值
 */
public class ProcessGeneralTaskGetParaItemAction extends ActionNoSessionCMD {

    /**
     * 返回命令.
     * @return 动作名称
     */
    public String getCMD() {
        return "getparaitems";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
		String paraName = WebUtils.getHTTPRequestParameter(req, "paraName");
        long processid = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "processid"));
        String filter = WebUtils.getHTTPRequestParameter(req, "filter");
        // Parsing the id and looking up the process happen before the try block, so failures there
        // propagate instead of being logged.
        ProcessOB po = ProcessDefineCache.getInstance().getProcessByID(processid);
        String tableName = "FR_T_" + po.getSystem().getSystemName().toUpperCase();
        Connection connection = this.getConnection();
        JSONArray result = new JSONArray();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            if (!isColumnOf(po, paraName)) {
                throw new IllegalArgumentException("Unknown column: " + paraName);
            }
            // Grouping by the column gives one row per distinct value, sorted by that value. The
            // column name has already been checked against the system's parameters.
            String sql = "select " + paraName + " from " + tableName + " group by  " + paraName + " order by  " + paraName;
            psmt = connection.prepareStatement(sql);
            rs = psmt.executeQuery();
            while (rs.next()) {
                String value = rs.getString(paraName);
                // Blank values are dropped, and when no filter parameter is sent every remaining
                // value is kept.
                if(StringUtils.isNotBlank(value) && (filter == null || this.matchs(value, filter))){
                    JSONObject jo = new JSONObject();
                    // For the bugiteration column the display text appends a date range computed
                    // from the iteration number and formatted as yyyy/MM/dd. A value that is not
                    // an integer falls back to the raw text. The value field always carries the
                    // raw column value.
                    if(ComparatorUtils.equals(paraName, "bugiteration")){
                        try {
                            int bugIteration = Integer.parseInt(value);
                            Date startDate = DateUtils.createDate(2012, bugIteration - 11, 1);
                            Date endDate = DateUtils.createDate(2012, bugIteration - 10, 1);
                            jo.put("text", bugIteration + "(" + DateUtils.getDate2Str("yyyy/MM/dd", startDate) + "-" + DateUtils.getDate2Str("yyyy/MM/dd", endDate) + ")");
                        } catch (Exception e) {
                            jo.put("text", value);
                        }
                    } else {
                        jo.put("text", value);
                    }
                    jo.put("value", value);
                    result.put(jo);
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage());
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(psmt);
            DBUtils.closeConnection(connection);
        }
        ProcessServiceUtils.writeBack(res, result.toString());
    }

    /**
     * Runs a case-insensitive substring test, first against the text itself and then against the
     * string PinyinHelper.getShortPinyin returns for it, so a filter can match either form.
     * Neither argument may be null.
     */
    public static boolean matchs(String txt, String filter) {
        // 中文式的匹配
        if (txt.toUpperCase().indexOf(filter.toUpperCase()) != -1) {
            return true;
        }
        // 拼音匹配
        if (PinyinHelper.getShortPinyin(txt).toUpperCase().indexOf(filter.toUpperCase()) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same column check as the query action: FR_SYSTEM_ID or a parameter name of the
     * process's system is accepted, ignoring case, and null is rejected.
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
