/*
 * Serves the command that renders the ad hoc analysis page for the data view named by the viewname
 * parameter. actionCMD gathers request and session parameters into a template map.
 * initAnalysisPanel then adds one entry per column of the view, each with a numeric flag, plus the
 * view's description and an optional script tag, and writes the adhocanalysis.html template.
 * Whether a column is numeric comes from JDBC column metadata for SQL-backed views and from the
 * first non-null cell otherwise. A script path is emitted only when it passes a character and
 * scheme check.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.ADHOCSQLTableData;
import com.fr.data.impl.ADHOCTableData;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 初始化analysis deisgner.
 */
public class ADHOCInitAnalysisPanelAction extends ActionNoSessionCMD {


	
	/**
	 * 执行命令
	 *
	 * @param req req
	 * @param res res
	 * @throws Exception 异常
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String name = WebUtils.getHTTPRequestParameter(req, "viewname");
		String needTitle = WebUtils.getHTTPRequestParameter(req, "needTitle");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("popConfig", "null");
		String js = WebUtils.getHTTPRequestParameter(req, "addjs");
		
		// Session parameters are copied in after popConfig, so a session entry with that key
		// replaces the default; the keys set later in initAnalysisPanel override anything copied
		// here.
		Map parameterMap = WebUtils.parameters4SessionIDInfor(req);
		map.putAll(parameterMap);
		
		// needTitle is true unless the parameter equals false in any case, so a missing parameter
		// turns the title on.
		initAnalysisPanel(name, js, !"false".equalsIgnoreCase(needTitle), map, res);
	}

	/**
	 * init analysis panel
	 */
	public static void initAnalysisPanel(String name, String js, boolean needTitle, Map map, HttpServletResponse res)
			throws Exception {
		// An unknown view name yields an empty colnames array and a null description, but the
		// template is still written.
		ADHOCTableData ad = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(name);
		JSONArray ja = new JSONArray();
		if (ad != null) {
			DataModel resultSet = ad.createDataModel(null);
			int len = resultSet.getColumnCount();
			for (int i = 0; i < len; i++) {
				// Each column check builds its own data model, so the type test for column i does
				// not depend on the model being read in this loop.
				boolean isNumber = isAdhocColumnNumber(ad, i);
				resultSet.getValueAt(0, i);
				ja.put(new JSONObject().put("value", resultSet.getColumnName(i)).put("isNumber", isNumber).put(
						"text", resultSet.getColumnName(i)));
			}

			resultSet.release();
		}

		map.put("colnames", ja);
		map.put("viewname", name);
		map.put("needTitle", needTitle);
		map.put("description", ad == null ? null : ad.getDescription());
		StringBuffer jslinkSB = new StringBuffer();
		// A blank or refused path leaves jslink as the empty string, and the template gets no
		// script tag.
		if (StringUtils.isNotBlank(js) && isLocalScriptPath(js)) {
			jslinkSB.append("<script type=\"text/javascript\" src=\"");
			// the attribute is decoded by the browser: an entity (&#47;) must not turn back into a character the check refused
			jslinkSB.append(js.replace("&", "&amp;"));
			jslinkSB.append("\"></script>").append('\n');
		}
		map.put("jslink", jslinkSB.toString());
		WebUtils.writeOutTemplate("/com/fr/adhoc/web/core/html/adhocanalysis.html", res, map);
	}

	/**
	 * 返回命令
	 *
	 * @return 返回命令
	 */
	public String getCMD() {
		return "ac_init_analysispane";
	}

	/**
	 * Returns the numeric flag for the column at index: SQL-backed views go to JDBC metadata,
	 * looked up by column name. Other views return whether the first non-null value in the column
	 * is a Number. An empty column or one with only nulls gives false. The model is released in
	 * finally on every path.
	 */
	private static boolean isAdhocColumnNumber(ADHOCTableData ad, int index) throws Exception {
		DataModel resultSet = ad.createDataModel(null);
		try {
		if (ad instanceof ADHOCSQLTableData) {
			ADHOCSQLTableData adsql = (ADHOCSQLTableData) ad;
			String columnName = resultSet.getColumnName(index);
			return isColumnTypeNumber(adsql, columnName);
		}
		int rowCount = resultSet.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			Object value = resultSet.getValueAt(i, index);
			if (value != null) {
				return value instanceof Number;
			}
		}
		return false;
		} finally {
			resultSet.release();
		}
	}

	/**
	 * Returns true only for a trimmed path with no control characters, quotes, angle brackets or
	 * backslashes that is neither protocol-relative nor scheme-prefixed.
	 */
	private static boolean isLocalScriptPath(String js) {
		String path = js.trim();
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c < ' ' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '\\') {
				return false;
			}
		}
		if (path.startsWith("//")) {
			return false;
		}
		int colon = path.indexOf(':');
		if (colon >= 0) {
			String head = path.substring(0, colon);
			if (head.indexOf('/') < 0 && head.indexOf('?') < 0 && head.indexOf('#') < 0) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Opens a connection from the view's named datasource and reads column information for the
	 * view's query, then matches the column by name. A missing name or any exception, which is
	 * logged, gives false, and the connection is closed in finally.
	 */
	private static boolean isColumnTypeNumber(ADHOCSQLTableData tableData, String columnName) {
		String query = tableData.getQuery();
		DatasourceManager dm = DatasourceManager.getInstance();
		Connection connection = dm.getConnection(tableData.getDbConnectionName());
		java.sql.Connection conn = null;
		try {
			conn = connection.createConnection();
			ColumnInformation[] columns = DBUtils.checkInColumnInformation(conn, query);
			for (int i = 0, cols = columns.length; i < cols; i++) {
				if(ComparatorUtils.equals(columnName, columns[i].getColumnName())){
					return checkColumnIsNumberFromSQL(columns[i].getColumnType());
				}
			}
			return false;
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return false;
		} finally {
			DBUtils.closeConnection(conn);		
		}
	}
	/**
	 * Only the nine integer, decimal and floating-point JDBC types count as numeric; character,
	 * date and all other types return false.
	 */
	private static boolean checkColumnIsNumberFromSQL(int sqlType) {
    	switch(sqlType){
    		case Types.BIGINT:
    		case Types.DECIMAL:
    		case Types.DOUBLE:
    		case Types.INTEGER:
    		case Types.FLOAT:
    		case Types.NUMERIC:
    		case Types.REAL:
    		case Types.SMALLINT:
    		case Types.TINYINT:
    			return true;
    		default:
    			return false;
    	}
	}

}
