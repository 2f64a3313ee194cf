/*
 * Registers a server dataset. The link name, dataset name and encrypted query come from the
 * request. A DB table data object is built for that link and query and stored in the shared
 * datasource manager under the dataset name. The manager is then written back to the current
 * environment so the change persists.
 */
package com.fr.bi.web.command;

import com.fr.base.FRContext;
import com.fr.bi.data.db.ServerLinkInformation;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.Decrypt;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 添加服务器数据集，查询语句以加密形式传入
 */

public class AddServerLinkAction extends AbstractCmdAction {

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String name = WebUtils.getHTTPRequestParameter(req, "dataLinkName");
		String tableName = WebUtils.getHTTPRequestParameter(req, "name");
		String query = WebUtils.getHTTPRequestParameter(req, "query");
		// Only a non-empty query is decrypted; an absent or empty query is passed on unchanged.
		if(StringUtils.isNotEmpty(query)) {
			query = Decrypt.decrypt(query, "DECRYPT_KEY_PLACEHOLDER");
		}
		DBTableData tableData = new ServerLinkInformation(name, query).createDBTableData();

		DatasourceManager dsManager = DatasourceManager.getInstance();
		dsManager.putTableData(tableName, tableData);
		FRContext.getCurrentEnv().writeResource(dsManager);
	}

	@Override
	public String getCMD() {
		return "add_server_link";
	}

}
