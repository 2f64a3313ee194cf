/*
 * Turns an HTTP request or a template path into a weblet by asking the registered creators in
 * registration order and taking the first non-null result. Creators live in one static list shared
 * by all callers, so they must be registered before requests arrive. A weblet built from a request
 * then goes through a privilege vote. A denied vote is let through only by a matching one-time
 * check URL. Otherwise the vote's action writes to the response and NoPrivilegeException is
 * thrown.
 */
package com.fr.web.factory;

import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.NoPrivilegeException;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Factory methods for creating {@code Weblet} instances.
 */
public class WebletFactory {
	/** creator list */
	private static List<WebletCreator> webletCreatorList=new ArrayList<WebletCreator>();
	private WebletFactory() {
	}

	/**
	 * 用WebletCreator注册WebletFactory。
	 * @param webletCreator  微件的创建者
	 */
	public static void registerWebletCreator(WebletCreator webletCreator) {
		// Creators that are equal by equals are ignored, so registering the same creator twice
		// does not make it run twice per request.
		if(webletCreatorList.contains(webletCreator)) {
			return;
		}
		webletCreatorList.add(webletCreator);
    }

	/**
	 * 根据请求创建微件
	 * @param req       请求
	 * @param res       响应
	 * @throws Exception  所有异常
	 * @return  微件实例则
	 */
	public static Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	Weblet weblet = null;
    	 // A creator that throws is logged and skipped, and the loop goes on to the next one. A
    	 // null result means that creator does not handle this request.
    	 for(WebletCreator creator: webletCreatorList) {
    		 try {
         		weblet = creator.createWebletByRequest(req, res);
         		if(weblet == null) {
         			continue;
         		}
         		break;
         	}
         	catch(Exception e) {
         		FRContext.getLogger().error(WebletFactory.class.getName() + "@" + e.getMessage());
         	}
    	 }

    	// No privilege check runs when no creator produced a weblet, so null is returned
    	// unchecked.
    	if(weblet != null) {
    		PrivilegeVote vote = PrivilegeFilterRegister.doPrivilegeFilter(req);

    		if(vote != null && !vote.isPermitted()) {
    		    String checkUrl = WebUtils.getHTTPRequestParameter(req, "fr_check_url");
                String userid = WebUtils.getHTTPRequestParameter(req, "id");
                if (userid != null) {
                    // Tags this thread's log output with the request's id parameter before the
                    // vote is acted on.
                    FRLogger.getLogger().setThreadLocal(userid);
                }
                if (StringUtils.isNotEmpty(checkUrl)) {
    	            // A check URL stored in the session as its own value lets one denied request
    	            // through, and removing it makes that pass usable once. The remote preview map
    	            // is a second source with the same one-time rule.
    	            if (checkUrl.equals(req.getSession().getAttribute(checkUrl))) {
    	                req.getSession().removeAttribute(checkUrl);
    	                return weblet;
    	            } else if (PrivilegeFilterManager.remoteWebPreview.get(checkUrl) != null) {
                        PrivilegeFilterManager.remoteWebPreview.remove(checkUrl);
                        return weblet;
                    }
    	        }
    	        vote.action(req, res);
    			throw new NoPrivilegeException();
    		}
    	}
    	return weblet;
    }

    public static Weblet createEmbeddedWeblet(String tplPath){
    	return createEmbeddedWeblet(tplPath, new HashMap());
    }

    /**
     * 根据模板路径创建嵌入式微件
     *
     * @param tplPath   模板路径
     * @param parameterMap  参数map
     * @return  微件实例则
     */
    public static Weblet createEmbeddedWeblet(String tplPath, Map parameterMap) {
    	Weblet weblet = null;

    	// The try wraps the whole loop, so unlike the request path an exception from one creator
    	// ends the search and null is returned.
    	try {
    		int len = webletCreatorList.size();
    		for(int i=0; i<len;i++) {
    			weblet = webletCreatorList.get(i).createEmbeddedWeblet(tplPath, parameterMap);
    			if(weblet != null) {
    				break;
    			}
    		}

    	}
    	catch(Exception e) {
    		FRContext.getLogger().error(WebletFactory.class.getName() + ":" + e.getMessage());
    	}

    	return weblet;
    }
}
