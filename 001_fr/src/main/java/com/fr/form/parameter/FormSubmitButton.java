/*
 * Defines a query button for parameter forms that is bound to the Enter hotkey. Its client
 * behaviour comes from two click listeners added after the inherited ones.
 */
package com.fr.form.parameter;

import com.fr.base.TemplateUtils;
import com.fr.form.event.Listener;
import com.fr.form.event.WidgetActionUtils;
import com.fr.form.ui.FreeButton;
import com.fr.general.Inter;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.Repository;

public class FormSubmitButton extends FreeButton {

	public FormSubmitButton() {
		super(Inter.getLocText("Query"));
		setHotkeys("enter");
	}

	public FormSubmitButton(String text) {
		super(text);
        setHotkeys("enter");
	}

	/**
	 * Keeps the inherited listeners first and then appends two click handlers: a disable action,
	 * and a script read from a classpath template in GBK encoding.
	 */
	public Listener[] createListeners(Repository repo) {
		return (Listener[]) ArrayUtils.addAll(super.createListeners(repo), new Listener[] {
				new Listener("click", new JavaScriptImpl(WidgetActionUtils.getDisableAction())),
				new Listener("click", new JavaScriptImpl(TemplateUtils.readTemplate2String("/com/fr/form/parameter/formsubmitbutton.tpl", "GBK"))) });
	}

	public boolean equals(Object obj) {
		return obj instanceof FormSubmitButton && super.equals(obj);
	}
}
