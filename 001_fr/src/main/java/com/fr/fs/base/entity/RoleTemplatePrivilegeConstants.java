/*
 * String constants for RoleTemplatePrivilege's bean property names and table column names for
 * role, path, view, write and design; here the property and column names are identical, including
 * the mixed-case "roleId".
 */
package com.fr.fs.base.entity;

public class RoleTemplatePrivilegeConstants {

	public static class FIELD_NAME {
		public static final String ROLE = "roleId";
		
		public static final String PATH = "path";
		
		public static final String VIEW = "view";
		
		public static final String WRITE = "write";

		public static final String DESIGN = "design";
	}

	public static class COLUMN_NAME {
		public static final String ROLE = "roleId";
		
		public static final String PATH = "path";
		
		public static final String VIEW = "view";
		
		public static final String WRITE = "write";
		
		public static final String DESIGN = "design";
	}
}
