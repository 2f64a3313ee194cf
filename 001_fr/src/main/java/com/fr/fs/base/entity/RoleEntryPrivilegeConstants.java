/*
 * String constants naming RoleEntryPrivilege's bean properties, plus table columns for role, node
 * id and type only; the role property is "roleId" while its column is lower-case "roleid".
 */
package com.fr.fs.base.entity;

public class RoleEntryPrivilegeConstants {
	public static class FIELD_NAME{
		public static final String ROLE = "roleId";
		public static final String ENTRYID = "entryid";
		public static final String TYPE = "type";
		public static final String VIEW = "view";
		public static final String AUTHORIZED = "authorized";
		public static final String EDIT = "edit";
	}
	
	public static class COLUMN_NAME{
		public static final String ROLE = "roleid";
		public static final String ENTRYID = "entryid";
		public static final String TYPE = "type";
	}
}
