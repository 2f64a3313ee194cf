package com.fr.web.weblet;

import com.fr.stable.web.SessionProvider;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Adds a per-instance parameter map to a form weblet and merges it into the execution parameters
 * before the base class builds the session.
 */
public abstract class ParameterFormlet extends Formlet {
	protected Map parameterMap;
	
	/**
	 * This constructor leaves the map null, so setParameterMap must be called before
	 * createSessionIDInfor, whose putAll needs a map.
	 */
	public ParameterFormlet() {
		
	}
	
	public ParameterFormlet(String tplPath) {
		this(tplPath, new HashMap());
	}
	
	public ParameterFormlet(String tplPath, Map parameterMap) {
		setTplPath(tplPath);
		setParameterMap(parameterMap);
	}
    
    public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap4Execute) throws Exception {
		parameterMap4Execute.putAll(getParameterMap());
        
        return super.createSessionIDInfor(req, remoteAddress, parameterMap4Execute);
    }

	public Map getParameterMap(){
		return parameterMap;
	}
	
	public void setParameterMap(Map map) {
		this.parameterMap = map;
	}
}
