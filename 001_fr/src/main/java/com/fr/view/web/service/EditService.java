package com.fr.view.web.service;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 在线编辑(修改数据分析结果)的服务, op 为 fr_edit.
 */
public class EditService implements Service {
    private static ActionCMD[] actions = {
            new EditInitPageAction(),
            new EditReadContentAction(),
            new EditCalCellAction(),
            new EditSaveDataAction(),
            new EditSaveReportAction()
    };

    public String actionOP() {
        return "fr_edit";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
