/*
 * Lists what the report module calls for workflow tasks, each looked up by task id: state, name,
 * sender, authority, parameters and stashed data. It also shapes toolbars to fit a task and checks
 * whether a request's user belongs to that task.
 */
package com.fr.write;

import com.fr.base.Parameter;
import com.fr.report.web.ToolBarManager;
import com.fr.stable.web.Repository;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

/**
 * 报表流程(填报审批)在报表模块中用到的功能. 写报表流程的模块以名字 processBridge 注册实现.
 */
public interface ProcessProvider {
    void init();

    int getTaskState(long taskId);

    String getTaskName(long taskId);

    Object getTaskSender(long taskId);

    /**
     * 当前用户在任务中的权限(可做的操作).
     */
    String getTaskAuthority(long taskId);

    Parameter[] getTaskParameters(long taskId, Repository repo);

    ToolBarManager createDefaultReportProcessToolbar(String ops, long taskId);

    /**
     * 按任务权限改工具栏, 改过的放进 res, 返回是否改过.
     */
    boolean modifyToolbar(ToolBarManager[] toolbars, List<ToolBarManager> res, String ops, long taskId);

    boolean isValidTaskUser(HttpServletRequest req, long taskId);

    /**
     * 任务暂存的填报数据.
     */
    String getStashData(Repository repo, long taskId);
}
