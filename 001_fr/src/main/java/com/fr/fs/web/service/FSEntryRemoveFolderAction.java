/*
 * Handles the "removefolder" command, which deletes one folder entry (entry type 0) named by the
 * folderId request parameter. actionCMD first requires report-manager module privilege, and a
 * failure there is thrown out of the method. deleleFolderByParentId then checks entry privilege
 * and, when edit-report authority is on, folder edit privilege. A NoPrivilegeException from those
 * inner checks is answered with a "-1" body instead of being thrown.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryRemoveFolderAction extends ActionNoSessionCMD{

	public String getCMD() {
		return "removefolder";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
    	long userid = ServiceUtils.getCurrentUserID(req);
    	if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
    		throw new NoPrivilegeException();
    	}
    	String folderIdString = WebUtils.getHTTPRequestParameter(req, "folderId");
    	
    	// Only NoPrivilegeException is caught here, so a NumberFormatException from a missing or
    	// non-numeric folderId still propagates to the caller.
    	try {
    		deleleFolderByParentId(folderIdString, userid);
    	} catch (NoPrivilegeException e) {
    		PrintWriter writer = WebUtils.createPrintWriter(res);
    		writer.write("-1");
    		writer.flush();
    		writer.close();
    	}
	}

	private void deleleFolderByParentId(String idString, long userid) throws Exception {
		long id = Long.parseLong(idString);
		// Type 0 is the folder entry type, the same value passed to EntryTypeAndID and deleteEntry
		// below.
		if (!UserControl.getInstance().hasEntryPrivilege(userid, 0, id)) {
			throw new NoPrivilegeException();
		}
		// 权限处理
        FSPrivilegeTools fspt=FSPrivilegeTools.getInstance();
        Set entryPrivilegeSet = UserControl.getInstance().getAllEntryPrivileges(userid);
        // The exception needs all three conditions: edit-report authority is configured, the
        // caller is not the super manager, and the caller lacks edit privilege on this folder.
        if(FSConfig.getInstance().isEditReportAuthority() && (userid!= UserControl.getInstance().getSuperManagerID()) && !fspt.hasFolderEditPrivilege(entryPrivilegeSet,EntryTypeAndID.getInstance(0, id))){
            throw new NoPrivilegeException();
        }		
		EntryControl.getInstance().deleteEntry(0,id);	
	}

}
