/*
 * Handles the "pe_create_roles" command by replying with a JSON object keyed by role name. Each
 * value is a pair: the role's reportlet permission tree, built by the inherited
 * createRoleTableTree without compulsory nodes, and its data-connection privilege list. Roles come
 * from the authentication provider's authorities. When that yields nothing and the privilege
 * filter is an AuthorityControlFilter, roles come from the filter's stored authority allocations
 * instead.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allow;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.TTNode;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//填充右交互方框元素 ，权限系统权限分配
public class PrivilegeCreateRowsAction extends PrivilegeCreateRowAction{

	public PrivilegeCreateRowsAction(){

	}

	public String getCMD() {
		return "pe_create_roles";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer =WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		PrivilegeManager pm = PrivilegeManager.getInstance();
		PrivilegeFilter pf = pm.getPrivilegeFilter();
        //设置AuthenticationProvider，将其中的所有的角色之下的权限列表取出后，创建JSONArray
        //数据库安全模式下权限列表的获得
		AuthenticationProvider provider = pm.getAuthenticationProvider();
		// A failure while listing authorities or building any role's entry is logged by message
		// only. Roles already added stay in jo, and the fallback runs only if jo is still empty.
		try{
			Authority[] authoritys = provider.listAuthorities();
			int len = authoritys.length;
			for(int i= 0; i<len; i++){
			    String roleName = authoritys[i].getName();
			    JSONArray reportletAuthority = createRoleTableTree(new Allow(roleName),false);
			    JSONArray dsProvilege = createDataSourcePrivilege(roleName,pf);
			    Object[] value = {reportletAuthority,dsProvilege};
				jo.put(roleName,value);
			}
		}catch(Exception e){
			FRContext.getLogger().error(e.getMessage());
		}
		//只针对没有模板角色而已经有报表角色权限设置的情况
		if(jo.length() == 0 && pf instanceof AuthorityControlFilter){
			Iterator iterator = AuthorityRoleDAOManager.authorityAllocationIterator((AuthorityControlFilter)pf);
			while(iterator.hasNext()){
				Map.Entry entry = (Map.Entry)iterator.next();
				AuthorityAllocation authorityAllocation = (AuthorityAllocation)entry.getValue();
				String roleName = authorityAllocation.getAuthority().getName();
				JSONArray reportletAuthority = createRoleTableTree(new Allow(roleName),false);
			    JSONArray dsProvilege = createDataSourcePrivilege(roleName,pf);
			    Object[] value = {reportletAuthority,dsProvilege};
				jo.put(roleName,value);
			}
		}
	   writer.print(jo.toString());
	   writer.flush();
	   writer.close();
	}

	/**
	 * Builds one node per data connection, with ids counting from 1 and an empty path. A filter
	 * that is not an AuthorityControlFilter, or any exception, yields an empty array, and an
	 * exception is also logged.
	 */
	private JSONArray createDataSourcePrivilege(String roleName, PrivilegeFilter pf) {
	    JSONArray ja = new JSONArray();
	    try{
	    	if(pf instanceof AuthorityControlFilter){
	    		List dsNodeList = new ArrayList();
	    		DatasourceManager dm = DatasourceManager.getInstance();
	    		Iterator it = dm.getConnectionNameIterator();
	    		int index = 1;
	    		AuthorityAllocation al = AuthorityRoleDAOManager.getAuthorityAllocation((AuthorityControlFilter)pf, roleName);
	    		HashSet privilegeSet = al.getAllocation().getDSPrivilege();
	    		while(it.hasNext()){
	    			String conn = String.valueOf(it.next());
	    			TTNode tt = new TTNode();
	    			tt.setText(conn);
	    			// Only granted connections get state 1; the others are left at the TTNode
	    			// default.
	    			if(privilegeSet.contains(conn)){
	    				tt.setDsPrivilegeState(1);
	    			}
	    			tt.setId(index+"");
	    			tt.setPath("");
	    			dsNodeList.add(tt);
	    			index++;
	    		}
	    		ja = TTNode.toJSONArray(dsNodeList);
	    	}
	    }catch(Exception e){
	    	FRContext.getLogger().error(e.getMessage());
	    }
	    return ja;
    }

}
