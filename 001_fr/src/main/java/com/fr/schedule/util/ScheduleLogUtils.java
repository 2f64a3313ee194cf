/*
 * Writes scheduling errors with their stack traces to the shared FRLogger and builds localized log
 * text. combineByBrackets gives " Label[info]" with a leading space, and combineByColon gives
 * "Label: info", where the label is Inter.getLocText of the key.
 */
package com.fr.schedule.util;

import com.fr.general.FRLogger;
import com.fr.general.Inter;

/**
 * <p>
 * 定时调度的日志工具类
 */
public class ScheduleLogUtils {
	static public void error(Throwable e){
		FRLogger.getLogger().error(e.getMessage(), e);
	}
	
	static public String combineByBrackets(String interName, Object info) {
		StringBuilder sb = new StringBuilder(" ");
		sb.append(Inter.getLocText(interName))
		  .append(ScheduleConstants.Spacer.LEFT_PARENTHESIS)
		  .append(info)
		  .append(ScheduleConstants.Spacer.RIGHT_PARENTHESIS);
		return sb.toString();
	}
	
	static public String combineByColon(String interName, Object info) {
		StringBuilder sb = new StringBuilder(Inter.getLocText(interName));
		sb.append(": ")
		  .append(info);
		return sb.toString();
	}
}
