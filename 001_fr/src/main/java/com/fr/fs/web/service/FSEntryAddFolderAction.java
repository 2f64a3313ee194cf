/*
 * Saves a new or edited folder from the folderJason parameter and holds the per-entry edit check
 * shared with the analysis and BI report actions. The module privilege is checked first, then
 * checkSaveOrUpdateEntryPrivilege, and then EntryControl saves the entry. A top-level folder, one
 * whose parent id is negative, is also granted to every company role and custom role of the saving
 * user. A per-entry refusal is answered with -1.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 新增或者修改文件夹
 * 
 */
public class FSEntryAddFolderAction extends ActionNoSessionCMD {
	
	public String getCMD() {
		return "addfolder";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		String folderString = WebUtils.getHTTPRequestParameter(req, "folderJason");
		String newFolderString;
		try {
			newFolderString = saveOrUpdateFolder(folderString, userid).toString();
		} catch (NoPrivilegeException e) {
			newFolderString = "-1";
		}
		writer.print(newFolderString);
		writer.flush();
		writer.close();
	}

	public static JSONObject saveOrUpdateFolder(String folderString, long userid) throws Exception {
		JSONObject folderJSON = new JSONObject(folderString);
		FolderEntry newFolder = new FolderEntry();
		newFolder.parseJSON(folderJSON);
		checkSaveOrUpdateEntryPrivilege(newFolder, userid);
		EntryControl.getInstance().saveOrUpdateEntry(newFolder);
		// The folder id is read after the save. The grant uses type 0, the same type that
		// checkSaveOrUpdateEntryPrivilege uses for parent folders.
		if (newFolder.getParentId() < 0) {
			Set entrySet_add = new HashSet();
			entrySet_add.add(EntryTypeAndID.getInstance(0, newFolder.getId(),
					1L, 1L,
					1L));
			Set userCompanyRoleSet = CompanyRoleControl.getInstance().getCompanyRoleSet(userid);

			// Each company role of the user, and then each custom role, gets the same one-element
			// privilege set added.
			for (Iterator iterator = userCompanyRoleSet.iterator(); iterator.hasNext();) {
				CompanyRole companyRole = (CompanyRole) iterator.next();
				CompanyRoleControl.getInstance().updateEntryPrivileges(companyRole.getId(), entrySet_add, null);
			}
			Set customRoleSet = CustomRoleControl.getInstance().getCustomRoleSet(userid);
			for (Iterator iterator = customRoleSet.iterator(); iterator.hasNext();) {
				CustomRole customRole = (CustomRole) iterator.next();
				CustomRoleControl.getInstance().updateEntryPrivileges(customRole.getId(), entrySet_add, null);
			}
		}

		return newFolder.createJSONConfig();
	}

	/**
	 * Returns without checking when edit-report authority is off in FSConfig or the user is the
	 * super manager; otherwise it throws NoPrivilegeException on refusal. A negative entry id
	 * marks a new entry, which needs edit rights on its parent folder.
	 */
	public static void checkSaveOrUpdateEntryPrivilege(BaseEntry entry, long userid) throws Exception {
		FSPrivilegeTools fspt = FSPrivilegeTools.getInstance();
		if (!FSConfig.getInstance().isEditReportAuthority() || userid == UserControl.getInstance().getSuperManagerID()) {
			return;
		}
		Set entryPrivilegeSet = UserControl.getInstance().getAllEntryPrivileges(userid);
		if (entry.getId() < 0) {
			if (!fspt.hasFolderEditPrivilege(entryPrivilegeSet, EntryTypeAndID.getInstance(0, entry
					.getParentId()))) {
				throw new NoPrivilegeException();
			}
		} else {
			String originalName = EntryControl.getInstance().getEntry(entry.getEntryType(), entry.getId())
					.getDisplayName();
			// An unchanged name, or a top-level entry, needs edit rights on the entry itself; a
			// rename under a parent needs rights on the parent. For example, entry 5 in folder 3
			// renamed from A to B is checked against folder 3, while the same entry sent with the
			// name A is checked against entry 5 of its own type.
			if (ComparatorUtils.equals(originalName, entry.getDisplayName()) || entry.getParentId() < 0) {
				if (!fspt.hasFolderEditPrivilege(entryPrivilegeSet, EntryTypeAndID.getInstance(entry.getEntryType(),
						entry.getId()))) {
					throw new NoPrivilegeException();
				}
			} else {
				if (!fspt.hasFolderEditPrivilege(entryPrivilegeSet, EntryTypeAndID.getInstance(0, entry
						.getParentId()))) {
					throw new NoPrivilegeException();
				}
			}
		}
	}

}
