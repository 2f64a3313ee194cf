/*
 * A SystemToast stored in FR_PROCESS_REMIND_TOAST, keyed by id and using the inherited column
 * mappers; its type string is what ProcessToastChecker compares against to send requests to the
 * reminder DAO.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.web.platform.SystemToast;

public class RemindToast extends SystemToast {
	
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
			RemindToast.class,
			new Table("FR_PROCESS_REMIND_TOAST"),
			RemindToast.columnMappers,
			new String[][]{{"id"}}, null);
	
	public RemindToast() {
		super();
	}
	
	public RemindToast(long taskImplId, long userId) {
		super(taskImplId, userId);
	}
	
	public RemindToast(long taskImplId, long userId, String message, String url) {
		super(taskImplId, userId, message, url);
	}
	
	@Override
	public String getType() {
		return "process_remind";
	}
	

}
