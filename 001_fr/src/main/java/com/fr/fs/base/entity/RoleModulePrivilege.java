/*
 * Persistent bean granting one role a view and an authorized value on one module, with DAOBean
 * equality and hash hooks and a JSON export. The module id defaults to -1 and both values default
 * to 0. The three-argument constructor leaves roleid at 0, so callers using it assign the role
 * later through setRoleId.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

public class RoleModulePrivilege extends DAOBean {

	protected long roleid;
	protected long moduleid = -1;
	protected long view = 0;
	protected long authorized = 0;

	public RoleModulePrivilege() {

	}
	
	public RoleModulePrivilege(long moduleid, long view, long authorized){
		this.moduleid = moduleid;
		this.view = view;
		this.authorized = authorized;
	}
	
	public RoleModulePrivilege(long roleid, long moduleid, long view, long authorized){
		this.roleid = roleid;
		this.moduleid = moduleid;
		this.view = view;
		this.authorized = authorized;
	}

	public long getRoleId() {
		return roleid;
	}

	public void setRoleId(long roleId) {
		this.roleid = roleId;
	}

	public long getModuleid() {
		return moduleid;
	}

	public void setModuleid(long moduleid) {
		this.moduleid = moduleid;
	}

	public long getView() {
		return view;
	}

	public void setView(long view) {
		this.view = view;
	}

	public long getAuthorized() {
		return authorized;
	}

	public void setAuthorized(long authorized) {
		this.authorized = authorized;
	}

	@Override
	public boolean equals4Properties(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		RoleModulePrivilege ano = (RoleModulePrivilege) obj;
		// Equality covers the inherited id, module, role and view; authorized is not compared, and
		// hashCode4Properties hashes exactly these same four fields, so equal objects hash alike.
		return id == ano.id &&
				moduleid == ano.moduleid &&
				roleid == ano.roleid &&
				view == ano.view;
	}
    
    /**
     * Exports under keys that differ from the field names: moduleid goes out as "id" and
     * authorized as "design". If a put throws, the error is logged and the partly filled object is
     * still returned.
     */
    public JSONObject toJSONObject(){
        JSONObject jo = new JSONObject();
        try {
			jo.put("roleid", roleid);
			jo.put("id", moduleid);
			jo.put("view", view);
			jo.put("design", authorized);
		} catch (JSONException e) {
			FRLogger.getLogger().error(e.getMessage());
		}
        
        return jo;
    }
    
	@Override
	protected int hashCode4Properties() {
		final int prime = 31;
        int result = 1;
		result = prime * result + (int) (moduleid ^ (moduleid >>> 32));
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + (int) (roleid ^ (roleid >>> 32));
		result = prime * result + (int) (view ^ (view >>> 32));
		return result;
	}

	@Override
	protected boolean equals4NoPersistence(Object obj) {
		// Like equals4Properties but without id, so an unsaved instance matches a stored one with
		// the same module, role and view; obj must be a RoleModulePrivilege or the cast throws.
		RoleModulePrivilege ano = (RoleModulePrivilege) obj;
		return moduleid == ano.moduleid &&
				roleid == ano.roleid &&
				view == ano.view;
	}
	
}
