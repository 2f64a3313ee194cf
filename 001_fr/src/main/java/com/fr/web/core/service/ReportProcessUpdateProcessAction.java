/*
 * Handles the update_process command. It loads the process named by processId and sets its name
 * and description from the request. It then walks the JSON array in the nodes parameter, updating
 * each node that carries an id and saving each one that does not as a new node of this process.
 * The ids of all nodes, in array order, are joined with '-' into the process's node list before
 * the process is saved and the edit is logged.
 */
package com.fr.web.core.service;

import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessNode;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 修改报表工单流程
 */
public class ReportProcessUpdateProcessAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userid = ProcessUtils.getCurrentUserId(req);
        String processIdStr = WebUtils.getHTTPRequestParameter(req, "processId");
        String nodesStr = WebUtils.getHTTPRequestParameter(req, "nodes");
        String processName = WebUtils.getHTTPRequestParameter(req, "name");
        String describe = WebUtils.getHTTPRequestParameter(req, "describe");
        // The nodes array is parsed before processId is checked, so it is built even when the
        // request ends with the no process id error.
        JSONArray ja = new JSONArray(nodesStr);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject result = new JSONObject();
        if (processIdStr != null) {
            long processId = Long.parseLong(processIdStr);
            ReportProcess rp = ReportProcessDAO.getInstance().findByID(processId);
            rp.setName(processName);
            rp.setDescribe(describe);
            // Builds the node list as it goes. For example, nodes [{id:5,...},{...}] where the
            // second, new node is saved with id 9 gives "5-9".
            String newNodes = "";
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // An existing node keeps its id; its stored fields are overwritten from the JSON
                // through parseJSON and written back.
                if (jo.has("id")) {
                    String idStr = jo.optString("id");
                    newNodes += idStr;
                    long id = Long.parseLong(idStr);
                    ProcessNode node = ProcessNodeDAO.getInstance().findByID(id);
                    node.parseJSON(jo);
                    ProcessNodeDAO.getInstance().update(node);
                } else {
                    ProcessNode node = new ProcessNode();
                    node.parseJSON(jo);
                    // The process id is set after parseJSON, so a new node always belongs to the
                    // process from the request, whatever the JSON holds.
                    node.setProcessId(processId);
                    // The id that save returns goes into the list, which is how new nodes take
                    // their place in array order.
                    long id = ProcessNodeDAO.getInstance().save(node);
                    newNodes += id;
                }
                // A separator follows every element except the last, so an empty array yields an
                // empty node list.
                if (i < ja.length() - 1) {
                    newNodes += "-";
                }
            }
            // The node list is replaced as a whole: nodes left out of the array drop out of the
            // list, though their records are not deleted here.
            rp.setNodesId(newNodes);
            ReportProcessDAO.getInstance().update(rp);
            ProcessManager.log(userid, rp.getName(), null, Inter.getLocText("RP_Edit_Process"));
        } else {
            result.put("error", "no process id");
        }
        result.write(pw);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "update_process";
    }
}
