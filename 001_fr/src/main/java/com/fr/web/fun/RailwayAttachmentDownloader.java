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
                // 先保存到服务器
                String basePath = GeneralContext.getEnvProvider().getWebReportPath() + "/";
                String filePath = basePath + attach.getFilename();
                File file = new File(filePath);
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
                file.deleteOnExit();

                // 然后给前台返回访问这个文件的路径
                String url = req.getContextPath() + "/" + attach.getFilename();

                JSONObject jo = new JSONObject();
                jo.put("url", url);
                PrintWriter pw = WebUtils.createPrintWriter(res);
                jo.write(pw);
                pw.flush();
                pw.close();

            }
        }
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        File root = folder.getCanonicalFile();
        for (File f = file.getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
            if (f.equals(root)) {
                return true;
            }
        }
        return false;
    }

}
