/*
 * Routes requests for the fs_remote_design operation to one of five actions by matching the cmd
 * parameter, ignoring case, against each action's getCMD value. All actions share the USERS
 * environment from RemoteDesignService and one static lock object. That shared lock is what makes
 * the locked listing and saving sections exclusive across requests.
 */
package com.fr.fs.web.service.remotedesign;

import com.fr.web.core.service.ActionCMD4RemoteDesign;
import com.fr.web.core.service.RemoteDesignException;
import com.fr.web.core.service.RemoteDesignService;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSRemoteDesignService extends RemoteDesignService {
	private static final Object FILE_LOCK = new Object();

	public FSRemoteDesignService() {
	}

	public String actionOP() {
		return "fs_remote_design";
	}

	private static ActionCMD4RemoteDesign[] actions = new ActionCMD4RemoteDesign[]{new FSRemoteDesignGetNonePrivilegesDSAction(), new FSRemoteDesignListFileAction(),
																																								 new FSRemoteDesignOpenFileAction(), new FSRemoteDesignSaveTemplateAction(), new FSRemoteDesignFileFolderAllowAction()};

	public void process(HttpServletRequest req, HttpServletResponse res)
	throws Exception {
		String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
		try {
			for (int i = 0; i < actions.length; i++) {
				ActionCMD4RemoteDesign action = actions[i];
				String aceptCmd = action.getCMD();
				// A cmd that matches no action, or is absent, ends without writing anything. Any
				// exception thrown by an action is wrapped in a RemoteDesignException that carries
				// the cmd name.
				if (aceptCmd.equalsIgnoreCase(cmd)) {
					action.actionCMD4User(req, res, USERS, FILE_LOCK);
					return;
				}
			}
		} catch (Exception e) {
			throw new RemoteDesignException(cmd + " error", e);
		}
	}
}
