/*
 * Commits one DBManipulation config, read from the xmlconf parameter, within a live report
 * session. The order matters: pending cell edits are applied first, then the session calculator is
 * built and prepared, and only then is the config read and run. A WriteECReport held by the
 * calculator sends the commit through BuiltInSQLSubmiter. Any other case evaluates the column
 * values once and runs them on a single JDBC connection with manual commit. Every error is logged
 * and turned into a JSON failure instead of being thrown.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONObject;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import com.fr.write.DBManipulation;
import com.fr.write.DMLReport;
import com.fr.write.config.DMLConfig;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 提交入库：在报表会话的环境中执行一条入库配置(参数xmlconf，为DBManipulation的XML)，
 * 字段值的公式在会话的计算器中计算，sheetNum指定填报的sheet；填报的sheet按填报的内置提交(BuiltInSQLSubmiter)逐条提交。
 * 返回{"success":true}，失败时为{"success":false,"failinfo":原因}
 */
public class DBCommitService extends NoSessionIDOPService {

    public String actionOP() {
        return "dbcommit";
    }

    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired sessionID goes to the error handler, and nothing is committed.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String reportXMLStr = WebUtils.getHTTPRequestParameter(req, "reportXML");
        // The edits are applied before the calculator exists, so formulas evaluated below see the
        // changed cell values.
        if (StringUtils.isNotEmpty(reportXMLStr)) {
            new WriteCalCellAction().modifyCellElementValue(sessionIDInfor, req, reportXMLStr);
        }

        Calculator ca = sessionIDInfor.createSessionCalculator(req, res);
        // The raw request string is stored, null when the parameter is absent;
        // setUpAttribute4dbCommit then prepares the calculator from the session.
        ca.setAttribute("sheetNum", WebUtils.getHTTPRequestParameter(req, "sheetNum"));
        sessionIDInfor.setUpAttribute4dbCommit(ca);

        JSONObject jo = new JSONObject();
        // Declared outside try so that catch can roll back and finally can close it; it stays null
        // on the submitter path.
        java.sql.Connection conn = null;
        try {
            DBManipulation dbm = new DBManipulation();
            XMLableReader.createXMLableReader(WebUtils.getHTTPRequestParameter(req, "xmlconf")).readXMLObject(dbm);
            // The report stored under DMLReport picks the path. Anything else, null included,
            // takes the plain JDBC branch.
            Object report = ca.getAttribute(DMLReport.class);
            if (report instanceof WriteECReport) {
                // 填报的sheet与填报的内置提交相同: 格子列按扩展出的每个格子各提交一条记录, 参数列取参数值
                if (ca.getAttribute(Report.class) == null) {
                    // Set only when no Report is present, so an existing one and its namespaces
                    // are left alone. The namespace lets formulas read cell values.
                    ca.setAttribute(Report.class, report);
                    ca.pushNameSpace(SimpleCellValueNameSpace.getInstance());
                }
                BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
                submiter.addDBManipulation(dbm);
                submiter.submit((WriteECReport) report, ca);
            } else {
                DMLConfig dmlConfig = dbm.getDmlConfig();
                // One value per column config, in config order.
                Object[] columnValues = new Object[dmlConfig.getColumnConfigCount()];
                for (int i = 0; i < columnValues.length; i++) {
                    Object value = dmlConfig.getColumnConfig(i).getColumnValue();
                    // Formulas are evaluated in the session calculator; other values are passed
                    // through as they are.
                    columnValues[i] = value instanceof FormulaProvider ? ca.evalValue((FormulaProvider) value) : value;
                }
                Connection database = DatasourceManager.getInstance().getConnection(dbm.getDBName(ca));
                conn = database.createConnection();
                // With auto-commit off, all statements from this config commit or roll back
                // together.
                conn.setAutoCommit(false);
                dmlConfig.dmlSubmit(conn, ca, columnValues, new HashMap());
                conn.commit();
            }
            jo.put("success", true);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // Only the JDBC branch opens a connection, so the submitter path has nothing to roll
            // back here.
            if (conn != null) {
                conn.rollback();
            }
            jo.put("success", false);
            // 内置提交的出错信息带有填报提交的错误前缀, 交给前台时去掉
            String failinfo = e.getMessage();
            // getMessage can be null, so the check comes first; a message of the prefix plus "x"
            // becomes "x".
            if (failinfo != null && failinfo.startsWith(ReportWriteAttr.ERROR_PREFIX)) {
                failinfo = failinfo.substring(ReportWriteAttr.ERROR_PREFIX.length());
            }
            jo.put("failinfo", failinfo);
        } finally {
            // Runs on success and on failure; conn may still be null.
            DBUtils.closeConnection(conn);
        }
        WebUtils.printAsJSON(res, jo);
    }
}
