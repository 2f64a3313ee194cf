/*
 * Streams the file kept for an Excel submit process for es_download, finding the process by
 * processid in ExcelSubmitService's process table. Only a process in STATE_VARIFY_FAIL may be
 * downloaded. It is marked processing for the transfer and set back afterwards, so the same file
 * can be fetched again. A missing process, any other state and an absent file each produce a JSON
 * error object instead of the file.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.utils.ExportUtils;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitDownLoadAction extends ActionNoSessionCMD {
    /**
     * Size of the copy buffer in bytes.
     */
    private int KB = 1024;
    public String getCMD() {
        return "es_download";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String processId = WebUtils.getHTTPRequestParameter(req, "processid");
        SubmitProcess sp = getSubmitProcess(processId);
        // A null processid also ends here, because the lookup returns null for it.
        if(sp == null){
            PrintWriter pw = WebUtils.createPrintWriter(res);
            JSONObject jo = new JSONObject();
            jo.put("error", "Timeout!");
            jo.write(pw);
            pw.flush();
            pw.close();
        }else if(sp.getProcessState() != SubmitProcess.STATE.STATE_VARIFY_FAIL){
            PrintWriter pw = WebUtils.createPrintWriter(res);
            JSONObject jo = new JSONObject();
            jo.put("error", "Process state is " + sp.getProcessStateString() + ", can not do download!");
            jo.write(pw);
            pw.flush();
            pw.close();
        }else{
            sp.setProcessState(SubmitProcess.STATE.STATE_PROCESSING);
            proceedDownLoad(sp, req, res);
        }
    }

    private void proceedDownLoad(SubmitProcess sp, HttpServletRequest req, HttpServletResponse res) throws Exception{
        try {
            // Locking the process lets only one thread at a time stream its file.
            synchronized (sp) {
                //没有下载文件的报错，不给下载。
                boolean noFile = false;
                if(sp.getFilePath() == null) noFile = true;
                File file = noFile ? null : new File(sp.getFilePath());
                if (file == null || !file.exists()) {
                    noFile = true;
                }
                if(noFile){
                    PrintWriter pw = WebUtils.createPrintWriter(res);
                    JSONObject jo = new JSONObject();
                    jo.put("error", "No file found!");
                    jo.write(pw);
                    pw.flush();
                    pw.close();
                } else {
                    // reset clears any buffered output and headers before the file headers are
                    // set. The second setHeader replaces the first, leaving max-age=3.
                    res.reset();
                    res.setHeader("Cache-Control", "public");
                    res.setHeader("Cache-Control", "max-age=3");
                    ExportUtils.setExcelContent(res, "Wrong");
                    FileInputStream in = new FileInputStream(file);
                    OutputStream out = res.getOutputStream();

                    try {
                        int len = 0;
                        byte[] buf = new byte[KB];
                        // read returns -1 at the end of the file, which ends the loop.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                        // A copy failure is logged and passed to the error handler, and the close
                        // step below still runs.
                        ErrorHandlerHelper.getErrorHandler().error(req, res, e);
                    }
                    try {
                        in.close();
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }

                }
            }
        }finally {
            // Runs even when streaming throws, so the process does not stay in STATE_PROCESSING
            // after this method.
            sp.setProcessState(SubmitProcess.STATE.STATE_VARIFY_FAIL);
        }
    }

    /**
     * 取得进程
     * @param processId 进程ID
     * @return 进程，不存在时为null
     * @throws Exception 异常
     */
    private static synchronized SubmitProcess getSubmitProcess(
            String processId) throws Exception {
        if(processId == null)	return null;
        return (SubmitProcess)ExcelSubmitService.PROCESS_TABLE.get(processId);
    }
}
