/*
 * Moves a folder entry to a new position in its ordering, for callers with the report-manager
 * privilege. The id and index request parameters are parsed to numbers and passed to EntryControl.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSModifyForFolderSortAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "modifyforfoldersort";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        // These parameters are read directly with getParameter, not through WebUtils as in the
        // other actions.
        String sortIdString = req.getParameter("sortid");
        String sortIndexString = req.getParameter("sortindex");
        sortEntry(sortIdString, sortIndexString);
    }

    /**
     * Synchronized on the single shared action instance, so concurrent reorder requests run one at
     * a time. A blank id or index is ignored with no error. For example, sortid="12" and
     * sortindex="3" call sortFolderEntry(12, 3), while a non-numeric value raises
     * NumberFormatException, which is logged and rethrown.
     */
    private synchronized void sortEntry(String sortIdString, String sortIndexString) throws Exception {
        if (StringUtils.isBlank(sortIdString) || StringUtils.isBlank(sortIndexString)) {
            return;
        }
        try {
            long sortid = Long.parseLong(sortIdString);
            int sortindex = Integer.parseInt(sortIndexString);

            EntryControl.getInstance().sortFolderEntry(sortid, sortindex);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw e;
        }
    }
}
