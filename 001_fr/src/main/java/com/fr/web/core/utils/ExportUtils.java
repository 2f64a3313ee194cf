/*
 * Sets the HTTP response headers for downloading an export in a given format. Each method sets a
 * content type, a custom "extension" header and a Content-disposition header whose file name is
 * the given name plus the format's suffix. As with any servlet headers, the call must come before
 * the response is committed, or the headers are lost.
 */
package com.fr.web.core.utils;

import javax.servlet.http.HttpServletResponse;

/**
 * 设置输出的http头
 */
public class ExportUtils {

    /**
     * The constructor is private because the class offers only static methods.
     */
    private ExportUtils() {
    }

    /**
     * 设置PDF的http头
     * @param res 响应
     * @param fileName 名称
     * @param isEmbbed 内嵌
     */
    public static void setPDFContent(HttpServletResponse res, String fileName, boolean isEmbbed) {
        res.setContentType("application/pdf");
        res.setHeader("extension", "pdf");

        // PDF can be shown inline in the browser or offered as an attachment; for example, name
        // "sales" gives "attachment; filename=sales.pdf" when isEmbbed is false.
        if (isEmbbed) {
            res.setHeader("Content-disposition", "inline; filename=" + fileName + ".pdf");
        } else {
            res.setHeader("Content-disposition", "attachment; filename=" + fileName + ".pdf");
        }
    }

    /**
     * EXCEL
     * @param res 响应
     * @param fileName 文件名 
     */
    public static void setExcelContent(HttpServletResponse res, String fileName) {
        // The .xls format; setExcel2007Content sends the same content type and differs only in its
        // "xlsx" extension and suffix.
        res.setContentType("application/x-excel");
        res.setHeader("extension", "xls");
        res.setHeader("Content-disposition", "attachment; filename=" + fileName + ".xls");
    }

    public static void setExcel2007Content(HttpServletResponse res, String fileName) {
        res.setContentType("application/x-excel");
        res.setHeader("extension", "xlsx");
        res.setHeader("Content-disposition", "attachment; filename=" + fileName +".xlsx");
    }
    
    /**
     * 设置WORD的http头
     * @param res 响应
     * @param fileName 名称
     */
    public static void setWordConetent(HttpServletResponse res, String fileName) {
        // Word output uses the msword type and the .doc suffix.
        res.setContentType("application/msword");
        res.setHeader("extension", "doc");
        res.setHeader("Content-disposition", "attachment; filename=" + fileName + ".doc");
    }

    /**
     * ZIP
     * @param res 响应
     * @param fileName 文件名
     * @param isSetContextTypeOnZipDownload 是否设置
     */
    public static void setZipContext(HttpServletResponse res, String fileName, boolean isSetContextTypeOnZipDownload) {
        // When the flag is false no content type is set here, so the response keeps whatever type
        // it already has.
        if (isSetContextTypeOnZipDownload) {
            res.setContentType("application/zip");
        }

        res.setHeader("extension", "zip");
        res.setHeader("Content-disposition", "attachment; filename=" + fileName + ".zip");
    }

    /**
     * SVG
     */
    public static void setSVGContext(HttpServletResponse res, String fileName) {
        res.setContentType("image/svg+xml");
        res.setHeader("extension", "svg");
        res.setHeader("Content-disposition", "attachment; filename=" + fileName + ".svg");
    }

    /**
     * CSV
     * @param res 响应
     * @param fileName 文件名
     */
    public static void setCSVContext(HttpServletResponse res, String fileName) {
        // CSV, text, CPT and HTML are all sent as application/octet-stream, so only the extension
        // header and the suffix tell them apart.
        res.setContentType("application/octet-stream");
        res.setHeader("extension", "csv");
        res.setHeader("Content-disposition", "attachment; filename=" + fileName + ".csv");
    }

    /**
     * 文本的http头
     * @param res 响应
     * @param fileName 名称
     */
    public static void setTextContext(HttpServletResponse res, String fileName) {
        res.setContentType("application/octet-stream");
        res.setHeader("extension", "txt");
        res.setHeader("Content-disposition", "attachment; filename=" + fileName + ".txt");
    }

    /**
     * 插图的http头.
     * @param res 响应
     * @param fileName 文件名
     * @param imagetype 类型
     */
    public static void setImageContext(HttpServletResponse res, String fileName, String imagetype) {
        // The image type serves as MIME subtype, extension header and suffix at once; for example,
        // "png" gives image/png and "name.png".
        res.setContentType("image/" + imagetype);
        res.setHeader("extension", imagetype);
        res.setHeader("Content-disposition", "attachment; filename=" + fileName + "." + imagetype);
    }

    /**
     * CPT http头的专门对策
     * @param res 响应
     * @param fileName 文件名
     */
    public static void setCPTContext(HttpServletResponse res, String fileName) {
        res.setContentType("application/octet-stream");
        res.setHeader("extension", "cpt");
        res.setHeader("Content-disposition", "attachment; filename=" + fileName + ".cpt");
    }

    /**
     * HTML 的 http头专门对策
     * @param res 响应
     * @param fileName 名称
     */
    public static void setHTMLContext(HttpServletResponse res, String fileName) {
        res.setContentType("application/octet-stream");
        res.setHeader("extension", "html");
        res.setHeader("Content-disposition", "attachment; filename=" + fileName + ".html");
    }
}
