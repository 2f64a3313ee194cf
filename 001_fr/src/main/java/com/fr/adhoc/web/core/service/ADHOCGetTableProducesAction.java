/*
 * Builds a tree for the connection named by "datalink", with one parent node each for tables,
 * views and procedures. Each parent's children are the names DataCoreUtils.getTables returns for
 * that type. Parents get fixed negative ids and a localized label prefixed with the connection
 * name. Children get positive ids counted across all groups. A type whose lookup throws is logged
 * and its node is left out, while the other types are still listed.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.BrowserI18N;
import com.fr.base.FRContext;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCGetTableProducesAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		
		String[] types = {"TABLE","VIEW","PROCEDURE"};
		String db = WebUtils.getHTTPRequestParameter(req, "datalink");
        JSONArray ja = new JSONArray();
        // Shared by all three groups so child ids never repeat: 2 tables and 3 views give table
        // children 1,2 and view children 3,4,5.
        int childId = 0;
        Locale local = req.getLocale();
        // Falls back to the platform locale when the request carries none.
        local = local == null ? FRContext.getLocale() : local;
        if(StringUtils.isNotEmpty(db)){
          Connection dbc = DatasourceManager.getInstance().getConnection(db);
          for(int i =0; i < types.length; i ++){
        	  try {
              TableProcedure[] tps = DataCoreUtils.getTables(dbc,types[i], null, false);
              JSONArray jaChild = new JSONArray();
              int len = tps.length;
              for(int j =0; j < len; j++){
              	jaChild.put(new JSONObject().put("text", tps[j].getName()).put("id", ++childId).put("complete", true));
              }
              String name = "SQL-Table";
              // Maps the loop index to the i18n key for the group label; i only takes 0, 1 and 2,
              // and the initial value covers the default branch.
              switch(i){
              	case 0: name = "SQL-Table";
              	break;
              	case 1: name = "SQL-View";
              	break;
              	case 2: name = "SQL-Procedure";
              	break;
              	default:
              	break;
              }
              // Parent ids are i - 3, giving -3, -2 and -1, which cannot collide with the positive
              // child ids; only the table node (i == 0) starts expanded.
              ja.put(new JSONObject().put("id", i - 3)
                                      .put("text", db + "-" + BrowserI18N.getLocText(name, local))
                                      .put("ChildNodes", jaChild)
                                      .put("isexpand", i==0)
                                      .put("hasChildren", true));
        	  }catch (Exception e) {
				// A failure for one type is only logged, so the loop goes on and the response
				// still holds the other groups.
				FRContext.getLogger().error(e.getMessage(), e);
			}
          }

        }
        WebUtils.printAsString(res, BaseUtils.jsonEncode(ja));
		
	}

	@Override
	public String getCMD() {
		return "ac_table_produces";
	}

}
