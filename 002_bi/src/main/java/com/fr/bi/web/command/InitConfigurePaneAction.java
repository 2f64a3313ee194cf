/*
 * Serves the BI configuration page: the bundled bi_conf.html template is written to the response
 * with an empty substitution map, so no request values reach the template.
 */
package com.fr.bi.web.command;

import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InitConfigurePaneAction extends AbstractCmdAction {

	@Override
	public String getCMD() {
		return "init_configure_pane";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		WebUtils.writeOutTemplate("/com/fr/bi/web/html/bi_conf.html",res , new HashMap<String, String>());
	}
}
