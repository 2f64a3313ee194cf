package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 调用垃圾回收，与session无关。 */
public class GeneralServerGCAction extends ActionNoSessionCMD {

    /**
     * 执行功能指令.
     * 调用垃圾回收器，释放未引用的对象，不过这个不清楚能释放多少。
     * @param req the HttpServletRequest object
     * @param res the HttpServletResponse object
     * @throws Exception if error occurs
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // This only asks the JVM to collect. Nothing reports how much was freed, and no response
        // body is written.
        System.gc();
        FRContext.getLogger().info("GC " + Inter.getLocText("Finish"));
    }

    /**
     * 返回指令.
     * @return 指令
     */
    public String getCMD() {
        return "gs_gc";
    }
}
