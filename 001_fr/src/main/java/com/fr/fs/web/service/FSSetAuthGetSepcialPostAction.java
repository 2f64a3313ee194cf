/*
 * Writes the posts (job positions) with their ids to the response for callers holding the
 * custom-module privilege. Other callers get a NoPrivilegeException and no output.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 得到职位名及其Id的命令.
 *
 */
public class FSSetAuthGetSepcialPostAction extends ActionNoSessionCMD {

    /**
     * 得到所有的职位名
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The flag true goes unchanged to PostControl, which decides its meaning. The returned
        // value is printed in its string form.
        writer.print(PostControl.getInstance().getAllPostInfo(true));
        writer.flush();
        writer.close();
    }

    /**
     * 返回命令
     *
     * @return 命令
     */
    public String getCMD() {
        return "auth_getspecialpost";
    }
}
