/*
 * Answers the all command with a JSON array holding each process definition from
 * ProcessDefineCache, serialised by its own createJSON, in the order the cache returns them.
 */
package com.fr.process.web.services;

import com.fr.json.JSONArray;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessOBAllAction extends ActionNoSessionCMD{

	
	/**
	 * 返回所有流程
	 * @param req : 请求。
	 * @param res : 响应。
	 * @throws Exception 异常。
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        // No privilege check is made here, unlike the save and remove commands.
        ProcessOB[] pos = ProcessDefineCache.getInstance().getAllProcess();

        JSONArray ja = new JSONArray();
        int len = pos.length;
        for(int i = 0; i < len; i++){
        	ja.put(pos[i].createJSON());
        }
        ProcessServiceUtils.writeBack(res, ja.toString());
	}
	@Override
	public String getCMD() {
		return "all";
	}

}
