/*
 * Saves a role-to-permission matrix posted from the browser and replies with a JSON status. The
 * auth_role array holds one entry per role, with the role name under "text" and a "value" array;
 * setAllocationState turns that array into an Allocation. When __editable__ is "true", the posted
 * roles are compared with init_role, and each role is added, updated or removed on its own;
 * otherwise the whole matrix is cleared and rebuilt. The filter is finished with doEnd only after
 * all changes, and the reply carries success plus a reinit flag set when an update or removal
 * found no matching stored role.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存权限矩阵数据
 */
public class PrivilegeStoreRoleControlAction extends ActionNoSessionCMD {
	
	public String getCMD() {
		return "pe_store_role";
	}
	
	/**
	 * 执行改命令
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// The same filter instance is passed to every DAO call below and then finished by doEnd,
		// so all changes from one request go through it.
		AuthorityControlFilter pf = AuthorityRoleDAOManager.getAuthControlFilter(true);
		boolean doWebSyn = false;
		// success stays true unless a step throws; doWebSyn becomes true when a role to update has
		// no stored allocation or a removal returns false.
		boolean success = true;
		try {
			String roleData = WebUtils.getHTTPRequestParameter(req, "auth_role");
			String initData = WebUtils.getHTTPRequestParameter(req, "init_role");
			String editable = WebUtils.getHTTPRequestParameter(req, "__editable__");
			JSONArray rJa = new JSONArray(roleData);
			// Only the exact string "true" selects the incremental path; null or any other value
			// falls through to a full rebuild.
			if("true".equals(editable)){
				List<JSONObject> addList = new ArrayList();
				List<JSONObject> editList = new ArrayList();
				List<String> rmList = new ArrayList();
				JSONObject jo = null;
				// iSet starts as the role names the client began with, and each name matched in
				// the posted list is removed from it, so whatever is left afterwards is the set of
				// deleted roles. Example: initial {A,B} and posted [A,C] give edit A, add C,
				// remove B.
				Set<String> iSet  = new HashSet();
				//初始的角色
				if( initData != null ){
					JSONArray iJa = new JSONArray(initData);
					for( int i = 0;i<iJa.length();i++ ){
						jo = iJa.getJSONObject(i);
						String authorityName = jo.getString("text");
						iSet.add(authorityName);
					}
				}
				//判断增加的角色 和修改的角色
				for(int i = 0;i < rJa.length();i++) {
					jo = rJa.getJSONObject(i);
					String authorityName = jo.getString("text");
					// remove returns true only for the first match of a name, so a second posted
					// entry with the same name goes to addList.
					if( iSet.remove(authorityName) ){
						editList.add(jo);
					}else{
						addList.add(jo);
					}
				}
				//删除的角色
				Iterator it = iSet.iterator();
				while( it.hasNext() ){
					rmList.add((String)it.next());
				}
				//增加
				for(int i = 0;i < addList.size();i++) {
					jo = addList.get(i);
					String authorityName = jo.getString("text");
					Allocation allocation = new Allocation();
					Object obj = jo.get("value");
					// A value that is not an array becomes an empty array, which yields an
					// Allocation with no rights.
					JSONArray value_ja = obj instanceof JSONArray ? (JSONArray) obj : new JSONArray();
					setAllocationState(value_ja, allocation);	
					AuthorityRoleDAOManager.addAuthorityRole(pf,
							new Authority(authorityName),
							allocation, true, false);
				}
				//修改
				for(int i = 0;i < editList.size();i++) {
					jo = editList.get(i);
					String authorityName = jo.getString("text");
					Allocation allocation = new Allocation();
					Object obj = jo.get("value");
					JSONArray value_ja = obj instanceof JSONArray ? (JSONArray) obj : new JSONArray();
					setAllocationState(value_ja, allocation);
					// An existing role is updated by replacing the allocation on the stored
					// AuthorityAllocation, not through addAuthorityRole.
					AuthorityAllocation aa = AuthorityRoleDAOManager.getAuthorityAllocation(pf, authorityName);
					// With no stored allocation for this name, nothing is written and the reply
					// sets reinit.
					if( aa == null ){
						doWebSyn = true;
					}else{
						aa.setAllocation(allocation);
					}
				}
				//删除
				for( int i = 0;i < rmList.size();i++ ){
					// A false result sets reinit, but the loop still goes on to the remaining
					// names.
					if( !AuthorityRoleDAOManager.removeAuthorityRole(pf, new Authority(rmList.get(i)), false) ){
						doWebSyn = true;
					}
				}
			}else{
				// 清空权限矩阵
				AuthorityRoleDAOManager.clearAuthorityAllocation(pf, false);
				// 保存权限矩阵
				for(int i = 0;i < rJa.length();i++) {
					JSONObject jo = rJa.getJSONObject(i);
					String authorityName = jo.getString("text");
					Object obj = jo.get("value");
					JSONArray value_ja = obj instanceof JSONArray ? (JSONArray) obj : new JSONArray();
					Allocation allocation = new Allocation();
					setAllocationState(value_ja, allocation);
					
					AuthorityRoleDAOManager.addAuthorityRole(pf,
										new Authority(authorityName),
										allocation, true, false);
				}
			}
			// This is reached only if nothing above threw; an exception skips it and sets success
			// to false.
			AuthorityRoleDAOManager.doEnd(pf);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			success = false;
		}

		// The reply is written whether or not the save failed, so the client always receives
		// {"success":..., "reinit":...}.
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		jo.put("success", success);
		jo.put("reinit", doWebSyn);
		jo.write(pw);
		pw.flush();
		pw.close();
	}
	/**
	 * Element 0 of value_ja is an array of objects with path and view/write/design ints, and each
	 * flag equal to 1 adds a FileFrag for that path to the matching right. Element 1 is an array
	 * of objects, and those with ds equal to 1 and no non-empty path add their text as a
	 * data-source privilege.
	 */
	private void setAllocationState(JSONArray value_ja,Allocation allocation) throws Exception{
		// The for loop ends in an unconditional break, so it acts as an if: the body runs at most
		// once, and only when index 0 exists and holds an array.
		for(int i = 0; value_ja.length() > 0 && value_ja.get(0) instanceof JSONArray ;) {
			JSONArray state_ja = (JSONArray) value_ja.get(0);
			for(int j = 0; j < state_ja.length(); j++) {
				JSONObject state_jo = state_ja.getJSONObject(j);
				if(state_jo.getInt("view") == 1) {
					allocation.addView(new FileFrag(state_jo.getString("path"), false));
				}
				if(state_jo.getInt("write") == 1) {
					allocation.addWrite(new FileFrag(state_jo.getString("path"), false));
				}
				if(state_jo.getInt("design") == 1) {
					allocation.addDesign(new FileFrag(state_jo.getString("path"), false));
				}
			}
			break;
		}
		
		for(int i = 1; value_ja.length() > 1 && value_ja.get(1) instanceof JSONArray ;) {
			JSONArray state_ja_ds = (JSONArray) value_ja.get(1);
			for(int j = 0; j < state_ja_ds.length(); j++) {
				JSONObject state_jo_ds = state_ja_ds.getJSONObject(j);
				// Entries with a non-empty path are skipped, so only entries without a path, or
				// with an empty one, grant ds rights. Example: {text:"ds1", ds:1} adds "ds1",
				// while {text:"ds1", path:"a.cpt", ds:1} adds nothing.
				if((!state_jo_ds.has("path") || (state_jo_ds.has("path") && !StringUtils.isNotEmpty(state_jo_ds.getString("path"))))
						&& state_jo_ds.getInt("ds") == 1) {
					allocation.addDSPrivilege(state_jo_ds.getString("text"));
				}
			}
			break;
		}
	}
}
