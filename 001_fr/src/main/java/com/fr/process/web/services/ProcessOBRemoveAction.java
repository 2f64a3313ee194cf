/*
 * Answers the remove command, deleting a process definition by name for a user with the process
 * manager module privilege. It first ends every executor running under that name. It then deletes
 * the unfinished task records of the process together with each task's user assignments. Finally
 * it removes the definition from ProcessDefineCache and writes removesuccess.
 */
package com.fr.process.web.services;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除ProcessOB定义
 */
public class ProcessOBRemoveAction extends ActionNoSessionCMD {
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
	    long userid = ServiceUtils.getCurrentUserID(req);
        // The privilege check runs before anything is read from the request, so an unauthorised
        // call changes nothing.
        if (!ModuleControl.getInstance().hasProcessManagerModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
		String name = WebUtils.getHTTPRequestParameter(req, "processname");
		List pl = ProcessExecutorCache.getInstance().getProcessExecutorByName(name);
		int len = pl.size();
		for(int i = 0; i < len; i++){
			((ProcessExecutor)pl.get(i)).end();
		}
        // 从当前table里面删掉相关的任务任务事件记录和被指派的参与者纪录
        List list = TaskInfo.getDaoAccess().findByKey("processName", name);
        int len1 = list.size();
        for(int i = 0; i < len1; i++){
            TaskInfo ti = (TaskInfo)list.get(i);
            // Tasks with an end time are kept, so only open tasks are deleted.
            if(ti.getEndTime() != null){
                continue;
            }
            // A task's user assignments are removed before the task record itself.
            List ust = FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByTaskId(new Long(ti.getId()));
            Iterator it = ust.iterator();
            while(it.hasNext()){
                ((TaskInfoUser)it.next()).remove();
            }
            ti.remove();
        }
		//删掉ProcessOB定义
		ProcessDefineCache.getInstance().getProcess(name).remove();
		ProcessServiceUtils.writeBack(res, "removesuccess");
	}

	@Override
	public String getCMD() {
		return "remove";
	}

	
	
}
