/*
 * Toolbar button with the localized pass label and no icon; clicking runs the pass script, which
 * is built from the task id alone.
 */
package com.fr.web.core.process.button;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * pass按钮
 */
public class Pass extends AbstractProcessButton {

	public Pass() {
		// Both the task id and the node index default to -1.
		this(-1, -1);
	}

	public Pass(long taskId) {
		this(taskId, -1);
	}

	public Pass(long taskId, int nodeIdx) {
		super(TemplateUtils.i18nTpl("RP_Pass"), null, taskId, nodeIdx);
	}

	protected JavaScriptImpl clickAction(Repository repo) {
		return new JavaScriptImpl(WebContentUtils.getPassAction(repo, processTaskId));
	}
}
