/*
 * Handles the "getreports" command, which lists every report template under "reportlets" of the
 * current environment. Access needs any one of three module privileges: privilege, report manager,
 * or schedule. The file-type filter comes from the "file" parameter. Writing the reply is left to
 * a FilterTreeComboData subclass, whose getJSONData supplies the tree from ReportWebUtils.
 */
package com.fr.fs.web.service;

import com.fr.form.data.FilterTreeComboData;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryGetReportsAction extends ActionNoSessionCMD {

    public FSEntryGetReportsAction() {

    }

    public String getCMD() {
        return "getreports";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        // Refused only when the user lacks all three module privileges; holding any one of them is
        // enough.
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId) && !ModuleControl.getInstance().hasReportManagerModulePrivilege(userId) && !ModuleControl.getInstance().hasScheduleModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        String fileType = WebUtils.getHTTPRequestParameter(req, "file");
        if (StringUtils.isEmpty(fileType)) {
            // With no "file" parameter, both ".cpt" and ".frm" templates are listed, given as a
            // comma-separated type list.
            fileType = "cpt,frm";
        }
        // fileType is reassigned above, so it is copied into a final local that the anonymous
        // subclass can capture.
        final String type = fileType;
        final IdGenerator idGenerator = new IdGenerator();
        // This method writes nothing itself; the reply is produced by process, which obtains its
        // data from the overridden getJSONData.
        new FilterTreeComboData(){
            protected JSONArray getJSONData(){
                return ReportWebUtils.getAllReportletsOfCurrentEnv("reportlets", idGenerator, type);
            }
        }.process(req, res);

    }
    
}
