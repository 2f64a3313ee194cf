/*
 * Takes an uploaded Excel file out of a request and turns it into a template workbook.
 * readUploadFile reads the whole request body into memory. In a multipart body it returns the
 * first part that has a file name, and otherwise it returns the body itself. dealWithUploadExcel
 * then checks the leading bytes: a zip signature goes to the xlsx importer and an OLE signature
 * goes to the xls importer. Every failure, whether reading, a missing file, an unknown format or
 * an importer error, reaches the caller as an ExcelUploadException.
 */
package com.fr.write.web.excel;

import com.fr.general.Inter;
import com.fr.io.importer.Excel2007ReportImporter;
import com.fr.io.importer.ExcelReportImporter;
import com.fr.main.TemplateWorkBook;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 填报时上传的Excel: 从 multipart/form-data 请求中取出第一个文件, 按内容判断是 xlsx 还是 xls, 读成模板工作簿.
 */
public class WebExcelUtils {

    /**
     * Size of the chunk used when copying the request stream into memory, 8192 bytes per read.
     */
    private static final int BUFFER_SIZE = 8192;

    private WebExcelUtils() {
    }

    /**
     * 上传的文件不是可以读的Excel时抛出, 信息直接回给网页.
     */
    public static class ExcelUploadException extends Exception {
        public ExcelUploadException(String message) {
            super(message);
        }

        public ExcelUploadException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * 读上传的Excel
     *
     * @param req 请求
     * @param res 响应
     * @return 由Excel得到的模板工作簿
     * @throws ExcelUploadException 没有文件或文件不是Excel
     */
    public static TemplateWorkBook dealWithUploadExcel(HttpServletRequest req, HttpServletResponse res) throws ExcelUploadException {
        // Passes a new empty map, so the importers always get a non-null parameter map.
        return dealWithUploadExcel(req, res, new HashMap());
    }

    /**
     * 读上传的Excel
     *
     * @param req      请求
     * @param res      响应
     * @param excelMap 读Excel时用的参数(比如导入进度)
     * @return 由Excel得到的模板工作簿
     * @throws ExcelUploadException 没有文件或文件不是Excel
     */
    public static TemplateWorkBook dealWithUploadExcel(HttpServletRequest req, HttpServletResponse res, Map excelMap) throws ExcelUploadException {
        byte[] data;
        try {
            // Any failure while reading the request is passed on with its own message and cause.
            data = readUploadFile(req);
        } catch (Exception e) {
            throw new ExcelUploadException(e.getMessage(), e);
        }
        // Null means a multipart body had no part with a file name; length zero means an empty
        // body or an empty file part.
        if (data == null || data.length == 0) {
            throw new ExcelUploadException(Inter.getLocText("NS-Upload_Excel_File_Not_Found"));
        }
        // A null map is replaced here so that the importers never receive null.
        if (excelMap == null) {
            excelMap = new HashMap();
        }
        InputStream in = new ByteArrayInputStream(data);
        try {
            // The zip test runs first, and the OLE test runs only when it fails; an importer
            // exception gets the localized "not Excel" text as a prefix.
            if (isZip(data)) {
                return new Excel2007ReportImporter().generateWorkBookByStream(in, excelMap);
            } else if (isOLE(data)) {
                return new ExcelReportImporter().generateWorkBookByStream(in, excelMap);
            }
        } catch (Exception e) {
            throw new ExcelUploadException(Inter.getLocText("NS-Upload_File_Not_Excel") + ": " + e.getMessage(), e);
        }
        // This is reached when neither signature matched, for example for a plain text or CSV
        // upload.
        throw new ExcelUploadException(Inter.getLocText("NS-Upload_File_Not_Excel"));
    }

    /**
     * xlsx是zip包
     */
    private static boolean isZip(byte[] data) {
        // Checks for the four bytes that begin a zip local file header, which every xlsx file has.
        return data.length >= 4 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4;
    }

    /**
     * xls是OLE复合文档
     */
    private static boolean isOLE(byte[] data) {
        // Requires at least 8 bytes but compares only the first four bytes of the OLE compound
        // file signature.
        return data.length >= 8 && (data[0] & 0xff) == 0xD0 && (data[1] & 0xff) == 0xCF
                && (data[2] & 0xff) == 0x11 && (data[3] & 0xff) == 0xE0;
    }

    /**
     * 请求中第一个带文件名的部分的内容; 请求不是multipart时把整个请求体当作文件.
     */
    private static byte[] readUploadFile(HttpServletRequest req) throws Exception {
        byte[] body = readBody(req.getInputStream());
        String boundary = getBoundary(req.getContentType());
        if (boundary == null) {
            return body;
        }
        // ISO-8859-1 turns each character of the boundary into exactly one byte, so the byte
        // search matches the raw body.
        byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
        int start = indexOf(body, delimiter, 0);
        while (start != -1) {
            // Skips the delimiter and the CRLF after it; for a body starting "--b\r\n", start 0
            // and delimiter length 3 give partStart 5.
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            // The closing delimiter has no delimiter after it, so the loop ends there without
            // reading it as a part.
            if (next == -1 || partStart >= body.length) {
                break;
            }
            // next - 2 cuts off the CRLF that comes before the following delimiter, so it is not
            // part of the file bytes.
            byte[] file = readFilePart(body, partStart, next - 2);
            if (file != null) {
                return file;
            }
            // A part without a file name, such as a plain form field, is skipped, and the search
            // goes on from the next delimiter.
            start = next;
        }
        return null;
    }

    private static String getBoundary(String contentType) {
        // Returning null here makes readUploadFile use the whole body as the file.
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        int index = contentType.indexOf("boundary=");
        if (index == -1) {
            return null;
        }
        // For "multipart/form-data; boundary="abc"; x=y" this gives "abc" once the parameter is
        // cut at ';' and the quotes are removed; the search for "boundary=" is case-sensitive.
        String boundary = contentType.substring(index + "boundary=".length());
        int end = boundary.indexOf(';');
        if (end != -1) {
            boundary = boundary.substring(0, end);
        }
        return boundary.replace("\"", "").trim();
    }

    private static byte[] readBody(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(bytes)) != -1) {
            out.write(bytes, 0, len);
        }
        return out.toByteArray();
    }

    private static byte[] readFilePart(byte[] body, int from, int to) throws UnsupportedEncodingException {
        // The headers of a part end at the first blank line, and that line must lie inside this
        // part, or the part is ignored.
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), from);
        if (headerEnd == -1 || headerEnd > to) {
            return null;
        }
        // The headers are decoded as UTF-8 only to look for a filename parameter.
        String headers = new String(body, from, headerEnd - from, "UTF-8");
        if (headers.indexOf("filename=\"") == -1) {
            return null;
        }
        // +4 skips the blank line, and Math.max keeps the copy length at zero or more when the
        // part has no content.
        int dataStart = headerEnd + 4;
        byte[] data = new byte[Math.max(to - dataStart, 0)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        return data;
    }

    private static int indexOf(byte[] source, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= source.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (source[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
