/*
 * Reorders an entry of any type. The client packs the entry type and id into one sortid parameter,
 * which is split and parsed before EntryControl applies the new index. Callers need the
 * report-manager privilege.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSModifyForSortAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "modifyforsort";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        String sortTypeAndIdString = WebUtils.getHTTPRequestParameter(req, "sortid");
        String sortIndexString = WebUtils.getHTTPRequestParameter(req, "sortindex");

        // the first character is the entry type, the rest is the entry id
        String entryTypeString = sortTypeAndIdString.substring(0, 1);
        // sortid must be non-null and at least one character long; a null value throws here. For
        // example, "21042" splits into type "2" and id "1042", so the type is always a single
        // digit from 0 to 9.
        String sortIdString = sortTypeAndIdString.substring(1);
        sortEntrys(sortIdString, sortIndexString, entryTypeString);
    }

    /**
     * Synchronized on the shared instance so that reorders run one at a time. Unlike the folder
     * variant, blank values are not screened, so a single-character sortid or a non-numeric part
     * throws NumberFormatException to the caller.
     */
    private synchronized void sortEntrys(String sortIdString, String sortIndexString, String entryTypeString) throws Exception {
        long sortid = Long.parseLong(sortIdString);
        int sortindex = Integer.parseInt(sortIndexString);
        int entryType = Integer.parseInt(entryTypeString);

        EntryControl.getInstance().sortEntry(sortid, sortindex, entryType);
    }
}
