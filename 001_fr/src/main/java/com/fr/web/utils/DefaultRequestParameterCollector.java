/*
 * Default strategy for collecting parameters from four sources: session attributes, request
 * attributes, request parameters, and a JSON string carried under __parameters__. Each method
 * builds a fresh HashMap. WebUtils.parameters4SessionIDInfor calls them in that order and lets
 * later maps override earlier ones. Names are decoded with CodeUtils.decodeText. Session keys are
 * upper-cased, while attribute and parameter keys keep their decoded case. The JSON step also
 * edits the caller's merged map.
 */
package com.fr.web.utils;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.stable.CodeUtils;
import com.fr.stable.fun.RequestParameterCollector;

import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DefaultRequestParameterCollector implements RequestParameterCollector {
	
	private static DefaultRequestParameterCollector instance = null;
	
	/**
	 * Lazily creates one shared instance. The method is synchronized, so concurrent first calls
	 * cannot create two.
	 */
	public static synchronized DefaultRequestParameterCollector getInstance(){
		if (instance == null) {
			instance = new DefaultRequestParameterCollector();
		}
		return instance;
	}

	@Override
	public Map<String, Object> getParametersFromSession(HttpServletRequest request) {
		
		// Passing false never creates a session. A request without one yields an empty map.
		HttpSession session = request.getSession(false);
		Map<String, Object> map = new HashMap<String,Object>();
		if(session == null){
			return map;
		}

		
		Enumeration sessionEnum = session.getAttributeNames();
		while(sessionEnum.hasMoreElements()) {
			Object nextElem = sessionEnum.nextElement();
			String decodedElem = CodeUtils.decodeText("" + nextElem);
			
			// The key is the decoded name in upper case, and the value is read under the raw name.
			// For example, the attribute "user" becomes the key "USER".
			map.put(decodedElem.toUpperCase(), session.getAttribute("" + nextElem));
		}
		
		return map;
	}

	@Override
	public Map<String, Object> getParametersFromAttribute(
			HttpServletRequest request) {
		
		Map<String, Object> map = new HashMap<String,Object>();
		
		Enumeration attrEnum = request.getAttributeNames();
		
		while(attrEnum.hasMoreElements()) {
			Object nextElem = attrEnum.nextElement();
			String decodedElem = CodeUtils.decodeText("" + nextElem);
			
			try {
				// Drops an entry keyed by the upper-case form before storing the decoded name as
				// is. For example, if "AB" was stored first, a later "ab" replaces it rather than
				// living beside it.
				if (map.containsKey(decodedElem.toUpperCase())) {
					map.remove(decodedElem.toUpperCase());
				}
				map.put(decodedElem, WebUtils.getHTTPRequestParameter(request, "" + nextElem));
			} catch(Exception exp) {
			}
		}
		
		return map;
	}

	@Override
	public Map<String, Object> getParametersFromParameter(
			HttpServletRequest request) {
		Map<String, Object> parameterMap = new HashMap<String,Object>();
		
		Enumeration paramEnum = request.getParameterNames();
		
		while(paramEnum.hasMoreElements()) {
			Object nextElem = paramEnum.nextElement();
			String decodedElem = CodeUtils.decodeText("" + nextElem);
			
			try {
				if (parameterMap.containsKey(decodedElem.toUpperCase())) {
					parameterMap.remove(decodedElem.toUpperCase());
				}
				parameterMap.put(decodedElem, WebUtils.getHTTPRequestParameter(request, "" + nextElem));
				
				// The reportlet and formlet values are also copied under reportName and
				// formletName. The name match ignores case.
				if ("reportlet".equalsIgnoreCase(decodedElem)) {// NO.1 reportlet
					parameterMap.put("reportName", WebUtils.getHTTPRequestParameter(request, "" + nextElem));
				}
				
				if ("formlet".equalsIgnoreCase(decodedElem)) {// NO.2 formlet
					parameterMap.put("formletName", WebUtils.getHTTPRequestParameter(request, "" + nextElem));
				}
				
				// The value is stored a second time under the URL-decoded name. For example,
				// "a%20b" also yields "a b". A decoding failure lands in the catch, which skips
				// only the later steps for that name.
				parameterMap.put(URLDecoder.decode(decodedElem, "UTF-8"), 
							WebUtils.getHTTPRequestParameter(request, "" + nextElem));// NO.3 ?name=value
				
			} catch(Exception exp) {
			}
		}	
		
		return parameterMap;
	}

	@Override
	public Map<String, Object> getParametersFromJSON(HttpServletRequest request, Map<String, Object> fromOtherMap) {
		Map<String, Object> tMap = new HashMap<String, Object>();
		// fromOtherMap is the caller's merged map. It is modified here, and only the parsed JSON
		// map is returned.
		Object typeSensitiveParameter = fromOtherMap.get("__parameters__");
		if(typeSensitiveParameter instanceof String) {
			try {
				tMap = GeneralUtils.jsonString2Map((String)typeSensitiveParameter);
				Iterator iter = tMap.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					// Removes the upper-case twin of each JSON key, such as the session key "USER"
					// for the JSON key "user". The caller's later putAll then supplies the typed
					// JSON value.
					if (fromOtherMap.containsKey(key.toUpperCase())) {
						fromOtherMap.remove(key.toUpperCase());
					}
				}
				fromOtherMap.remove("__parameters__");
			} catch(JSONException jexp) {
				FRLogger.getLogger().error(jexp.getMessage(), jexp);
			}
		}
		return tMap;
		
	}



}
