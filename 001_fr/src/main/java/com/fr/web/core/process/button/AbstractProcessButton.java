/*
 * Base for the workflow toolbar buttons: it stores the task id that each click script is built
 * from, and on init it returns a script that loads the process tools script and stylesheet.
 */
package com.fr.web.core.process.button;

import com.fr.form.ui.ToolBarButton;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * AbstractProcessButton为流程toolbar上按钮的基类
 */
public abstract class AbstractProcessButton extends ToolBarButton {
	protected long processTaskId;	//当前流程任务的ID
	protected int nodeIdx;	//要进入的流程节点的Index

	/**
	 * AbstractProcessButton
	 * @param text	按钮上的文字
	 * @param iconName	按钮上的图标名称
	 * @param taskId	当前按钮关联的流程任务ID
	 */
	public AbstractProcessButton(String text, String iconName, long taskId) {
		super(text, iconName);
		this.processTaskId = taskId;
	}

	/**
	 * nodeIdx stays 0 when the three-argument constructor is used.
	 */
	public AbstractProcessButton(String text, String iconName, long taskId, int nodeIdx) {
		super(text, iconName);
		this.processTaskId = taskId;
		this.nodeIdx = nodeIdx;
	}

	/**
	 * The parent's init script is built but dropped; only the import script is returned.
	 */
	protected JavaScriptImpl initAction(Repository repo) {
		super.initAction(repo);
		return new JavaScriptImpl("FR.$defaultImport('/com/fr/web/core/process/reportprocess/web/rp_tools.js','js');"
			+"FR.$defaultImport('/com/fr/web/core/process/reportprocess/web/rp_tools.css','css');");
	}
}
