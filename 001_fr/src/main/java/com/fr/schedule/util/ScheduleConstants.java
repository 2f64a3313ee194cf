/*
 * Collects the string keys, separators, file suffixes and int codes that the scheduling code
 * shares, so JSON keys, map keys and stored codes are spelled in one place. Several keys equal the
 * field names that ScheduleTask writes in createJSONConfig and maps in OBJECT_MAPPER, such as
 * reportletPath, showType and scheduledOupputId. Changing one of those here without the other
 * breaks the match.
 */
package com.fr.schedule.util;

import java.util.Random;

/**
 * 用于存放调度所需的常量,包括显示策略,执行策略,封装状态等
 */
public class ScheduleConstants {

    /**
     * One shared generator; java.util.Random can be called from several threads, though they
     * contend on its seed.
     */
    public final static Random RANDOM = new Random();

    public static final String __TASK__ = "__task__";
    public static final String __REPORTLET__ = "__reportlet__";
    public static final String __REPORTLETPATH__ = "__reportletpath__";
    public static final String __RESTARTTASK__ = "__restarttask__";
    public static final String __ATTACHLIST__ = "__attachlist__";

    /**
     * JSON and map keys; most equal ScheduleTask field names, so keep them in step with its mapper
     * and createJSONConfig.
     */
    public static final String TASK_PARAMETERS = "taskParameters";
    public static final String NAME = "name";
    public static final String REPEAT_TIME = "repeatTime";
    public static final String REPEAT_TIMES = "repeatTimes";
    public static final String EXECUTE_FORMULA = "executeFormula";
    public static final String EXECUTE_CLASS = "executeClass";
    public static final String EXECUTE_TYPE = "executeType";
    public static final String ITRIGGER = "iTrigger";
    public static final String ITRIGGER_ID = "itriggerId";
    public static final String REPORTLET_PATH = "reportletPath";
    public static final String SHOW_TYPE = "showType";
    public static final String TRANSMIT_PARAMETERS = "transmitParameters";
    public static final String SCHEDULED_OUTPUT = "scheduledOutput";
    public static final String RECURRENCE_TYPE = "recurrenceType";
    public static final String ID = "id";
    public static final String DESCRIPTION = "description";
    public static final String BASE_FILE_NAME = "baseFileName";
    public static final String FOLDER_ENTRY_ID = "folderEntryId";
    public static final String IS_CREATE_CPR_BY_USERNAME = "isCreateCPRByUsername";
    public static final String IS_SEND_EMAIL_BY_USERNAME = "isSendEmailByUsername";
    public static final String USERNAMES = "usernames";
    public static final String COUNTS = "counts";
    public static final String OUTPUT_FILE_FORMAT = "outputFileFormat";
    /**
     * Spelled exactly as the column name in ScheduleTask.OBJECT_MAPPER; changing it on one side
     * only breaks the lookup.
     */
    public static final String SCHEDULED_OUTPUT_ID = "scheduledOupputId";
    public static final String CUSTOM_CLASS_NAME = "customClassName";
    public static final String OUTPUT_FILE_ACTION_LIST = "outputFileActionList";

    public static final String FR_USERNAME = "fr_username";

    /**
     * Separators for joined user names, addresses, ids, output report names and task names. All
     * are a comma, but each has its own name, so changing one leaves the other lists' format
     * unchanged.
     */
    public static final String USERNAME_SPACER = ",";

    public static final String ADDRESS_SPACER = ",";
    public static final String ID_SPACER = ",";

    // 拼接输出文件名的分隔符
    public static final String OUTPUT_REPORT_NAME_SPACER = ",";
    
    public static final String TASK_NAME_SPACER = ",";

    // 定时器状态
    public static class State {
        /**
         * These codes line up with Quartz's trigger states normal, paused, complete and none,
         * which ScheduleTask.setTriggerState stores under the state key.
         */
        public static final int STATE_NORMAL = 0; // 正常
        public static final int STATE_PAUSED = 1; // 暂停
        public static final int STATE_NONE = -1; // 无
        public static final int STATE_COMPLETED = 2; //完成
    }

    // 显示类型
    public static class ShowType {
        /**
         * Values for ScheduleTask.showType, which OBJECT_MAPPER stores in an INTEGER column of
         * size 5.
         */
        public static final int WRITE = 0;
        public static final int VIEW = 1;
        public static final int ANALYSIS = 2;
    }

    // 执行类型
    public static class ExecuteType {
        /**
         * Values for ScheduleTask.executeType.
         */
        public static final int NOLIMIT = 0;
        public static final int FORMULA = 1;
        public static final int EXECUTECLASS = 2;
    }
    
    //拼接字符
    public static class Spacer {
    	/**
    	 * ScheduleUtils.createOutputReportName joins with UNDERLINE and wraps in the two bracket
    	 * strings; ScheduleLogUtils.combineByBrackets uses the brackets too.
    	 */
    	public static final String COMMA = ",";  //逗号
    	public static final String UNDERLINE = "_"; //下划线
    	public static final String LEFT_PARENTHESIS = "["; // 左括号
    	public static final String RIGHT_PARENTHESIS = "]"; // 右括号
    }
    
    //拼接后缀
    public static class Suffix {
    	/**
    	 * Endings include the dot, so they can be appended straight to a base file name.
    	 */
    	public static final String XLS = ".xls";
    	public static final String XLSX = ".xlsx";
    	public static final String PDF = ".pdf";
    	public static final String DOC = ".doc";
    	public static final String DOCX = ".docx";
    	public static final String CPR = ".cpr";
    	public static final String PNG = ".png";
    }
    
    //outputList时的type
    public static class OutputJsonType {
    	public static final String EMAIL_NOTIFICATION = "emailNotification";
        public static final String FTP_TRANSMISSION = "ftpTransmission";
        public static final String PRINT_RWORKBOOK_ACTION = "printRWorkbookAction";
        public static final String CLASS_OUTPUT_FILE_ACTION = "classOutputFileAction";
    }
}
