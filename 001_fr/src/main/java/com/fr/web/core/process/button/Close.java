/*
 * Toolbar button with the localized "Close" label and no icon; clicking runs the close script
 * built for its task id.
 */
package com.fr.web.core.process.button;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * close按钮
 */
public class Close extends AbstractProcessButton {

	public Close() {
		// Defaults the task id to -1.
		this(-1);
	}

	public Close(long taskId) {
		super(TemplateUtils.i18nTpl("Close"), null, taskId);
	}

	protected JavaScriptImpl clickAction(Repository repo) {
		return new JavaScriptImpl(WebContentUtils.getCloseAction(repo, processTaskId));
	}
}
