/*
 * Serves offline clients acting on a process task, with the step chosen by the type parameter:
 * report, back, pass, getBackTarget, validOffline or check. Ids are parsed from request strings,
 * the task comes from ProcessManager and the report path from the session. Notes sent as a JSON
 * array are attached to the task's current route before the step runs. Every outcome, including
 * errors, ends in a single JSON object written through OfflineUtils.offlineWrite, with failures
 * under "error".
 */
package com.fr.web.core.service;

import com.fr.base.OfflineUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteOfflineForProcessAction implements ActionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String type = WebUtils.getHTTPRequestParameter(req, "type");
        String taskIdStr = WebUtils.getHTTPRequestParameter(req, "taskId");
        String userIdStr = WebUtils.getHTTPRequestParameter(req, "userId");
        String nodeIdxStr = WebUtils.getHTTPRequestParameter(req, "nodeIdx");
        String noteStr = WebUtils.getHTTPRequestParameter(req, "notes");
        long taskId = ProcessUtils.getIdFromStr(taskIdStr);
        long userId = ProcessUtils.getIdFromStr(userIdStr);
        int nodeIdx = ProcessUtils.getIntFromStr(nodeIdxStr);
        PrintWriter pw = WebUtils.createPrintWriter(res);

        JSONObject result = new JSONObject();
        // A negative taskId or a user rejected by ProcessUtils.invalidUser stops here before any
        // task lookup, and the reply is {"error":"error"}.
        if (taskId < 0 || ProcessUtils.invalidUser(userId)) {
            result.put("error", "error");
            OfflineUtils.offlineWrite(req, res, pw, result);
            return;
        }
        try {
            ProcessTaskImpl task = ProcessManager.getTask(taskId);
            ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
            // A missing task or expired session is thrown so the catch below reports it like any
            // other failure, with its message under "error".
            if (task == null || sessionIDInfor == null) {
                throw new Exception("invalid task or session");
            }
            String reportPath = sessionIDInfor.getBookPath();
            // Notes go in before the step; malformed notes make addNote throw, so the step is
            // skipped and "error" is set.
            if(noteStr != null) {
                addNote(task, noteStr, userId, task.getCurrentRouteIdx());
            }
            // A missing or unknown type matches no branch, so the reply carries no keys unless
            // something above failed.
            if (ComparatorUtils.equals(type, "report")) {
                task.taskReport(userId, reportPath, nodeIdx);
            } else if (ComparatorUtils.equals(type, "back")) {
                String backTarget = WebUtils.getHTTPRequestParameter(req, "backTarget");
                task.taskBack(userId, reportPath, backTarget);
            } else if (ComparatorUtils.equals(type, "pass")) {
                task.taskPass(userId, reportPath, nodeIdx);
            } else if (ComparatorUtils.equals(type, "getBackTarget")) {
                result.put("backTarget", task.getBackTarget());
            } else if (ComparatorUtils.equals(type, "validOffline")){
                dealValidOffline(task, result, userId, nodeIdx);
            } else if (ComparatorUtils.equals(type, "check")) {
                task.checkValidBeforeMove(userId);
            }
        } catch (Exception e) {
            result.put("error", e.getMessage());
        }
        OfflineUtils.offlineWrite(req, res, pw, result);
    }

    /**
     * Each entry must be an object with string "message" and "time", added in order under the
     * user's name; a bad entry midway leaves the earlier notes added and surfaces as a
     * RuntimeException.
     */
    private void addNote(ProcessTaskImpl task, String noteStr, long userId, int routeIdx) {
        try {
            JSONArray ja = new JSONArray(noteStr);
            for(int i=0; i< ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                task.addNote(routeIdx, ProcessUtils.getUserName(userId), jo.getString("message"), jo.getString("time"));
            }
        } catch (Exception e) {
            throw new RuntimeException("invalid notes", e);
        }
    }

    /**
     * Writes "valid", plus the current routeIdx when valid, into result; an exception from the
     * check is ignored and leaves result without "valid".
     */
    private void dealValidOffline(ProcessTaskImpl task, JSONObject result, long userId, int nodeIdx) {
        try {
            // 如果是有效的离线操作者，同时返回当前路由位置
            if (task.isValidOfflineOperator(userId, nodeIdx)) {
                result.put("valid", true);
                result.put("routeIdx", task.getCurrentRouteIdx());
            } else {
                result.put("valid", false);
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public String getCMD() {
        return "offline_for_process";
    }

}
