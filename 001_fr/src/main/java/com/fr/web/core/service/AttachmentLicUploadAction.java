/*
 * Handles the "ah_lic_download" command by taking a cached attachment and overwriting the license
 * file under the web application's WEB-INF/resources with its bytes. It then calls
 * VT4FR.refreshFuntions and replies with the text "true" or "false". Download headers are set
 * first, but the body written is only that flag. Any exception, including the one from a missing
 * id, is logged and reported as "false".
 */
package com.fr.web.core.service;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.FRLogger;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.web.Browser;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentLicUploadAction extends ActionNoSessionCMD {

    public AttachmentLicUploadAction() {

    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        boolean isSuccess = true;
        try {
            String id = WebUtils.getHTTPRequestParameter(req, "id");
            String[] id_array = id.split("\\.");
            // Ids containing a dot, or ids with no cached attachment, write nothing yet still
            // report "true".
            if (id_array.length == 1) {
                Attachment attach = AttachmentSource.getAttachment(id);
                if (attach != null) {
                    byte[] bytes = attach.getBytes();
                    res.setHeader("Pragma", "No-cache");
                    res.setHeader("Cache-Control", "max-age=180");
                    String reportName = attach.getFilename();
                    res.setHeader("Content-disposition", "attachment; filename=" + Browser.resolve(req).getEncodedFileName4Download(reportName));
                    res.setContentType("application/x-msdownload");

                    //更新lic
                    String licPath = req.getSession().getServletContext().getRealPath("/");
                    String file_separator = System.getProperties().getProperty("file.separator");
                    licPath = StableUtils.pathJoin(new String[]{licPath, file_separator + "WEB-INF" + file_separator + "resources" + file_separator + "FineReport.lic"});
                    OutputStream out = new FileOutputStream(licPath);
                    out.write(bytes);
                    // The refresh runs after the bytes are written, but before flush and close.
                    VT4FR.refreshFuntions();
                    out.flush();
                    out.close();
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
            isSuccess = false;
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(isSuccess + "");
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "ah_lic_download";
    }
}
