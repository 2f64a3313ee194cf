/*
 * Guards commands run through actionCMD with a privilege check. It takes the current user from the
 * request and throws NoPrivilegeException before any subclass code runs unless module control
 * grants the data settings privilege. Otherwise it passes the request on to
 * actionCMDPrivilegePassed.
 */
package com.fr.bi.web.command;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * BI数据配置命令的父类：当前用户有数据设置模块的权限时才执行命令
 */
public abstract class AbstractCmdAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasDataSettingsModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        actionCMDPrivilegePassed(req, res);
    }

    /**
     * 权限检查通过后执行的命令
     */
    protected abstract void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
