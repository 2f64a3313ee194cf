/*
 * Replaces the stored role allocations with the ones in the roles_detail parameter. That JSON maps
 * each role name to optional views, writes, designs and connections arrays. Each role becomes a
 * new Allocation passed to AuthorityRoleDAOManager, between a clear of the old allocations and a
 * closing doEnd call on the same filter.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeRolesDetailSaveAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String detail = WebUtils.getHTTPRequestParameter(req, "roles_detail");
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// An empty parameter answers failure and changes no stored allocation.
		if (StringUtils.isNotEmpty(detail)) {
            AuthorityControlFilter pf = AuthorityRoleDAOManager.getAuthControlFilter(true);
			// The old allocations are cleared before any role is added, so roles left out of the
			// JSON lose their rights.
			AuthorityRoleDAOManager.clearAuthorityAllocation(pf, false);
			JSONObject jo = new JSONObject(detail);
			Iterator it = jo.keys();
			while (it.hasNext()) {
				String roleName = (String)it.next();
				JSONObject kinds = jo.getJSONObject(roleName);
				Allocation allocation = new Allocation();
				// A missing kind leaves that list empty: {Admin:{views:[/a.cpt]}} gives Admin one
				// view path and no write or design paths.
				if (kinds.has("views")) {
					JSONArray views = kinds.getJSONArray("views");
					for (int i = 0; i < views.length(); i++) {
						allocation.addView(new FileFrag(views.getString(i), false));
					}
				}
				if (kinds.has("writes")) {
					JSONArray writes = kinds.getJSONArray("writes");
					for (int i = 0; i < writes.length(); i++) {
						allocation.addWrite(new FileFrag(writes.getString(i), false));
					}
				}
				if (kinds.has("designs")) {
					JSONArray designs = kinds.getJSONArray("designs");
					for (int i = 0; i < designs.length(); i++) {
						allocation.addDesign(new FileFrag(designs.getString(i), false));
					}
				}
				if (kinds.has("connections")) {
					JSONArray connections = kinds.getJSONArray("connections");
					// The set drops repeated names, so connections [db, db] are stored as one
					// entry.
					HashSet set = new HashSet();
					for(int i = 0; i < connections.length(); i ++) {
						set.add(connections.getString(i));
					}
					allocation.setDSPrivilege(set);
				}
				AuthorityRoleDAOManager.addAuthorityRole(pf, new Authority(roleName), allocation, true, false);
			}
            // doEnd runs once, after all roles are added, on the filter fetched at the start.
            AuthorityRoleDAOManager.doEnd(pf);
			writer.println("{'status':'success'}");
		} else {
			writer.print("{'status':'failure'}");
		}
		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "roles_detail_save";
	}

}
