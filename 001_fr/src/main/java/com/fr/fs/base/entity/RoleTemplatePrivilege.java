/*
 * Persistent bean holding one role's page, write and design values for a template identified by
 * its path string. It supplies DAOBean's equality and hash hooks and a JSON form whose keys match
 * the field names. The numeric values default to 0, and path has no default. The constructors
 * cover an id-only reference, a grant without a role, and a full grant.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

public class RoleTemplatePrivilege extends DAOBean{

	protected long  roleId;
	
	protected String path;
	
	protected long		page	=		0;
	
	protected long		write			=		0;
	
	protected long		design			=		0;
	
	public RoleTemplatePrivilege() {
		
	}
	
	/**
	 * Sets only the id inherited from DAOBean, leaving roleId at 0 and path unset.
	 */
	public RoleTemplatePrivilege(long id) {
		this.id = id;
	}

	public RoleTemplatePrivilege(String path, long page, long write, long design) {
		this.path = path;
		this.page = page;
		this.write = write;
		this.design = design;
	}

	public RoleTemplatePrivilege(long roleId, String path, long page, long write, long design) {
		this.roleId 	= 	roleId;
		this.path 		= 	path;
		this.page 		= 	page;
		this.write 		= 	write;
		this.design 	= 	design;
	}

	@Override
	protected int hashCode4Properties() {
		final int prime = 31;
        int result = 1;
		// The path's String hash is mixed in first; then each long is folded by xoring its high
		// and low 32 bits and combined with the multiplier 31. Every field hashed here is also
		// compared in equals4Properties.
		result = prime * result + path.hashCode();
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + (int) (roleId ^ (roleId >>> 32));
		result = prime * result + (int) (page ^ (page >>> 32));
		result = prime * result + (int) (write ^ (write >>> 32));
		result = prime * result + (int) (design ^ (design >>> 32));
		return result;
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
		RoleTemplatePrivilege ano = (RoleTemplatePrivilege) obj;
		// Compares id, role, path and all three values; the getClass check above means an instance
		// of a subclass never equals an instance of this class.
		return id == ano.id &&
				roleId == ano.roleId &&
				ComparatorUtils.equals(path, ano.path) &&
				page == ano.page &&
				write == ano.write &&
				design == ano.design;
	}

	public JSONObject toJSONObject(){
        JSONObject jo = new JSONObject();
        try {
			jo.put("roleId", roleId);
			jo.put("path", path);
			jo.put("page", page);
			jo.put("write", write);
			jo.put("design", design);
		} catch (JSONException e) {
			FRLogger.getLogger().error(e.getMessage());
		}
        
        return jo;
    }

	public long getPage() {
		return page;
	}

	public void setPage(long page) {
		this.page = page;
	}

	public long getRoleId() {
		return roleId;
	}

	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getWrite() {
		return write;
	}

	public void setWrite(long write) {
		this.write = write;
	}

	public long getDesign() {
		return design;
	}

	public void setDesign(long design) {
		this.design = design;
	}
}
