/*
 * Toolbar button with the localized rollback label and no icon; clicking runs the back script that
 * WebContentUtils builds for its task id.
 */
package com.fr.web.core.process.button;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * rollback按钮
 */
public class Back extends AbstractProcessButton {

	public Back() {
		// Defaults the task id to -1.
		this(-1);
	}

	public Back(long taskId) {
		super(TemplateUtils.i18nTpl("RP_Rollback"), null, taskId);
	}

	protected JavaScriptImpl clickAction(Repository repo) {
		return new JavaScriptImpl(WebContentUtils.getBackAction(repo, processTaskId));
	}
}
