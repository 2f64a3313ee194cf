package com.fr.mobile.service;

import com.fr.fs.FSConfig;
import com.fr.fs.web.service.FSManagerModuleGetHomePageURLAction;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileGetHomePageURLAction extends ActionNoSessionCMD {
	
	public String getCMD() {
		return "getMobileHomePageURL";
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		String originalUrl = FSConfig.getInstance().getHomePageURL();
		String homePageUrl = "";
		// A blank setting still goes through addTimestamp, as an empty string.
		if(StringUtils.isBlank(originalUrl)) {
			homePageUrl = "";
		} else if(Pattern.matches("[a-zA-z]+://[^\\s]*", originalUrl) 
				|| Pattern.matches("[^\\s]*/[^\\s]*", originalUrl.replaceAll(" ", ""))) {
			homePageUrl = originalUrl;
		} else {
			homePageUrl = "http://" + originalUrl;
		}
		homePageUrl =  FSManagerModuleGetHomePageURLAction.addTimestamp(req, homePageUrl);
		writer.write(homePageUrl);
		writer.flush();
		writer.close();
	}

}
