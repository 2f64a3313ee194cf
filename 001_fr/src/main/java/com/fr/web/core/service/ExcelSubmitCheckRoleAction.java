/*
 * Answers es_check_role with a JSON object that describes the current user: whether they are root,
 * whether platform roles can be edited, and, for other users, the Excel submit tasks assigned to
 * any of their roles. Role tasks are found by walking every authority allocation held by the
 * authority control filter and keeping those whose role name appears among the user's authorities.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 检查当前用户的角色及其Excel提交任务
 *
 */
public class ExcelSubmitCheckRoleAction extends ActionNoSessionCMD {
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		JSONObject jo = new JSONObject();
		
		Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
		
		// Without an authentication nothing is written, and the response body stays empty.
		if(authentication == null) return;
		
		boolean isRoot = authentication != null && authentication.isRoot();
		jo.put("isRoot", isRoot);
		boolean plEditable = false;
		
		PrivilegeManager pm = PrivilegeManager.getInstance();
		AuthenticationProvider provider = pm.getAuthenticationProvider();
		// Roles count as editable only when users are not authenticated by the DAO provider and
		// the privilege filter is an authority control filter.
		if(!(provider instanceof DaoAuthenticationProvider) 
				&& pm.getPrivilegeFilter() instanceof AuthorityControlFilter){
			plEditable = true;
		}
		jo.put("plEditable", plEditable);
		
		if(!isRoot){
			getRoleTask(jo, authentication);
		}
		
		PrintWriter pw = WebUtils.createPrintWriter(res);
		jo.write(pw);
		pw.flush();
		pw.close();
	}

	private void getRoleTask(JSONObject jo, Authentication authentication) throws Exception{
		JSONArray es = new JSONArray();
		AuthorityControlFilter pf = AuthorityRoleDAOManager.getAuthControlFilter(false);
		if(pf != null && authentication != null){
			Authority[] authorities = authentication.getAuthorities();
			// Role names are copied into an array so that each allocation can be matched with
			// ArrayUtils.contains.
			String[] names = new String[authorities.length];
			for(int i = 0; i < authorities.length; i++){
				names[i] = authorities[i].getName();
			}
			Iterator iterator = AuthorityRoleDAOManager.authorityAllocationIterator(pf);
			while (iterator.hasNext()) {
	            Map.Entry entry = (Map.Entry)iterator.next();
	            AuthorityAllocation authorityAllocation = (AuthorityAllocation)entry.getValue();
	            String roleName = authorityAllocation.getAuthority().getName();
	            if(ArrayUtils.contains(names, roleName)){
	            	Allocation allocation = authorityAllocation.getAllocation();
	                for(int i = 0; i < allocation.getExcelSubmitCount(); i++){
	                    FileFrag ff = allocation.getExcelSubmit(i);
	                    // The first character of each stored path is dropped, so a path kept as
	                    // /sales.cpt is sent as sales.cpt. A task shared by two of the user's
	                    // roles appears twice.
	                    es.put(ff.getPath().substring(1));
	                }
	            }
	        }
		}
		// roleTask is always set, as an empty array when no filter exists.
		jo.put("roleTask", es);
	}
	
	public String getCMD() {
		return "es_check_role";
	}


}
