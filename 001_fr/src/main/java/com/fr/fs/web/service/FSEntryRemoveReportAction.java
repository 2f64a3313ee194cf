/*
 * Handles the "removereport" command, which deletes entries listed in the comma-separated entryIds
 * parameter. Each token is one type digit followed by the id. actionCMD requires report-manager
 * module privilege. When edit-report authority is on, each entry is deleted only if the user may
 * edit its parent folder. A refusal is answered with FSPrivilegeConstants.NOPRISTR.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeConstants;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.Entry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryRemoveReportAction extends ActionNoSessionCMD{

	public String getCMD() {
		return "removereport";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
    	long userid = ServiceUtils.getCurrentUserID(req);
    	if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
    		throw new NoPrivilegeException();
    	}
    	String idsString = WebUtils.getHTTPRequestParameter(req, "entryIds");
    	
    	try {
    		delEntrys(idsString, userid);
    	} catch (NoPrivilegeException e) {
    		PrintWriter writer = WebUtils.createPrintWriter(res);
    		writer.write(FSPrivilegeConstants.NOPRISTR);
    		writer.flush();
    		writer.close();
    	}
	}

	private void delEntrys(String idsString, long userid) throws Exception {
		// Example: "12,345" splits into "12" (type 1, id 2) and "345" (type 3, id 45). A
		// one-character token leaves an empty id and throws NumberFormatException.
		String[] ids = idsString.split(",");
		// Fetched once and reused for every token, rather than once per entry.
		Set entryPrivilegeSet = UserControl.getInstance().getAllEntryPrivileges(userid);
		// Entries are deleted in list order, and a refusal stops the loop. Entries already deleted
		// stay deleted.
		for (int i = 0; i < ids.length; i++) {
			int type = Integer.parseInt(ids[i].substring(0, 1));
			int id = Integer.parseInt(ids[i].substring(1));
			deleteEntry(entryPrivilegeSet, type,id);
		}		
	}
	
	private void deleteEntry(Set entryPrivilegeSet, int type, int id) throws Exception{
		// 权限处理
        FSPrivilegeTools fspt=FSPrivilegeTools.getInstance();
        Entry e = EntryControl.getInstance().getEntry(type, id);
        // The privilege is checked on the entry's parent folder, built as type 0 with the entry's
        // parent id, not on the entry itself.
        if(FSConfig.getInstance().isEditReportAuthority() && !fspt.hasFolderEditPrivilege(entryPrivilegeSet,EntryTypeAndID.getInstance(0, e.getParentId()))){
            throw new NoPrivilegeException();
        }		
		EntryControl.getInstance().deleteEntry(type,id);
	}

}
