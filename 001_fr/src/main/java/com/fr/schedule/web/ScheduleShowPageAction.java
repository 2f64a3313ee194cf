/*
 * Answers the show_schedule_page command by passing the schedule page template path to
 * WebUtils.dealWithTemplate, reading nothing from the request.
 */
package com.fr.schedule.web;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleShowPageAction extends ActionNoSessionCMD {

    public ScheduleShowPageAction() {
        super();
    }

    @Override
    public String getCMD() {
        return ("show_schedule_page");
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.dealWithTemplate("/com/fr/schedule/web/html/schedule.html", res);
    }
}
