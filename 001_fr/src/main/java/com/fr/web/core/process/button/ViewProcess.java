/*
 * Toolbar button with the localized process-view label and the view-process icon; clicking runs
 * the view-process script for its task id.
 */
package com.fr.web.core.process.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * browse process按钮
 */
public class ViewProcess extends AbstractProcessButton {

	public ViewProcess() {
		this(-1);
	}

	public ViewProcess(long taskId) {
		super(TemplateUtils.i18nTpl("RP_Process_View"), IconManager.VIEWPROCESS.getName(), taskId);
	}

	/**
	 * Returns only a script that sets the element id to rp-tool-viewprocess, so the parent's
	 * import script is not part of what is returned.
	 */
	protected JavaScriptImpl initAction(Repository repo) {
		super.initAction(repo);
		return new JavaScriptImpl("this.element.attr('id','rp-tool-viewprocess')");
	}

	protected JavaScriptImpl clickAction(Repository repo) {
		return new JavaScriptImpl(WebContentUtils.getViewProcessAction(repo, processTaskId));
	}
}
