/*
 * Base for remote-design actions that need no per-user handling: actionCMD4User does nothing, so
 * subclasses do not have to implement it.
 */
package com.fr.web.core.service;

import com.fr.web.core.service.RemoteDesignAction.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ActionCMD4RemoteNoFile implements ActionCMD4RemoteDesign {
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv users, Object fileLock) throws Exception {

    }
}
