/*
 * Toolbar button with the localized deliver label and no icon; clicking runs the distribute script
 * that WebContentUtils builds for its task id.
 */
package com.fr.web.core.process.button;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 分发按钮
 */
public class Distribute extends AbstractProcessButton {

	public Distribute() {
		// Defaults the task id to -1.
		this(-1);
	}

	public Distribute(long taskId) {
		super(TemplateUtils.i18nTpl("RP_Deliver"), null, taskId);
	}

	protected JavaScriptImpl clickAction(Repository repo) {
		return new JavaScriptImpl(WebContentUtils.getDistributeAction(repo, processTaskId));
	}
}
