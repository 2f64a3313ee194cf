/*
 * Serves op=fr_form requests by passing the request, response and session id to
 * WebActionsDispatcher with a fixed list of three commands. The dispatcher decides which one runs.
 */
package com.fr.form.web;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.service.FormGetSourceValueAction;
import com.fr.web.core.service.FormSetSourceValueAction;
import com.fr.web.core.service.FormWriteContentAction;
import com.fr.web.core.service.NoOPService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表单的服务(op=fr_form): 取控件值和图表(form_getsource), 存数据集的值(set_source_value), 表单填报内容(write_f_content)
 */
public class FormService extends NoOPService {

    /**
     * Created once and shared by every instance of the service.
     */
    private static ActionCMD[] actions = new ActionCMD[]{
            new FormGetSourceValueAction(),
            new FormSetSourceValueAction(),
            new FormWriteContentAction()
    };

    public String actionOP() {
        return "fr_form";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
