/*
 * Serves the touchpf op by running a single LoginAction, created once per service instance, for
 * every request.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;

public class PlatFormTouchService extends OpServiceForOld {

	public String actionOP() {
		return "touchpf";
	}

	@Override
	protected ActionNoSessionCMD createAction() {
		return new LoginAction();
	}
}
