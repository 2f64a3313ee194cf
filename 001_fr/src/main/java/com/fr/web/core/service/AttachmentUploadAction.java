/*
 * Handles "ah_upload" without a report session. It reads the whole request body into memory and
 * splits it on the multipart boundary taken from the Content-Type header. Each part that carries a
 * filename becomes a cached attachment. All parsing works on raw bytes: indexOf finds delimiters
 * and header ends, readPart cuts one part into headers and data, and getHeaderAttr pulls out the
 * quoted filename. The configs of the attachments are collected into a JSON array that is always
 * printed; it is empty when the request isn't multipart.
 */
package com.fr.web.core.service;

import com.fr.cache.Attachment;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.upload.ByteArrayBuffer;
import com.fr.web.core.upload.MemByteArrayBuffer;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 上传附件：读取multipart/form-data请求中的每个文件，加入附件缓存，
 * 返回各附件的配置(JSONArray，元素为Attachment.toConfig())
 */
public class AttachmentUploadAction extends ActionNoSessionCMD {

    private static final int BUFFER_SIZE = 8192;

    public AttachmentUploadAction() {

    }

    public String getCMD() {
        return "ah_upload";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray ja = new JSONArray();
        String contentType = req.getContentType();
        String boundary = getBoundary(contentType);
        if (boundary != null) {
            byte[] body = readBody(req.getInputStream());
            // ISO-8859-1 maps each character to one byte, so the delimiter can be matched byte for
            // byte against the body.
            byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
            int start = indexOf(body, delimiter, 0);
            while (start != -1) {
                // Skips the delimiter and the CRLF after it; a delimiter at 0 with length 10 gives
                // partStart 12.
                int partStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, partStart);
                // Stops at the closing delimiter, which has no delimiter after it, or when the
                // body ends right after a delimiter.
                if (next == -1 || partStart >= body.length) {
                    break;
                }
                // next - 2 leaves out the CRLF that comes before the next delimiter, so the file
                // data doesn't gain two trailing bytes.
                Attachment attach = readPart(body, partStart, next - 2);
                if (attach != null) {
                    ja.put(attach.toConfig());
                }
                start = next;
            }
        }
        WebUtils.printAsJSON(res, ja);
    }

    /**
     * The "boundary=" search is case-sensitive. The value ends at the next ';', and quotes and
     * surrounding spaces are removed; `multipart/form-data; boundary="ab"; x=1` gives ab.
     */
    private static String getBoundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        int index = contentType.indexOf("boundary=");
        if (index == -1) {
            return null;
        }
        String boundary = contentType.substring(index + "boundary=".length());
        int end = boundary.indexOf(';');
        if (end != -1) {
            boundary = boundary.substring(0, end);
        }
        return boundary.replace("\"", "").trim();
    }

    /**
     * Copies the stream in 8192-byte chunks until read returns -1, then returns everything
     * collected.
     */
    private static byte[] readBody(InputStream in) throws Exception {
        ByteArrayBuffer buffer = new MemByteArrayBuffer(BUFFER_SIZE);
        byte[] bytes = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(bytes)) != -1) {
            buffer.append(bytes, 0, len);
        }
        return buffer.getByteArray();
    }

    /**
     * 一个部分由头和内容组成，以空行分开；只有带filename的部分是文件
     */
    private static Attachment readPart(byte[] body, int from, int to) throws UnsupportedEncodingException {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), from);
        // A part without a blank line before its end has no header block and is skipped.
        if (headerEnd == -1 || headerEnd > to) {
            return null;
        }
        // Headers are decoded as UTF-8 so that non-ASCII filenames stay intact.
        String headers = new String(body, from, headerEnd - from, "UTF-8");
        String filename = getHeaderAttr(headers, "filename");
        if (filename == null || filename.length() == 0) {
            return null;
        }
        // IE给出的是完整路径，只取文件名
        filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        // Data begins after the four CRLFCRLF bytes; headerEnd 100 and to 150 give 46 bytes, and a
        // negative length is clamped to 0.
        int dataStart = headerEnd + 4;
        byte[] data = new byte[Math.max(to - dataStart, 0)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        // "image" only when some header, lowercased, contains "content-type: image/".
        String type = headers.toLowerCase().indexOf("content-type: image/") != -1 ? "image" : "other";
        return AttachmentCacheManager.addAttachment(type, filename, data);
    }

    private static String getHeaderAttr(String headers, String name) {
        int index = headers.indexOf(name + "=\"");
        if (index == -1) {
            return null;
        }
        // Moves past the name, '=' and the opening quote; for "filename" that is index + 10.
        int start = index + name.length() + 2;
        int end = headers.indexOf('"', start);
        return end == -1 ? null : headers.substring(start, end);
    }

    /**
     * Naive search that tries each start from max(from, 0) and returns the first full match. It
     * returns -1 when there is none, including when the target is longer than the source.
     */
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
