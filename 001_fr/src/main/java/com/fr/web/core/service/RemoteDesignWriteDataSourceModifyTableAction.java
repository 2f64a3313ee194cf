/*
 * Handles "update_modifytable_to_server". It reads a ModifiedTable from the XML request body and
 * records it in the DatasourceManager under a modifier ID. A "type" of "CONNECTION" records it for
 * connections; any other type, or none, records it for table data. Each branch runs three steps in
 * order: accept this one change, update the modifier's running total, then note which kind of
 * operation that modifier touched. The reply is always the plain text "true" in UTF-8.
 */
package com.fr.web.core.service;

import com.fr.base.ModifiedTable;
import com.fr.dav.DavXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignWriteDataSourceModifyTableAction implements ActionCMD4RemoteDesign {


	public RemoteDesignWriteDataSourceModifyTableAction() {

	}

	public void actionCMD4User(HttpServletRequest req,
			HttpServletResponse res, com.fr.web.core.service.RemoteDesignAction.UserEnv user, Object fileLock) throws Exception {

		InputStream input = req.getInputStream();
		ModifiedTable modifiedTable = DavXMLUtils.readXMLModifiedTables(input);
		DatasourceManager datasourceManager = DatasourceManager.getInstance();
        // The modifier ID is the value of the first entry in the table's modifier map, or "local"
        // when no table was read. If that value is null, the "id" request parameter is used. An
        // empty modifier map makes next() throw.
        String modifierid = modifiedTable == null ? "local" : (String) ((Map.Entry) modifiedTable.getModifierMap().entrySet().iterator().next()).getValue();
        modifierid = modifierid == null ? WebUtils.getHTTPRequestParameter(req, "id") : modifierid;

        if(ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "type"), "CONNECTION")){
            datasourceManager.acceptConnectionOnceModifyTable(modifiedTable, modifierid);
            datasourceManager.updateSelfConnectionTotalModifiedTable(modifiedTable, modifierid);
            datasourceManager.updateUserRelatedOperationMap(modifierid, "CONNECTION");
        }else {
            datasourceManager.acceptTableDataOnceModifyTable(modifiedTable, modifierid);
            datasourceManager.updateSelfTableDataTotalModifiedTable(modifiedTable, modifierid);
            datasourceManager.updateUserRelatedOperationMap(modifierid, "TABLE_DATA");
        }
		PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
		writer.print(true);
		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "update_modifytable_to_server";
	}

}
