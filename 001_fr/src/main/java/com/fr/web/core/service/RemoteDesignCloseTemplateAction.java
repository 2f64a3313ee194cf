/*
 * Handles "design_close_report" from a remote designer by releasing the caller's lock on a
 * template. The id parameter must map to a known user. The template path is looked up under
 * reportlets, and inside the shared fileLock the first listed node is unlocked unless another user
 * owns it. The JSON reply holds "res" when the lock is released, or "exp" when someone else holds
 * it.
 */
package com.fr.web.core.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignCloseTemplateAction implements ActionCMD4RemoteDesign {
	public String getCMD() {
		return "design_close_report";
	}
	
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv users, Object fileLock)
    	throws Exception {
		String userID = WebUtils.getHTTPRequestParameter(req, "id");
    	
    	String currentUser = users.getUserName(userID);
    	
		if (currentUser == null) {
			// An unknown ID aborts with an exception before any file lookup.
			throw new RemoteDesignException("invalid user.");
		}
    	
		String templatePath = WebUtils.getHTTPRequestParameter(req, "report_path");
		
		Env currentEnv = FRContext.getCurrentEnv();
		FileNode[] fileNodes = currentEnv.listFile(StableUtils.pathJoin(new String[] {"reportlets", templatePath}));
		
		// When no file matches, the method returns without writing any response body.
		if(fileNodes.length < 1){
			return;
		}
		
		// Holding fileLock makes the owner check and the release atomic with respect to other code
		// synchronizing on the same object.
		synchronized (fileLock) {
			boolean releasable = true;
			
			FileNode fn = fileNodes[0];
	    	String lockOwner = users.getLockOwnerID(fn.getEnvPath());
	    	
	    	// A file with no owner, or one owned by this user, can be released; only a different
	    	// owner blocks the release.
	    	if (lockOwner != null && !ComparatorUtils.equals(lockOwner, userID)) {
	    		releasable = false;
	    	}
	    	
	    	JSONObject resJSON = new JSONObject();
	    	if (releasable) {
	    		// Setting the owner to null frees the lock on this path.
	    		users.setLockOwner(fn.getEnvPath(), null);
	    		resJSON.put("res", "success.");
	    	}else{
	    		resJSON.put("exp", "some file is locked by others.");	    		
	    	}
	    	
	    	PrintWriter writer = WebUtils.createPrintWriter(res);
	    	writer.print(resJSON.toString());
	    	writer.flush();
	    	writer.close();
	    }
	}
}
