/*
 * Builds JavaScript snippets for process-task buttons on the report page. Pass, rollback, report
 * and close go through processTaskAction. That method posts a report_process command with the task
 * id and the content pane's session id, alerts any error from the JSON reply, and otherwise shows
 * a toast and then closes the tab or reloads. Stash, distribute, add-note and view-process build
 * their own scripts and stay on the page.
 */
package com.fr.form.ui;

import com.fr.base.TemplateUtils;
import com.fr.stable.web.Repository;

/**
 * 网页上控件脚本的常用片段: 报表内容面板, 流程工具栏按钮的点击脚本
 */
public class WebContentUtils {

    /**
     * 网页上报表内容面板的取法
     */
    private static final String CONTENT_PANE = "_g()";

    /**
     * Only static helpers; not instantiable.
     */
    private WebContentUtils() {
    }

    /**
     * 报表内容面板的脚本表达式
     *
     * @param repo 资源库
     * @return 脚本表达式
     */
    public static String getContentPanel(Repository repo) {
        return CONTENT_PANE;
    }

    /**
     * 以report_process服务的命令处理流程任务, 有错误时提示, 成功后提示并关闭(重载)页面
     */
    private static String processTaskAction(Repository repo, String cmd, long taskId, String extraData, String successMsg) {
        // extraData is spliced in directly after the sessionId field, so it must begin with a
        // comma, for example ", backTarget: backTarget". A null successMsg leaves out the toast.
        // On success, the active tab is closed when the parent window has FS; otherwise the page
        // reloads.
        return "var cp = " + getContentPanel(repo) + ";"
                + "FR.ajax({url: FR.servletURL, type: 'POST', data: {op: 'report_process', cmd: '" + cmd + "', taskId: " + taskId
                + ", sessionId: cp.currentSessionID" + extraData + "},"
                + "complete: function(res, status) {"
                + "var jo = FR.jsonDecode(res.responseText);"
                + "if (jo.error) { FR.Msg.alert('', jo.error); return; }"
                + (successMsg == null ? "" : "FR.Msg.toast('" + successMsg + "');")
                + "if (window.parent && window.parent.FS) { window.parent.FS.tabPane.closeActiveTab(); } else { window.location.reload(); }"
                + "}});";
    }

    /**
     * 流程通过(进入下一个节点)
     */
    public static String getPassAction(Repository repo, long taskId) {
        return processTaskAction(repo, "task_pass", taskId, "", TemplateUtils.i18nTpl("RP_Pass"));
    }

    /**
     * 流程回退, 回退的目标节点由用户从task_back可退的节点中选
     */
    public static String getBackAction(Repository repo, long taskId) {
        // Cancelling the prompt gives null and returns before any request is made; an empty answer
        // is still sent. The request script comes after the prompt so that backTarget is in scope.
        return "var backTarget = window.prompt('" + TemplateUtils.i18nTpl("RP_Rollback") + "', '');"
                + "if (backTarget == null) { return; }"
                + processTaskAction(repo, "task_back", taskId, ", backTarget: backTarget", TemplateUtils.i18nTpl("RP_Rollback"));
    }

    /**
     * 上报(提交当前节点的数据并进入下一个节点)
     */
    public static String getReportAction(Repository repo, long taskId) {
        return processTaskAction(repo, "task_report", taskId, "", TemplateUtils.i18nTpl("RP_Report"));
    }

    /**
     * 关闭流程任务
     */
    public static String getCloseAction(Repository repo, long taskId) {
        return processTaskAction(repo, "task_close", taskId, "", TemplateUtils.i18nTpl("Close"));
    }

    /**
     * 暂存当前填写的数据, 不离开页面
     */
    public static String getStashDataAction(Repository repo, long taskId) {
        // Sends the report XML when the pane offers generateReportXML and an empty string
        // otherwise. On success it shows a save toast without closing or reloading.
        return "var cp = " + getContentPanel(repo) + ";"
                + "FR.ajax({url: FR.servletURL, type: 'POST', data: {op: 'report_process', cmd: 'task_stash', taskId: " + taskId
                + ", sessionId: cp.currentSessionID, reportXML: cp.generateReportXML ? cp.generateReportXML() : ''},"
                + "complete: function(res, status) {"
                + "var jo = FR.jsonDecode(res.responseText);"
                + "if (jo.error) { FR.Msg.alert('', jo.error); } else { FR.Msg.toast('" + TemplateUtils.i18nTpl("Save") + "'); }"
                + "}});";
    }

    /**
     * 下发: 下载任务的离线填报数据
     */
    public static String getDistributeAction(Repository repo, long taskId) {
        // Opens a new window with a GET request instead of using ajax; no session id is sent.
        return "window.open(FR.servletURL + '?op=report_process&cmd=send_offline&taskId=" + taskId + "');";
    }

    /**
     * 给任务加批注, 批注内容由用户输入
     */
    public static String getAddNoteAction(Repository repo, long taskId) {
        // Both a cancelled prompt and an empty note return early, because !message is true for
        // null and for ''. Success shows nothing.
        return "var message = window.prompt('" + TemplateUtils.i18nTpl("Note") + "', '');"
                + "if (!message) { return; }"
                + "FR.ajax({url: FR.servletURL, type: 'POST', data: {op: 'report_process', cmd: 'add_note', taskId: " + taskId
                + ", message: message},"
                + "complete: function(res, status) {"
                + "var jo = FR.jsonDecode(res.responseText);"
                + "if (jo.error) { FR.Msg.alert('', jo.error); }"
                + "}});";
    }

    /**
     * 查看任务所在的流程
     */
    public static String getViewProcessAction(Repository repo, long taskId) {
        // Sent without a POST type. When FR.showProcess is absent, the raw response text is shown
        // instead.
        return "FR.ajax({url: FR.servletURL, data: {op: 'report_process', cmd: 'get_process', taskId: " + taskId + "},"
                + "complete: function(res, status) {"
                + "var jo = FR.jsonDecode(res.responseText);"
                + "if (FR.showProcess) { FR.showProcess(jo); } else { FR.Msg.alert('', res.responseText); }"
                + "}});";
    }
}
