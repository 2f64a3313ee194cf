/*
 * Sends cached attachments to the browser as downloads. One id writes that file with a content
 * type picked from its name, and several ids are packed into a single zip named total.zip.
 * Attachments are looked up by id in AttachmentSource, and ids with no attachment are skipped. One
 * lazily created shared instance serves all callers, and createDownloadScript builds the
 * client-side call that starts such a download.
 */
package com.fr.web.fun;

import com.fr.base.Utils;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.ComparatorUtils;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.web.Browser;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class DefaultAttachmentDownloader implements AttachmentDownloader {
    public static DefaultAttachmentDownloader instance   = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DefaultAttachmentDownloader getInstance() {
        if (instance == null) {
            instance = new DefaultAttachmentDownloader();
        }
        return instance;
    }

    private DefaultAttachmentDownloader() {

    }

    @Override
    public String createDownloadScript(String downloadURL) {
        return "_g().downloadFile('" + downloadURL + "')";
    }

    @Override
    public void download(HttpServletRequest req, HttpServletResponse res, String id, String[] idArr) throws Exception {
        // Only the length of idArr picks the mode. With one element the separate id argument is
        // downloaded, and an empty array writes nothing.
        if (idArr.length == 1) {
            downloadFile(req, res, id);
        } else if (idArr.length > 1) {
            downloadFileArr(req, res, idArr);
        }
    }

    private void downloadFile(HttpServletRequest req, HttpServletResponse res, String id) throws Exception {

        Attachment attach = AttachmentSource.getAttachment(id);
        if (attach != null) {
            byte[] bytes = attach.getBytes();
            res.setHeader("Pragma", "No-cache");
            res.setHeader("Cache-Control", "max-age=180");

            // The trimmed name is encoded by the browser-specific helper for the
            // Content-disposition header. The lowercase copy made below is used only to match the
            // extension.
            String reportName = attach.getFilename();
            reportName = reportName.trim();
            res.setHeader("Content-disposition", "attachment; filename=" + Browser.resolve(req).getEncodedFileName4Download(reportName));

            reportName = reportName.toLowerCase();
            // Matching is by suffix and ignores case, e.g. Report.PDF gives application/pdf. Names
            // with no listed suffix get application/x-msdownload and no extension header.
            if (reportName.endsWith(".pdf")) {
                res.setContentType("application/pdf");
                res.setHeader("extension", "pdf");
            } else if (reportName.endsWith(".xls")) {
                res.setContentType("application/x-excel");
                res.setHeader("extension", "xls");
            } else if (reportName.endsWith(".doc")) {
                res.setContentType("application/msword");
                res.setHeader("extension", "doc");
            } else if (reportName.endsWith(".svg")) {
                res.setContentType("image/svg+xml");
                res.setHeader("extension", "svg");
            } else if (reportName.endsWith(".csv")) {
                res.setContentType("application/octet-stream");
                res.setHeader("extension", "csv");
            } else if (reportName.endsWith(".txt")) {
                res.setContentType("application/octet-stream");
                res.setHeader("extension", "txt");
            }
            else {
                res.setContentType("application/x-msdownload");
            }

            OutputStream out = res.getOutputStream();
            out.write(bytes);
            out.flush();
            // Closing the servlet output stream ends the response once the bytes are written.
            out.close();
        }
    }

    private void downloadFileArr(HttpServletRequest req, HttpServletResponse res, String[] id_array)
            throws Exception {
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "max-age=180");
        res.setHeader("Content-disposition", "attachment; filename=total.zip");
        res.setContentType("application/x-msdownload");

        OutputStream res_out = res.getOutputStream();
        ZipOutputStream out = new ZipOutputStream(res_out);
        // Entry names are encoded in GBK, which decides how non-ASCII file names appear inside the
        // zip.
        out.setEncoding("GBK");
        for (int i = 0; i < id_array.length; i++) {
            String id = id_array[i];
            Attachment attach = AttachmentSource.getAttachment(id);
            if (attach == null) {
                continue;
            }

            String newFileName = attach.getFilename();
            int duplicateNum = 0;
            boolean plusNameType = false;
            String dupPreAttName = "";
            // Every match has the same name as the current attachment, so dupPreAttName ends up as
            // that name and plusNameType records whether its last parentheses hold a number.
            for (int j = 0; j < i; j++) {// 看当前的文件名是否之前有重复的
                Attachment attachPre = AttachmentSource.getAttachment(id_array[j]);
                if (attachPre == null) {
                    continue;
                }
                String preAttName = attachPre.getFilename();
                if (ComparatorUtils.equals(newFileName, preAttName)) {
                    duplicateNum++;
                    dupPreAttName = preAttName;

                    plusNameType = preAttName.indexOf('(') != -1
                            && preAttName.indexOf(')') != -1
                            && (preAttName.lastIndexOf('(') < preAttName
                            .lastIndexOf(')'))
                            && Utils.isNumeric(preAttName.substring(preAttName
                            .lastIndexOf('(') + 1, preAttName
                            .lastIndexOf(')')));
                }
            }
            if (duplicateNum > 0) {// 有重复的,对文件重新命名
                // Example: with three ids all named a(3).txt, the second entry becomes a(4).txt
                // and the third becomes a(5).txt, because the duplicate count is added to the 3
                // inside the last parentheses.
                if (plusNameType) {// 文件名的类型://file(3).txt
                    newFileName = dupPreAttName.substring(0, dupPreAttName
                            .lastIndexOf('(') + 1)
                            + (Integer.parseInt(dupPreAttName.substring(
                            dupPreAttName.lastIndexOf('(') + 1,
                            dupPreAttName.lastIndexOf(')')), 10) + duplicateNum)
                            + dupPreAttName.substring(dupPreAttName
                            .lastIndexOf(')'), dupPreAttName.length());
                } else {// 文件的类型为:file.txt
                    // Example: the second report.txt becomes report(1).txt and the third becomes
                    // report(2).txt. A name with no dot gets the count at its end, as data(1).
                    int dotIndex = dupPreAttName.lastIndexOf('.');
                    if (dotIndex == -1) {
                        dotIndex = dupPreAttName.length();
                    }
                    newFileName = dupPreAttName.substring(0, dotIndex)
                            + "("
                            + duplicateNum
                            + ")"
                            + dupPreAttName.substring(dotIndex, dupPreAttName.length());
                }

            }

            if (attach != null) {
                byte[] bytes = attach.getBytes();
                // Each entry's bytes are written right after putNextEntry opens that entry.
                out.putNextEntry(new ZipEntry(newFileName));
                out.write(bytes);
            }

        }

        out.flush();
        // Closing the zip stream finishes the archive and also closes the response stream it
        // wraps.
        out.close();

    }

}
