/*
 * Answers "get_cube_path" with the cube directory as plain text.
 */
package com.fr.bi.web.command;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.bi.data.BIConstant;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CubePathAction extends AbstractCmdAction {

	@Override
	public String getCMD() {
		return "get_cube_path";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {

	     // A configured cube path is returned unchanged. When it is empty, the reply is the
	     // current environment path followed directly by the base path constant, with no separator
	     // added here.
	     WebUtils.printAsString(res, StringUtils.isEmpty(BIInterfaceAdapter.getBIBusiPackManager().getCubePath())
					? FRContext.getCurrentEnv().getPath() + BIConstant.CUBEINDEX.BASEPATH
					: BIInterfaceAdapter.getBIBusiPackManager().getCubePath());

	}

}
