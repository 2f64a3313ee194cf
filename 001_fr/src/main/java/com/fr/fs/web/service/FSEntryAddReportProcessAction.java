/*
 * Handles the "addreportprocess" command. For a user with the report-manager module privilege, the
 * "processJason" parameter is turned into a ReportProcessEntry, checked against the entry-level
 * rules, and saved or updated. The stored config is printed as the reply, or the NOPRISTR marker
 * when the entry check refuses.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.base.FSPrivilegeConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.ReportProcessEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddReportProcessAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        // Opened only once the module check has passed; a module refusal throws and writes
        // nothing.
        PrintWriter writer = WebUtils.createPrintWriter(res);

        String processString = WebUtils.getHTTPRequestParameter(req, "processJason");
        
        // A refusal from the entry check is turned into the NOPRISTR marker string instead of
        // propagating, unlike a module-level refusal, which is thrown above.
        String newProcessString;
        try {
            newProcessString = saveOrUpdateProcess(processString, userid).toString();
        } catch (NoPrivilegeException e) {
            newProcessString =  FSPrivilegeConstants.NOPRISTR;
        }
        writer.print(newProcessString);
        writer.flush();
        writer.close();
    }

    /**
     * 修改或添加报表流程入口
     *
     * @param processString 流程入口的JSON字符串
     * @param userid 当前用户id
     * @return 保存后的入口配置
     * @throws Exception
     */
    private JSONObject saveOrUpdateProcess(String processString, long userid) throws Exception {
        JSONObject jo = new JSONObject(processString);

        // The entry must be parsed before the privilege check, since
        // checkSaveOrUpdateEntryPrivilege inspects the entry object itself.
        ReportProcessEntry process = new ReportProcessEntry();
        process.parseJSON(jo);
        
        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(process, userid);
        
        // Saving happens only after the check returns normally; a thrown NoPrivilegeException
        // skips both the save and the config reply.
        EntryControl.getInstance().saveOrUpdateEntry(process);
        return process.createJSONConfig();
    }

    public String getCMD() {
        return "addreportprocess";
    }
}
