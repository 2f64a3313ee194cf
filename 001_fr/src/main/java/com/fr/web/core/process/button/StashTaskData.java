/*
 * Toolbar button with the localized "Save" label and no icon; clicking runs the stash-data script
 * that WebContentUtils builds for its task id.
 */
package com.fr.web.core.process.button;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 临时保存按钮
 */
public class StashTaskData extends AbstractProcessButton {
	public StashTaskData() {
		// Defaults the task id to -1.
		this(-1);
	}

	public StashTaskData(long taskId) {
		super(TemplateUtils.i18nTpl("Save"), null, taskId);
	}

	protected JavaScriptImpl clickAction(Repository repo) {
		return new JavaScriptImpl(WebContentUtils.getStashDataAction(repo, processTaskId));
	}
}
