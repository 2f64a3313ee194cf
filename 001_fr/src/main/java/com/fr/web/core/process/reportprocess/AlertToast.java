/*
 * A system toast used for process alerts. It is stored in table FR_PROCESS_ALERT_TOAST with the
 * inherited columnMappers and id as key, and getType tags each such toast as "process_alert".
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.web.platform.SystemToast;

public class AlertToast extends SystemToast {
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
			AlertToast.class, new Table("FR_PROCESS_ALERT_TOAST"), columnMappers,
			new String[][] { { "id" } }, null);

	public AlertToast() {
		super();
	}

	public AlertToast(long taskImplId, long userId) {
		super(taskImplId, userId);
	}

	public AlertToast(long taskImplId, long userId, String message, String url) {
		super(taskImplId, userId, message, url);
	}

	@Override
	public String getType() {
		return "process_alert";
	}
}
