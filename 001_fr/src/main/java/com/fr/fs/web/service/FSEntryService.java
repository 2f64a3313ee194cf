/*
 * Serves the "fs_entry" op by sending requests to the entry-management commands in the actions
 * array. process loads FSContext data, then gets a privilege vote and a common-access
 * authentication. It marks the response as not cacheable. It dispatches only when the vote permits
 * or the authentication is root; otherwise the vote acts on the response. dealWithEntryInfo parses
 * the same "type digit plus id" string that FSEntryRemoveReportAction uses.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件系统相关Action处理类
 */
public class FSEntryService extends AbstractFSAuthService {
	
	@Override
	public String actionOP() {
		return "fs_entry";
	}

	/**
	 * Passed to setDateHeader as milliseconds since the epoch, which gives a time before 1970, so
	 * the response counts as already expired.
	 */
	private int expires = -10;
	
	/**
	 * Each command supplies its own name through getCMD. The whole array is handed to the
	 * dispatcher for every permitted request.
	 */
	private ActionNoSessionCMD[] actions = {
			new FSEntryGetFolderAction(),
			new FSEntryAddFolderAction(),
			new FSEntryEditFolderAction(),
			new FSEntryRemoveFolderAction(),
			new FSEntryGetReportsAction(),
			new FSEntryAddReportAction(),
			new FSEntryRemoveReportAction(),
			new FSModifyForSortAction(),
			new FSModifyForFolderSortAction(),
			new FSEntryAddURLAction(),
			
			new FSEntryAddAnalyAction(),		
			new FSEntryGetFilesAction(),
			new FSEntryGenParameterAction(),
			new FSEntryAddProcessAction(),
			new FSEntryAddQueryProcessAction(),
			new FSEntryAddBIReportAction(),
			new FSEntryIsSessionAlive(),
			new FSEntryAddReportProcessAction(),
			new FSEntryGetClassesAction(),
			new FSEntryGetUserReportsAction(),
			};

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res,
			String op) throws Exception {
		FSContext.initData();
		PrivilegeVote vote = getFSVote(req, res);
		Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
		
	    res.setHeader("Pragma", "No-cache");  
	    res.setHeader("Cache-Control", "no-cache, no-store");  
	    res.setDateHeader("Expires", expires);
		// A root authentication passes even when the vote refuses. The null check covers requests
		// that have no authentication.
		if (vote.isPermitted() || (authentication != null && authentication.isRoot())){
			WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);	
		} else {
			vote.action(req, res);
		}

	}
	
	public static EntryTypeAndID dealWithEntryInfo(String entrystring) {
		// Shorter strings cannot hold both a type digit and an id. For example, "1" returns null,
		// while "1023" gives type 1 and id 23 (the id is parsed as a long).
		if(entrystring == null || entrystring.length() < 2) {
			return null;
		}
		int type = Integer.parseInt(entrystring.substring(0, 1));
		long Id = Long.parseLong(entrystring.substring(1));
		return EntryTypeAndID.getInstance(type, Id);		
	}
}
