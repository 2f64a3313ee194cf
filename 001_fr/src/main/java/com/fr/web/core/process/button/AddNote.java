/*
 * Toolbar button showing the localized "Note" label with no icon; clicking runs the add-note
 * script built from its task id.
 */
package com.fr.web.core.process.button;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 批注按钮
 */
public class AddNote extends AbstractProcessButton {

	public AddNote() {
		// Uses task id -1 when none is given.
		this(-1);
	}

	public AddNote(long taskId) {
		super(TemplateUtils.i18nTpl("Note"), null, taskId);
	}

	protected JavaScriptImpl clickAction(Repository repo) {
		return new JavaScriptImpl(WebContentUtils.getAddNoteAction(repo, processTaskId));
	}
}
