/*
 * Receives offline-write requests under the "fr_off_write" op and rebuilds a JSON payload that the
 * client sends in pieces, then hands it to one of four commands. Each request's "dataClip" is
 * appended to the text held for its session ID in the shared static map. Until a request carries
 * "f_end", the joined text is stored back and the client is asked for the next piece. On the final
 * piece the map entry is dropped and each JSON key becomes a request attribute. Any submitted
 * parameters and cell XML are then applied to the session, and the dispatcher picks a command by
 * "cmd".
 */
package com.fr.web.core.service;

import com.fr.base.OfflineUtils;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteOfflineService implements Service {
	
	/**
	 * Keyed by session ID, this holds the clips joined so far for that session; it is static, so
	 * all requests and threads share it, and an entry lives only until its session's final clip
	 * arrives.
	 */
	private static Map dataMap = new ConcurrentHashMap();
	/**
	 * Set once in the static block from the license and the OFFLINE_WRITE feature; when false,
	 * process rejects every call before touching the session.
	 */
	private static boolean supportOfflineWrite = true;
	
	private static ActionCMD[] actions;

	static {
		
        // web离线填报的写功能权限位。FR.OFFLINE_WRITE
        supportOfflineWrite = VT4FR.isLicAvailable(StableUtils.getBytes())
                && VT4FR.OFFLINE_WRITE.support();
        
        // Candidates the dispatcher matches against the request's "cmd" once the full payload is
        // in.
        actions = new ActionCMD[]{
        		new WriteOfflineImportAction(),
	        	new WriteOfflineSubmitAction(),
                new WriteOfflineVerifyAction(),
	        	new WriteOfflineForProcessAction(),
	    };
        
	}
	
	
	public String actionOP() {
		return "fr_off_write";
	}

	public void process(HttpServletRequest req, HttpServletResponse res,
			String op, String sessionID) throws Exception {
        if(!supportOfflineWrite){
            throw new RegistEditionException(VT4FR.OFFLINE_WRITE);
        }
    
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sessionID);
        // A missing session ends with the error page, and any clips already stored for that ID
        // stay in the map.
        if(sessionIDInfor == null){
            ErrorHandlerHelper.getErrorHandler().error(req, res, 
            		"Reportlet SessionID: \"" + sessionID + "\" time out.");                                                                           
			return;
        }

		// Example: a first request with clip {"a": stores that text; a second with clip 1} and
		// f_end yields {"a":1}.
		String data = "";
		if (dataMap.containsKey(sessionID)) {
			data =  (String) dataMap.get(sessionID);
		}
		String dataClip = WebUtils.getHTTPRequestParameter(req, "dataClip");
		boolean end = WebUtils.getHTTPRequestParameter(req, "f_end") != null;
		data += dataClip;

		if (end) {
			dataMap.remove(sessionID);
			// The map entry is already gone here, so if the joined text fails to parse, the next
			// attempt starts from empty.
			JSONObject jo = new JSONObject(data);
			Iterator it = jo.keys();
			while (it.hasNext()) {
				String key = Utils.objectToString(it.next());
				// Each top-level key is exposed as a request attribute before the reads below and
				// before dispatch.
				req.setAttribute(key, jo.get(key));
			}

        	String reportXMLStr = WebUtils.getHTTPRequestParameter(req, "reportXML");
        	String parameterStr = WebUtils.getHTTPRequestParameter(req, "parameters");
            String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        	if(StringUtils.isNotEmpty(reportXMLStr)){
        		// Parameters are applied only when report XML was sent as well, and they are
        		// copied key by key into a plain map first.
        		if(StringUtils.isNotEmpty(parameterStr)){
        			JSONObject p = new JSONObject(parameterStr);
        			Iterator names = p.keys();
        			Map map = new HashMap();
        			while(names.hasNext()){
        				String name = Utils.objectToString(names.next());
        				map.put(name, p.get(name));
        			}
        			sessionIDInfor.apply4Parameters(map);
        		}
                // For every command except import, the submitted report XML is written into the
                // session's cells before the command runs.
                if (!ComparatorUtils.equals(cmd, WriteOfflineImportAction.CMD)) {
                    // importAction保存过了所以不需要再走这段逻辑了
    			    new WriteCalCellAction().modifyCellElementValue(sessionIDInfor, req, reportXMLStr);
                }
        	}
        	
			WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
		} else {
			// The stored text already includes this clip, so the next request appends after it.
			dataMap.put(sessionID, data);
			//offline+1 表示要递归 读取dataClip
			OfflineUtils.offlineWrite(req, res, WebUtils.createPrintWriter(res), 1);
		}
	}


}
