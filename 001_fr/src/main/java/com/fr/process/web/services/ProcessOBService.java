/*
 * Serves requests under the process_ob op, which covers the process definition actions save, all,
 * remove and allsimple. The work-flow licence is checked once when the class loads. Every request
 * is refused with RegistEditionException when that check failed, and otherwise goes to
 * WebActionsDispatcher together with the action array. getAllProcessID offers the ids of all
 * cached process definitions to other code.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.service.NoSessionIDService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理流程定义OB请求
 */
public class ProcessOBService extends NoSessionIDService {
    // 此处需要看一下是否License支持，如果不支持则返回。
    private static boolean supportWorkFlow = true;
    static{
        // The flag is computed once, in the static initialiser, so a later licence change does not
        // affect requests served by the already loaded class.
        supportWorkFlow = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.WORK_FLOW.support();
    }
    public ProcessOBService(){
        super();
    }
    /**
     * 动作注入
     * @return 动作注入
     */
    public String actionOP() {
        return "process_ob";
    }
    
    /**
     * 处理流程请求
     * @param req : 请求。
     * @param res : 响应。
     * @param op : 操作。
     * @throws Exception 异常
     */
    @Override
    public void process(HttpServletRequest req,     HttpServletResponse res, String op) throws Exception {
    	if(!supportWorkFlow){
    		throw new RegistEditionException(VT4FR.WORK_FLOW);
    	}
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }

    /**提交动作**/
    private static ActionNoSessionCMD[] actions =
            new ActionNoSessionCMD[]{
                    new ProcessOBSaveAction(),
                    new ProcessOBAllAction(),
                    new ProcessOBRemoveAction(),
                    new ProcessOBSimpleAction(),
            };

    /**
     * 所有的流程信息
     * @return 流程信息
     */
    public static List getAllProcessID() {
    	ProcessOB[] pos = null;
    	try{
    		pos = ProcessDefineCache.getInstance().getAllProcess();
    	} catch (Exception e){ 
    		FRContext.getLogger().error(e.getMessage(), e);
    		// A failure to read the cache yields null rather than an empty list, so callers must
    		// tell the two apart.
    		return null;
    	}
        List li = new ArrayList(pos.length);
        int len = pos.length;
        for(int i = 0; i < len; i++){
            // Ids are boxed as Long, in the order the cache returns the definitions.
            li.add(new Long(pos[i].getId()));
        }
        return li;
    }
}
