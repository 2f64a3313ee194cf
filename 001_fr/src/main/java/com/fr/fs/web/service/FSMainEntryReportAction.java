/*
 * Serves the "entry_report" command, which opens one portal entry for the signed-in user.
 * actionCMD turns the "id" parameter into an entry type and number, and
 * dealWithEntryResourceRequest checks the user's privilege, loads the entry and records it in the
 * user's history. It then passes the entry to a handler chosen by the entry's own type. Most
 * handlers write straight to the response and return "". Only dealWithUrl can return text, which
 * actionCMD then writes as the body.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.Utils;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.AnalysisEntryDAO;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.schedule.ScheduleUserAndCPRFile;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.FSOutputReportlet;
import com.fr.fs.web.FSReportlet;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.Reportlet;
import com.fr.web.core.service.WebletDealWith;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.Entry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.ReportProcessEntry;
import com.fr.web.platform.entry.URLEntry;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainEntryReportAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "entry_report";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// Unauthenticated requests get the platform's auth-error response and stop before any
		// parameter is read.
		long userid = ServiceUtils.getCurrentUserID(req);
		if (userid == ServiceUtils.noAuthenticatedUser) {
			FSPrivilegeVote.FS_AUTH_ERROR.action(req, res);
			return;
		}
		String id = WebUtils.getHTTPRequestParameter(req, "id");
		EntryTypeAndID ti =  FSEntryService.dealWithEntryInfo(id);
		// A handler that has already streamed its own output returns "", so nothing more is
		// written here.
		String text = dealWithEntryResourceRequest(req, res, ServiceUtils
				.getCurrentUserID(req), ti.getType(), ti.getId());
		PrintWriter writer = WebUtils.createPrintWriter(res);
		if (StringUtils.isNotEmpty(text)) {
			writer.write(text);
		}
		writer.flush();
		writer.close();
	}

	private String dealWithEntryResourceRequest(HttpServletRequest req,
			HttpServletResponse res, long userid, int type, long entryid)
			throws Exception {
		// A negative user id other than the super manager's gets an empty body, with no privilege
		// check and no headers set.
		if (userid < 0L
				&& userid != UserControl.getInstance().getSuperManagerID()) {
			return "";
		}
		// These headers stop browsers and proxies from reusing an earlier response, so each open
		// goes through the privilege check again.
		res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control", "no-cache, no-store");
		res.setDateHeader("Expires", -10L);

		// Privilege is checked on the requested type and id before the entry is loaded, so a
		// denied user never reaches a handler.
		if (!UserControl.getInstance().hasEntryPrivilege(userid, type, entryid)) {
			throw new NoPrivilegeException();
		}
		Entry entry = EntryControl.getInstance().getEntry(type, entryid);
		
		// For type 4 the lookup result above is replaced, so only the DAO result counts for
		// analysis entries.
		if (type == 4) {
				//分析入口直接从dao中取数
			entry = AnalysisEntryDAO.getInstance().findByID(entryid);
		}
		
		if (entry == null) {
			throw new Exception("The entry or node doesn't exsit!");
		}
		// History stores the raw "id" parameter, the "ftext" display text and the entry's show
		// type.
		UserCache.addToHistory(userid, new UserCache.IDText(WebUtils.getHTTPRequestParameter(
						req, "id"), WebUtils.getHTTPRequestParameter(req, "ftext"), entry.getShowType()));

		// Dispatch uses the loaded entry's type: 4 analysis, 2 reportlet, 3 URL, 1 file, 8 report
		// process. Any other type gives an empty body. Each cast relies on the type number
		// matching the entry subclass.
		if (entry.getEntryType() == 4) {
			return dealWithAnalysis((AnalysisEntry) entry, res);
		} else if (entry.getEntryType() == 2) {
			return dealWithReportlet((ReportletEntry) entry, req, res);
		} else if (entry.getEntryType() == 3) {
			return dealWithUrl((URLEntry) entry, req, res);
		} else if (entry.getEntryType() == 1) {
			return dealWithFile((FileEntry) entry, req, res);
		} else if(entry.getEntryType() == 8){
		    return dealWithReportProcess((ReportProcessEntry)entry, req, res);
		}
		return "";
	}
    
	private String dealWithAnalysis(AnalysisEntry ae, HttpServletResponse res)
			throws Exception {
    	// "popConfig" is passed as the string "null" in the settings map, and the panel output
    	// goes straight to the response.
    	Map map = new HashMap();
    	map.put("popConfig", "null");
    	ADHOCInitAnalysisPanelAction.initAnalysisPanel(ae.getTableDataName(), null, false, map, res);
    	return "";
    }

	private String dealWithReportlet(ReportletEntry re, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// Transmit parameters become a name-to-value map, and a later parameter with the same name
		// overwrites an earlier one.
		Map parameterMap = new HashMap(8);
		if (re.getTransmitParameters() != null) {
			Parameter[] params = re.getTransmitParameters()
					.toArray();
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					parameterMap.put(params[i].getName(), params[i].getValue());
				}
			}
		}
		// Form entries go to the "FSFormlet" weblet with the same parameters and skip actor
		// selection.
		if (re.isForm()) {
			Weblet fsformlet = StableFactory.createWeblet("FSFormlet", re.getWebletPath(),parameterMap);
			fsformlet.dealWeblet(req, res);
			return "";
		}
		// The actor is "view" for page entries and "write" for write entries. Otherwise it is
		// "page", unless "__bypagesize__" is the string "false", which gives "nopage". For
		// example, a missing "__bypagesize__" selects "page".
		Actor policy = null;
		if (re.isReportletPage()) {
			policy = ActorFactory.getActor("view");
		} else if (re.isReportletWrite()) {
			policy = ActorFactory.getActor("write");
		} else {
			Object o = parameterMap.get("__bypagesize__");
			if (o == null || !"false".equals(o.toString())) {
				policy = ActorFactory.getActor("page");
			} else {
				policy = ActorFactory.getActor("nopage");
			}

		}
		// Set after actor selection, so this overrides any transmitted parameter named
		// "reportName".
		parameterMap.put("reportName", re.getWebletPath());
		Reportlet fslet = new FSReportlet(re.getWebletPath(), re
				.getDisplayName(), parameterMap, policy);
		WebletDealWith.dealWithWeblet(req, res, fslet, false);
		return "";
	}
	
	private String dealWithUrl(URLEntry ue, HttpServletRequest req,
			HttpServletResponse res) {
		String url = ue.getUrl();
		// Without "isTree" the URL itself is the response body. With it, a URL that has embedded
		// parameters is stored in the session, and only its key is returned.
		if (StringUtils.isEmpty(WebUtils.getHTTPRequestParameter(req, "isTree"))) {
			return url;
		}
		if (StringUtils.isNotEmpty(url) && Utils.isEmbeddedParameter(url)) {
			// The key is the current date text with its spaces removed, and the client gets that
			// key in place of the URL.
			String time = Calendar.getInstance().getTime().toString()
					.replaceAll(" ", "");
			req.getSession().setAttribute(time, url);
			return time;
		}
		return "";
	}
		    
	private String dealWithFile(FileEntry fe, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// A blank path produces no output. A ".cpt" file is rendered, a ".cpr" file is resolved
		// through its schedule link, and anything else is downloaded.
		if (StringUtils.isNotBlank(fe.getPath())) {
		    if(fe.getPath().endsWith(".cpt")) {
		    	FSOutputReportlet outlet = new FSOutputReportlet(fe.getPath(), fe
						.getDisplayName());
		        WebletDealWith.dealWithWeblet(req,res, outlet,false);
		    } else if(fe.getPath().endsWith(".cpr")){
		    	ScheduleLinkOutputDAO scd =ScheduleLinkOutputDAO.getInstance();
		    	// If this entry is linked to a schedule output that has records, the entry is
		    	// swapped for the file entry stored on the link, when that entry still exists.
		    	ScheduleLinkOutput scheduleLinkOutput =scd.findByFileEntryId(fe.getId());
		    	List  iList=null;
		    	if(scheduleLinkOutput!=null){
		    	 iList =scd.findByOutputId(scheduleLinkOutput.getOutputId());		
		    	}
		    	if(iList!=null){
		    		long id =scheduleLinkOutput.getFileEntryId();
		    		FileEntry feTemp = FileEntryDAO.getInstance().findByID(id);
		    		if(feTemp!=null){
		    			fe = feTemp;
		    		}
		    	}
		    	ScheduleUserAndCPRFile usercprFile = checkUserCPR(fe);
		    	String username = getCurrentUserName(req);
		    	boolean createCPRByUser = false;
		    	// A non-empty usercpr.xml means each user must have a file of their own, so a user
		    	// without a path there is refused. With no mapping, the shared path is kept.
		    	if(!usercprFile.isEmpty()){
		    		createCPRByUser = true;
		    	}
		    	
		    	String userpath = usercprFile.getPath(username);
		    	if(StringUtils.isNotBlank(userpath)){
		    		fe.setPath(userpath);
		    	}else if(createCPRByUser){
		    		throw new NoPrivilegeException();
		    	}
		    	
		    	FSOutputReportlet outlet = new FSOutputReportlet(fe.getPath(), fe
						.getDisplayName());
		    	// Parameters stored in the .cpr file are copied into request attributes so the
		    	// weblet can read them while rendering.
		    	Map paraMap = outlet.generatorParameters4CRPFile();
		    	Iterator mapkeyIterator = paraMap.keySet().iterator();
		    	while(mapkeyIterator.hasNext()){
		    		String paraName = mapkeyIterator.next().toString();
		    		req.setAttribute(paraName,paraMap.get(paraName));
		    	}
		    	WebletDealWith.dealWithWeblet(req,res, outlet,!outlet.isPage());
		    } else{
			    dealWithFSDownload(res,fe.getPath(),fe.getDisplayName());
		    }
		}
		return "";
	}
	
	private String dealWithReportProcess(ReportProcessEntry entry, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		
		// Report-process pages need a valid licence that supports MULTI_DATA_REPORT. Process types
		// 1, 2 and 3 each pick their own template page.
		if(VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.MULTI_DATA_REPORT.support()){
		    int processType = entry.getProcessType();
		    
		    String path = "/com/fr/web/core/process/reportprocess/web/";
		    
		    if(processType == 1){
		        path += "rp_taskmgr.html";
		    } else if(processType == 2){
		        path += "rp_processmgr.html";
		    } else if(processType == 3){
			    path += "rp_mytask.html";
		    }

			WebUtils.writeOutTemplate(path, res, Collections.EMPTY_MAP);
		} else {
		    throw new RegistEditionException(VT4FR.MULTI_DATA_REPORT);
		}
		
		return "";
	}

	private String getCurrentUserName(HttpServletRequest req) throws Exception{
		long userid= ServiceUtils.getCurrentUserID(req);
		return UserControl.getInstance().getUser(userid).getUsername();
		
	}
	/**
	 * usercpr.xml is looked for two levels up, then one level up. For path /a/b/c/x.cpr that is
	 * /a/b/usercpr.xml, then /a/b/c/usercpr.xml. If neither exists, an empty mapping is returned.
	 */
	private ScheduleUserAndCPRFile checkUserCPR(FileEntry fe) throws FileNotFoundException,Exception{
		ScheduleUserAndCPRFile userAndCPR = new ScheduleUserAndCPRFile();

		File taskFolder = new File(fe.getPath());
		File userCprFile = new File(taskFolder.getParentFile().getParent(), "usercpr.xml");
		if(!userCprFile.exists()){
			userCprFile = new File(taskFolder.getParent(), "usercpr.xml");
			if(!userCprFile.exists()){
				return userAndCPR;
			}
		}
		return (ScheduleUserAndCPRFile)BaseXMLUtils.readXMLFile(new FileInputStream(userCprFile), userAndCPR);
	}
	/**
	 * Size of the download copy buffer in bytes (500).
	 */
	private int fivehundred=100*5;
	private void dealWithFSDownload(HttpServletResponse res,String path,String fileName) throws Exception {
		OutputStream out = res.getOutputStream();
		byte b[] = new byte[fivehundred];   
		File file = new File(path);
		// The servlet reset discards the headers set earlier, including the no-cache ones, before
		// the download headers are set.
		res.reset();   
		fileName=(fileName==null)? "file":fileName;
		res.setHeader("Content-Disposition", "attachment;filename=\"" + fileName + "\"");   
		res.setContentType("application/x-download");   
		// File.length gives 0 for a missing file, and opening the stream below then throws
		// FileNotFoundException.
		long fileLen = file.length();   
		String sLen = String.valueOf(fileLen);   
		res.setHeader("Content-Length", sLen);   
		FileInputStream in = new FileInputStream(file);   
		try {
			int n = 0;   
			// Copies the file in 500-byte chunks until read returns -1, and the input stream is
			// closed even if a write fails.
			while ((n = in.read(b)) != -1) {   
			    out.write(b, 0, n);   
			}   
		} finally {
			in.close();   
		}
		out.flush();   
		if (out != null) out.close();  
		
	}
}
