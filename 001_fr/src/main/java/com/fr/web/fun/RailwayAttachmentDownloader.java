/*
 * Handles a single-attachment download by saving the attachment's bytes as a file under the web
 * report folder and replying with JSON that holds a URL to that file, which the client opens in a
 * new window. The saved name is the attachment id plus an extension kept only if it is on a fixed
 * list. The write happens only if the resolved path stays inside the folder. Requests with more or
 * fewer than one id write nothing.
 */
package com.fr.web.fun;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.GeneralContext;
import com.fr.json.JSONObject;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RailwayAttachmentDownloader implements AttachmentDownloader {

    private static final String[] SAFE_SUFFIXES = {".pdf", ".xls", ".doc", ".csv", ".txt"};

    @Override
    public String createDownloadScript(String downloadURL) {
        return "window.open('" + downloadURL + "')";
    }

    @Override
    public void download(HttpServletRequest req, HttpServletResponse res, String id, String[] idArr) throws Exception {

        if (idArr.length == 1) {

            Attachment attach = AttachmentSource.getAttachment(id);
            if (attach != null) {
                byte[] bytes = attach.getBytes();
                // 先保存到服务器, 文件名取附件的id, 用户起的名字不会成为服务器执行或覆盖的文件
                String basePath = GeneralContext.getEnvProvider().getWebReportPath() + "/";
                // Example: id 42 with the name Q1.XLS is saved as 42.xls, while notes.html is
                // saved as just 42.
                String filePath = basePath + attach.getID() + getSafeSuffix(attach.getFilename());
                File file = new File(filePath);
                // Canonical paths are compared, so segments such as .. in the id cannot resolve
                // outside basePath. When the check fails, nothing is written and no response body
                // is sent.
                if (!isInsideFolder(new File(basePath), file)) {
                    return;
                }
                OutputStream res_out = new FileOutputStream(file);
                try {
                    res_out.write(bytes);
                    res_out.flush();
                } finally {
                    res_out.close();
                }
                // The file stays on disk until the JVM exits, and is deleted then.
                file.deleteOnExit();

                // 然后给前台返回访问这个文件的路径
                String url = req.getContextPath() + "/" + file.getName();

                JSONObject jo = new JSONObject();
                jo.put("url", url);
                PrintWriter pw = WebUtils.createPrintWriter(res);
                jo.write(pw);
                pw.flush();
                pw.close();

            }
        }
    }

    /**
     * 浏览器直接打开的文档保留扩展名, 其余的附件不带扩展名, 不会被当作页面或脚本
     */
    private static String getSafeSuffix(String filename) {
        String name = filename.trim().toLowerCase();
        for (int i = 0; i < SAFE_SUFFIXES.length; i++) {
            if (name.endsWith(SAFE_SUFFIXES[i])) {
                return SAFE_SUFFIXES[i];
            }
        }
        return "";
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        File root = folder.getCanonicalFile();
        // The walk starts at the file's canonical parent, so the folder itself does not count but
        // any depth below it does.
        for (File f = file.getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
            if (f.equals(root)) {
                return true;
            }
        }
        return false;
    }

}
