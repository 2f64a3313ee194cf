/*
 * Holds one role's privilege on a tree node, identified by node type and node id, together with
 * its view, authorized and edit values. It is a persistent bean that supplies DAOBean's equality
 * and hash hooks. Subclasses inherit every field, and other code reads and writes them through the
 * getters and setters.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

public abstract class RoleEntryPrivilege extends DAOBean{
	
	protected long 		roleId;
	protected int 		type;
	/**
	 * -1 is the default when no node is set; under the fold used in hashCode4Properties, -1
	 * contributes 0, because -1 ^ (-1 >>> 32) leaves only the high 32 bits set and the int cast
	 * drops them.
	 */
	protected long 		entryid = -1;//节点id在java中为long
	
	protected long		view			=		0;
	protected long 		authorized		=		0;
	protected long 		edit			=		0;
	
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getEntryid() {
		return entryid;
	}

	public void setEntryid(long entryid) {
		this.entryid = entryid;
	}

	public long getRoleId() {
		return roleId;
	}

	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}
	

	@Override
	protected int hashCode4Properties() {
		final int prime = 31;
        int result = 1;
		// Each long is folded to an int by xoring its high and low halves, then mixed in with the
		// multiplier 31; authorized is not hashed, and equal objects still get equal hashes
		// because every hashed field is also compared in equals4Properties.
		result = prime * result + (int) (entryid ^ (entryid >>> 32));
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + (int) (roleId ^ (roleId >>> 32));
		result = prime * result + type;
		result = prime * result + (int) (view ^ (view >>> 32));
		result = prime * result + (int) (edit ^ (edit >>> 32));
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
		// Compares the id inherited from DAOBean plus every privilege field; the getClass check
		// above means instances of two different subclasses never compare equal.
		RoleEntryPrivilege ano = (RoleEntryPrivilege) obj;
		return  id == ano.id &&
				type == ano.type && 
				entryid == ano.entryid &&
				roleId == ano.roleId &&
				view == ano.view &&
				authorized == ano.authorized &&
				edit == ano.edit;
	}
	
	@Override
	protected boolean equals4NoPersistence(Object obj) {
		 // Same comparison as equals4Properties but without id, so rows differing only in their
		 // persisted id match; obj must be a RoleEntryPrivilege or the unchecked cast throws
		 // ClassCastException.
		 RoleEntryPrivilege ano = (RoleEntryPrivilege) obj;
		 return  type == ano.type && 
			entryid == ano.entryid &&
			roleId == ano.roleId &&
			view == ano.view &&
			authorized == ano.authorized &&
			edit == ano.edit;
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

	public long getEdit() {
		return edit;
	}

	public void setEdit(long edit) {
		this.edit = edit;
	}
}
