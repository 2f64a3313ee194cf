/*
 * Entry point for the remote designer protocol. Each request's cmd parameter is matched
 * case-insensitively against a fixed table of action objects, and the first match handles the
 * request. Every request shares one user registry and one file lock. Building an instance
 * registers that registry with the current environment. Action failures reach the client as reply
 * text starting with a fixed error prefix, and when the VT4FR.REMOTE_DESIGN check fails, a
 * RegistEditionException is thrown before any action runs.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignService extends NoSessionIDOPService {

	/**
	 * default encode
	 */
	public static final String REMOTE_DESIGN_ENCODE = "UTF-8";

	public RemoteDesignService() {
        // With no current environment, registration is skipped and the shared registry stays
        // unattached.
        if(FRContext.getCurrentEnv()!=null){
            FRContext.getCurrentEnv().registerUserEnv(USERS);
        }
    }

    /**
     * Static, so every instance and request sees the same user registry.
     */
    protected final static UserEnv USERS = new UserEnv();
    //在某个时间段需要保持一致的资源锁
    private static final Object FILE_LOCK = new Object();
	
	/**
	 * Lookup scans this array in order; a cmd that matches no entry runs nothing and leaves the
	 * reply empty.
	 */
	private static ActionCMD4RemoteDesign[] actions = new ActionCMD4RemoteDesign[]{
			/**
			 * 提供测试服务器连接的能力
			 */
			new RemoteTestServerConnectionAction(),
			/**
			 * 提供登陆, 登出, 心跳这些属于客户端连接的功能
			 * 
			 */
			new RemoteDesignSignInAction(),
			new RemoteDesignSignOutAction(),
			new RemoteDesignHeartBeatAction(),
			new RemoteDesignCloseTemplateAction(),
			/**
			 * 锁模版有关的处理
			 */
			new RemoteDesignGetLockAction(),
			new RemoteDesignReleaseLockAction(),
			/**
			 * 提供从服务器基础资源表中写入资源
			 */
			new RemoteDesignOpenResourceAction(),
			new RemoteDesignSaveResourceAction(),
			/**
			 * 模版与文件有关的一些操作
			 * 是否存在等等
			 */
			new RemoteDesignIsReportExistAction(),
			new RemoteDesignCreateFolderAction(),
			new RemoteDesignCreateFileAction(),
			new RemoteDesignFileExistsAction(),
			new RemoteFileIsLockedAction(),
			new RemoteDesignFileDeleteAction(),
			new RemoteWritePrivilegeMapAction(),
			/**
			 * 数据连接测试
			 */
			new RemoteDesignTestDataConnectionAction(),
			new RemoteDesignGetSQLTableAction(),
			new RemoteDesignGetSchemaAction(),
			new RemoteDesignGetTableParaAction(),
			new RemoteDesignPreviewTableDataActioin(),
			new RemoteDesignExcuteReportActiion(),
			new RemoteDesignGetColumnsAction(),
			//存储过程数据连接
			new RemoteDesignGetStoreProcedureTextAction(),
			new RemoteDesignGetStoreProcedureParametersAction(),
			new RemoteDesignGetStoreProcedureColumnsAction(),
			new RemoteDesignGetStoreProcedureAction(),
			new RemoteDesignGetNameStoreProcedureColumnsAction(),
			new RemoteDesignGetIsOracleAction(),
			//权限
			new RemoteDesignGetDesignerVersionAction(),
			new RemoteDesignGetNonePrivilegeDSAction(),
			new RemoteDesignGetAllRole4PrivilegeAction(),
			new RemoteDesignGetLogMessageAction(),
			//记录当前连接对应哪些表修改过
			new RemoteDesignGetDataSourceModifiedTablesAction(),
			new RemoteDesignWriteDataSourceModifyTableAction(),
			//SQL数据连接获取参数
			new RemoteDesignGetProcedureParaAction()
	};  

	@Override
	public String actionOP() {
		return "fr_remote_design";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		if (!VT4FR.REMOTE_DESIGN.support()) {
            throw new RegistEditionException(VT4FR.REMOTE_DESIGN);
        }
		try {
			_dealWithRequest(req, res);
		} catch (RemoteDesignException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			PrintWriter writer = WebUtils.createPrintWriter(res, REMOTE_DESIGN_ENCODE);
			writer.print("___FR_RUNTIME_ERROR_PREFIX___"+e.getMessage());
			writer.flush();
			writer.close();
		}
	}
	
	private static void _dealWithRequest(HttpServletRequest req,
			HttpServletResponse res) throws RemoteDesignException {
		String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
		 if (!ComparatorUtils.equals(cmd, "heart_beat") && !ComparatorUtils.equals(cmd, "get_log_message")) {
	            // 除心跳与日志请求外, 将当前线程的日志标记为用户ID
	            FRLogger.getLogger().setThreadLocal(
	                    WebUtils.getHTTPRequestParameter(req, "id"));
	        }
		try {
			for(int i = 0; i < actions.length; i++) {
				ActionCMD4RemoteDesign action = actions[i];
				String aceptCmd = action.getCMD();
				// Case is ignored, so HEART_BEAT and heart_beat pick the same action; a null cmd
				// matches nothing, and break stops at the first match.
				if(aceptCmd.equalsIgnoreCase(cmd)) {
					action.actionCMD4User(req, res, USERS, FILE_LOCK);
					break;
				} 
			}
		} catch (Exception e) {
			// The wrapper keeps the original exception as its cause.
			throw new RemoteDesignException(cmd + " error", e);
		}
	}

}
