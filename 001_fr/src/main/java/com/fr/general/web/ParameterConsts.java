/*
 * Holds the names of request parameters and related keywords. It also holds ALL, a list of
 * reserved parameter names, and a map from each of those names to a localized description. The map
 * is filled in a static block that runs after every field initializer above it, so the constants
 * and the map exist by the time it runs. The class cannot be instantiated, and its members are
 * used statically.
 */
package com.fr.general.web;

import com.fr.general.Inter;

import java.util.HashMap;
import java.util.Map;

public abstract class ParameterConsts {
	/**
	 * A private constructor on an abstract class means no instance can be created, and no class
	 * outside this one can extend it.
	 */
	private ParameterConsts() {
	}

	public static final String FILE = "text";

	public static final String IMAGE = "image";

	public static final String OTHER = "other";
	/**
	 * The map is raw-typed and publicly mutable. Its keys are the parameter names, and its values
	 * are the strings Inter.getLocText returns for them.
	 */
	public static final Map KEY_WORD_DESCRIPTION_MAP = new HashMap();

	public static final String OP = "op";

	public static final String FORMLET = "formlet";
    
	public static final String CHARTLET = "chartlet";
	
	public static final String SESSION_ID = "sessionID";

	public static final String REPORTLET = "reportlet";

	public static final String RESULTLET = "resultlet";

	public static final String REPORTLETS = "reportlets";

	public static final String __PARAMETERS__ = "__parameters__";
	
	/**
	 * This value does not follow the lower-case "__name__" pattern of its neighbours, and it is
	 * not in ALL or in the description map.
	 */
	public static final String __MPCACHEID__ = "__FR_MOBILE_PARAM_CACHE__";
	
	public static final String __REDIRECT__ = "__redirect__";

	public static final String REPORT_XML = "reportXML";

	public static final String EDIT_REPORT_XML = "editReportXML";
	
	public static final String EXPORT_PDF_EMBED = "__embed__";

	public static final String CLUSTER_REDIRECT = "cluster_redirect";
	
	public static final String CLUSTER_REDIRECT_SHEAR = "__cluster_rd_share";
	
	public static final String REDIRECT_FROM = "__redirect_from";

	public static final String __PI__ = "__pi__";
	
	public static final String __ISDEBUG__ = "__isdebug__";
	
	public static final String __ISJMETER__ = "__isjmeter__";
	
	public static final String __FILENAME__ = "__filename__";
	
	public static final String __SHOWTOOLBAR__ = "__showtoolbar__";
	
	public static final String __BYPAGESIZE__ = "__bypagesize__";
	
	public static final String __SINGLESHEET__ = "__singlesheet__";
	
	public static final String __FLASH_FIRSTPAGEMARK__ = "__flashfirstpm__";
	
	public static final String __CUMULATE_PAGE_NUMBER__ = "__cumulatepagenumber__";
	
	public static final String _FRSCHEDULE = "_frschedule";
	
	public static final String __CUTPAGE__ = "__cutpage__";
	
	public static final String __MOBOILEAPP__ = "__mobileapp__";
	
	public static final String __PROCESSTASKID__ = "__processtaskid__";
	
	public static final String FR_TASK_ID = "fr_task_id";
	
	public static final String FR_TASK_STATE = "fr_task_state";
	
	public static final String FR_TASK_NAME = "fr_task_name";
	
	public static final String FR_TASK_SENDER = "fr_task_sender";
	
	/**
	 * From CHARTLET down to here, several constants are left out of ALL and the map, among them
	 * the task, stash, cut-page and mobile-app names.
	 */
	public static final String STASH_DATA = "stash_data";

	/**
	 * The list has 24 entries. It includes the literal "__locale__", which has no constant of its
	 * own. Each entry has a matching key in KEY_WORD_DESCRIPTION_MAP, so a name found here can be
	 * looked up there.
	 */
	public static final String[] ALL = new String[]{
		    OP,
			FORMLET,
			SESSION_ID,
			REPORTLET,
			REPORTLETS,
			RESULTLET,
			__PARAMETERS__,
			"__locale__",
			REPORT_XML,
			EDIT_REPORT_XML,
			EXPORT_PDF_EMBED,
			CLUSTER_REDIRECT,
			CLUSTER_REDIRECT_SHEAR,
			REDIRECT_FROM,
			__PI__,
			__ISDEBUG__,
			__ISJMETER__,
			__FILENAME__,
			__SHOWTOOLBAR__,
			__BYPAGESIZE__,
			__SINGLESHEET__,
			__FLASH_FIRSTPAGEMARK__,
			__CUMULATE_PAGE_NUMBER__,
			_FRSCHEDULE
			};

	static {
		// Each description is fetched once, when the class initializes, and the shown code never
		// refreshes it. A later change of language therefore does not change the stored text.
		KEY_WORD_DESCRIPTION_MAP.put(OP, Inter.getLocText("Operating-Parameters"));
		KEY_WORD_DESCRIPTION_MAP.put(SESSION_ID, Inter.getLocText("SessionID"));
		KEY_WORD_DESCRIPTION_MAP.put(FORMLET, Inter.getLocText("FORMLET"));
		KEY_WORD_DESCRIPTION_MAP.put(REPORTLET, Inter.getLocText("REPORTLET"));
		KEY_WORD_DESCRIPTION_MAP.put(REPORTLETS, Inter.getLocText("REPORTLETS"));
		KEY_WORD_DESCRIPTION_MAP.put(RESULTLET, Inter.getLocText("RESULTLET"));
		KEY_WORD_DESCRIPTION_MAP.put(__PARAMETERS__, Inter.getLocText("__PARAMETERS__"));
		// This key is spelled out here to match the literal in ALL. Changing one spelling without
		// the other breaks the lookup.
		KEY_WORD_DESCRIPTION_MAP.put("__locale__", Inter.getLocText("__locale__"));
		KEY_WORD_DESCRIPTION_MAP.put(REPORT_XML, Inter.getLocText("REPORT_XML"));
		KEY_WORD_DESCRIPTION_MAP.put(EDIT_REPORT_XML, Inter.getLocText("EDIT_REPORT_XML"));
		KEY_WORD_DESCRIPTION_MAP.put(EXPORT_PDF_EMBED, Inter.getLocText("EXPORT_PDF_EMBED"));
		KEY_WORD_DESCRIPTION_MAP.put(CLUSTER_REDIRECT, Inter.getLocText("CLUSTER_REDIRECT"));
		KEY_WORD_DESCRIPTION_MAP.put(CLUSTER_REDIRECT_SHEAR, Inter.getLocText("CLUSTER_REDIRECT_SHEAR"));
		KEY_WORD_DESCRIPTION_MAP.put(REDIRECT_FROM, Inter.getLocText("REDIRECT_FROM"));
		KEY_WORD_DESCRIPTION_MAP.put(__PI__, Inter.getLocText("__PI__"));
		KEY_WORD_DESCRIPTION_MAP.put(__ISDEBUG__, Inter.getLocText("__ISDEBUG__"));
		KEY_WORD_DESCRIPTION_MAP.put(__ISJMETER__, Inter.getLocText("__ISJMETER__"));
	    KEY_WORD_DESCRIPTION_MAP.put(__FILENAME__, Inter.getLocText("__FILENAME__"));
	    KEY_WORD_DESCRIPTION_MAP.put(__SHOWTOOLBAR__, Inter.getLocText("__SHOWTOOLBAR__"));
	    KEY_WORD_DESCRIPTION_MAP.put(__BYPAGESIZE__, Inter.getLocText("__BYPAGESIZE__"));
	    KEY_WORD_DESCRIPTION_MAP.put(__SINGLESHEET__, Inter.getLocText("__SINGLESHEET__"));
	    KEY_WORD_DESCRIPTION_MAP.put(__FLASH_FIRSTPAGEMARK__, Inter.getLocText("__FLASH_FIRSTPAGEMARK__"));
	    KEY_WORD_DESCRIPTION_MAP.put(__CUMULATE_PAGE_NUMBER__, Inter.getLocText("__CUMULATE_PAGE_NUMBER__"));
	    // This is the only entry whose lookup key differs from the parameter's own name. The
	    // description comes from the "Whether_Query_Result_When_Paging_Preview_Timer" text rather
	    // than from "_FRSCHEDULE".
	    KEY_WORD_DESCRIPTION_MAP.put(_FRSCHEDULE, Inter.getLocText("Whether_Query_Result_When_Paging_Preview_Timer"));
        
	}

}
