/*
 * Answers "get_brief_tables_of_one_package" with the final version of the package named by
 * "package_name". A name with no package yields an empty JSON object.
 */
package com.fr.bi.web.command;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PackageBriefTablesAction extends AbstractCmdAction {

	@Override
	public String getCMD() {
		return "get_brief_tables_of_one_package";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {

		String packName = WebUtils.getHTTPRequestParameter(req, "package_name");
        String isCardShow=WebUtils.getHTTPRequestParameter(req, "is_card_show");      
		BIBusiPack pack = BIInterfaceAdapter.getBIBusiPackManager().getFinalVersionOfPackByName(packName);        
		if(pack ==null){
			WebUtils.printAsJSON(res, new JSONObject());
		} else {
			// Any non-empty "is_card_show" value, whatever its text, switches the reply from table
			// names to table relations.
			if(StringUtils.isEmpty(isCardShow)){
				WebUtils.printAsJSON(res, pack.asJsonWithTableNames());
			}else {
				WebUtils.printAsJSON(res, pack.asJsonWithTableRelations());
			}
		}
	}

	

}
