/*
 * Deletes one ad hoc report for the requesting user and prints "true" or "false" as the whole
 * response body. actionCMD reads the report id and loads the current user's report nodes through
 * UserControl. It calls ADHOCReportOutput only when the id is among those nodes, so an id
 * belonging to another user yields "false" and no delete is attempted.
 */
package com.fr.fs.web.service;

import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.adhoc.output.ADHOCReportOutput;
import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除当前用户保存的一个自助分析报表(参数id), 输出是否成功; 别人的报表不删.
 */
public class FSMainModuleDeleteADHOCReportAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "module_deleteadhocreport";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A non-numeric id makes Long.parseLong throw NumberFormatException before anything is
        // written.
        long id = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id"));
        long user = ServiceUtils.getCurrentUserID(req);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // 只能删除自己的报表
        boolean own = false;
        List nodes = UserControl.getInstance().getADHOCReportNodes(user);
        // The loop stops at the first matching node, and a null list counts as empty, so own stays
        // false.
        for (int i = 0, len = nodes == null ? 0 : nodes.size(); i < len && !own; i++) {
            own = ((ADHOCReportNode) nodes.get(i)).getId() == id;
        }
        // The && short-circuits, so the delete runs only for an id the user owns.
        writer.print(own && ADHOCReportOutput.deleteADHOCReportById(user, id));
        writer.flush();
        writer.close();
    }
}
