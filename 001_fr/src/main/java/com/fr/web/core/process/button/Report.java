/*
 * Toolbar button with the localized report label; its click script is built from the task id,
 * while the node index is only stored.
 */
package com.fr.web.core.process.button;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * report按钮
 */
public class Report extends AbstractProcessButton {
	public Report() {
		// Both the task id and the node index default to -1.
		this(-1, -1);
	}

	public Report(long taskId) {
		this(taskId, -1);
	}

	public Report(long taskId, int currentNode) {
		super(TemplateUtils.i18nTpl("RP_Report"), null, taskId, currentNode);
	}

	protected JavaScriptImpl clickAction(Repository repo) {
		return new JavaScriptImpl(WebContentUtils.getReportAction(repo, processTaskId));
	}
}
