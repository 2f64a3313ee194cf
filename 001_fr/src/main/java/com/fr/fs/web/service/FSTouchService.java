/*
 * Maps the touchfs operation onto FSLoadLoginAction through the OpServiceForOld hook, so this
 * operation runs the platform login action.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.service.OpServiceForOld;

/**
 * touchfs服务，交由FSLoadLoginAction处理.
 */
public class FSTouchService extends OpServiceForOld {

	public String actionOP() {
		return "touchfs";
	}

    @Override
    protected ActionNoSessionCMD createAction() {
        // Returns a new action object each time it is called.
        return new FSLoadLoginAction();
    }

}
