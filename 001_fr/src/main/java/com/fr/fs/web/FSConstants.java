/*
 * Groups shared platform constants in nested holder classes: an authentication key name, control
 * codes, localized role names, module ids with their localization keys and sort order, and
 * localized plate labels. Values taken from Inter.getLocText are resolved once, when their nested
 * class is initialized, so they keep the locale in effect at that moment.
 */
package com.fr.fs.web;

import com.fr.general.Inter;

import java.util.HashMap;

/**
 * 常量设计
 */
public class FSConstants {
    /*
     * P_KEYS
     */

	public static final class P_KEYS {
		public static final String PRIVILEGE_AUTHENCATION_KEY = "fr_fs_auth_key";
	}
    /*
     * CONTROL
     */

    public static final class CONTROL {
		public static final int HSQLDAO = 0;
		public static final int TABLEDATA = 1;
    }

	/*
	  *  企业预定义部门岗位角色名称
	 */
	public static final class COMPANYROLE {
		/**
		 * Both names are localized when COMPANYROLE is first initialized, not on each use.
		 */
		public static final String DEPARTMENT_ALL_NAME = Inter.getLocText("Platform_Department_All");
		public static final String POST_ALL_NAME = Inter.getLocText("Platform_Post_All");
	}

	public static final class CUSTOMROLE {
		public static final String SUPER_ROLE_NAME = "SUPERROLE";
		public static final long SUPER_ROLE_ID = -999L;
		/**
		 * 兼容旧版本中，以"Super-Admin"作为超级角色名称。
		 */
		public static final String COMPATIABLE_SUPER_SROLE_NAME = Inter.getLocText("Super-Admin");
	}
    
    /**
     * The ids are not contiguous; 4 and 6 have no constant here.
     */
    public static final class MODULEID {
        // module id
        public static final int FSMANAGER = 1;    //首页
        public static final int REPORTMANAGER = 2;
        public static final int USER = 3;         //用户管理
        public static final int SERVERCONFIG = 5;
        public static final int BSDESIGNER = 7;   //BS设计器
        public static final int REGISTER = 8;
        public static final int MONITOR = 9;
        public static final int VISITOR = 10;
        public static final int LOG = 11;
        public static final int SYSEXAM = 12;
		public static final int PROCESS = 13;     //流程的可配置项
		public static final int TITLE = 14;
		public static final int BI = 15;        // bi。主要控制索引菜单设置中的bi中设置
		public static final int SCHEDULE = 16;   //定时调度
		public static final int MOBILE = 17;   //移动端
		public static final int PRIVILEGE = 18;   //权限。主要指权限里的权限设置
        /**
         * Built by double-brace initialization, this is an anonymous HashMap subclass keyed by
         * boxed Integer module id, with localization keys as values. It has 16 entries, one for
         * every id declared above.
         */
        public static HashMap I18NMAP = new HashMap(){
            {
                put(REPORTMANAGER, "Platform_Module_ReportManager");
                put(USER, "Platform_Module_Customer");
                put(PRIVILEGE, "PM-Privilege_Manager");
				put(SCHEDULE, "Scheduler");
                put(SERVERCONFIG, "platform_Module_ServerSettings");
				put(TITLE, "FS-Look_And_Feel");
                put(REGISTER, "Platform_Module_RegisterInfo");
                put(MONITOR, "Platform_Module_Monitor");
                put(BSDESIGNER, "BS-Design");
                put(PROCESS, "ProcessManager");
				put(MOBILE, "Mobile_Dev_Binding");
				put(BI, "BI_Data_Settings");
                put(FSMANAGER, "Platform_Module_FSManager");
                put(VISITOR, "Platform_Module_AccessInfo");
                put(LOG, "Platform_Module_Log");
                put(SYSEXAM, "Platform_Module_SysExam");
            }
        };

        /**
         * This gives display positions 1 to 11 for eleven modules. FSMANAGER, VISITOR, LOG,
         * SYSEXAM and BI have no entry, so looking them up returns null.
         */
        public static HashMap ModuleSort = new HashMap(){
            {
                put(REPORTMANAGER, 1);
                put(USER, 2);
                put(PRIVILEGE, 3);
                put(SCHEDULE, 4);
                put(SERVERCONFIG, 5);
                put(TITLE, 6);
                put(REGISTER, 7);
                put(MONITOR, 8);
                put(BSDESIGNER, 9);
                put(PROCESS, 10);
                put(MOBILE, 11);
            }
        };
    }

    /**
     * Unlike the constants above, these are non-final static strings, localized once at class
     * init. Their keys repeat the I18NMAP keys for PROCESS, BI, SCHEDULE, MOBILE and BSDESIGNER.
     */
    public static final class PLATE {
        public static String PROCESS = Inter.getLocText("ProcessManager");
		public static String BIS = Inter.getLocText("BI_Data_Settings");
        public static String SCHEDULE = Inter.getLocText("Scheduler");
		public static String MOBILE = Inter.getLocText("Mobile_Dev_Binding");
        public static String BSDESIGNER = Inter.getLocText("BS-Design");

    }

}
