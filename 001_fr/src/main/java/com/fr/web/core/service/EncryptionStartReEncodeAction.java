/*
 * Handles ecp_re_start with the same choice as ecp_start, tested from the empty side: no key yet
 * shows the encode page and an existing key shows the re-encode page, so both commands reach the
 * same page for a given key state.
 */
package com.fr.web.core.service;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EncryptionStartReEncodeAction implements ActionCMD {
	
	public EncryptionStartReEncodeAction(){		
	}

	public String getCMD() {
		return "ecp_re_start";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		if(StringUtils.isEmpty(XMLEncryptUtils.getKEY())) {
			WebUtils.writeOutTemplate("/com/fr/web/html/ecp_encode.html", res, new HashMap());						
		} else {			
			WebUtils.writeOutTemplate("/com/fr/web/html/ecp_re.html", res, new HashMap());
		}
	}

}
