/*
 * Lists every platform role for get_pl_roles as a JSON array, with one object per authority
 * allocation in the authority control filter. Each object holds roleName and esTask, the paths of
 * the Excel submit tasks allocated to that role. With no filter the array is empty.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 全部角色
 *
 */
public class ExcelSubmitGetPlatformRolesAction  extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONArray ja = new JSONArray();
		PrivilegeManager.getInstance();
		AuthorityControlFilter pf = AuthorityRoleDAOManager.getAuthControlFilter(false);
		// A null filter yields an empty list rather than an error; false is the same argument the
		// role check passes.
		if(pf != null){
			Iterator iterator = AuthorityRoleDAOManager.authorityAllocationIterator(pf);
			while (iterator.hasNext()) {
	            Map.Entry entry = (Map.Entry)iterator.next();
	            AuthorityAllocation authorityAllocation = (AuthorityAllocation)entry.getValue();
	            String roleName = authorityAllocation.getAuthority().getName();
	            
	            ja.put(createRole(roleName, authorityAllocation));
	        }
		}
		// The whole array is turned into a string before it is printed.
		writer.print(ja.toString());
		writer.flush();
		writer.close();
	}
	
	private JSONObject createRole(String roleName, AuthorityAllocation authorityAllocation) throws Exception{
		JSONObject jo = new JSONObject();
		jo.put("roleName", roleName);
		
		JSONArray es = new JSONArray();
        Allocation allocation = authorityAllocation.getAllocation();
        for (int i=0; i<allocation.getExcelSubmitCount(); i++) {
            FileFrag ff = allocation.getExcelSubmit(i);
            // Drops the first character of each stored path, matching the form es_check_role
            // sends, so /a.cpt becomes a.cpt.
            es.put(ff.getPath().substring(1));
        }
        jo.put("esTask", es);
        return jo;
	}
	
	public String getCMD() {
		return "get_pl_roles";
	}

}
