/*
 * Runs the server check by comparing the JVM's maximum heap, in megabytes, with a fixed threshold
 * and returning the result as JSON.
 */
package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 系统检测-服务器内存检测
 */
public class FSSystemServerExamineAction extends ActionNoSessionCMD {

    /**
     * Threshold in megabytes, compared with the heap limit after its conversion.
     */
    private long MEMORYSIZE = 512;
    private int byteofkb = 1024;

    public String getCMD() {
        return "server";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter pw = WebUtils.createPrintWriter(res);

        JSONObject jo = new JSONObject();

        Runtime r = Runtime.getRuntime();
        // Turns bytes into megabytes with two integer divisions; for example, 268435456 / 1024 /
        // 1024 = 256.
        long maxMemory = r.maxMemory() / byteofkb / byteofkb;
        // Below the threshold the reply has memory false, currentMemory and idealMemory; at or
        // above it the reply is the empty object {}.
        if (maxMemory < MEMORYSIZE) {
            jo.put("memory", false);
            jo.put("currentMemory", maxMemory);
            jo.put("idealMemory", MEMORYSIZE);

        }

        pw.print(jo);
        pw.flush();
        pw.close();
    }

}
