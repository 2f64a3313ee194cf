/*
 * Serves the "ah_image" command by writing a cached attachment's bytes to the response, either as
 * Base64 text or as an image. In the image case, actionCMD asks isAdjust whether to redraw the
 * picture, and changeImageLayout repaints it onto a canvas sized from the attachment's stored
 * width and height. Any failure during redrawing falls back to the original bytes.
 */
package com.fr.web.core.service;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.ComparatorUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentImageAction extends ActionNoSessionCMD {

    public AttachmentImageAction() {

    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");

        // A request without an id writes nothing at all.
        if (id != null) {
            byte bytes[] = null;
            Attachment attach = AttachmentSource.getAttachment(id);
            if (attach != null) {
                bytes = attach.getBytes();
            }
            // An unknown id or an attachment with no bytes yields an empty body rather than an
            // error.
            if (bytes == null) {
                bytes = new byte[0];
            }
            //chartlet
            String format = WebUtils.getHTTPRequestParameter(req, "format");
            if ("base64".equals(format)) {
                // The Base64 branch sets no content type and never resizes; the ISO-8859-1 charset
                // maps each Base64 character to one byte.
                bytes = Base64.encode(bytes).getBytes("ISO-8859-1");
            } else {
                res.setContentType("image/png");
                if (isAdjust(req, attach)) {
                    bytes = changeImageLayout(bytes, attach, req);
                }
            }
            OutputStream out = res.getOutputStream();
            // Write and close errors are swallowed, so an aborted client connection does not
            // surface as an exception.
            try {
                out.write(bytes);
            } catch (Exception ex) {
            }
            try {
                out.flush();
                out.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Resizing is skipped when there is no attachment, when isAdjust is exactly "false", or when
     * either stored dimension is 0, since a zero-sized canvas cannot be drawn.
     */
    private boolean isAdjust(HttpServletRequest req, Attachment attach) {
        if (attach == null) {
            return false;
        }
        String isAdjust = WebUtils.getHTTPRequestParameter(req, "isAdjust");
        return !(com.fr.general.ComparatorUtils.equals(isAdjust, "false") || attach.getWidth() == 0 || attach.getHeight() == 0);
    }

    public String getCMD() {
        return "ah_image";
    }

    private byte[] changeImageLayout(byte[] bytes, Attachment attach, HttpServletRequest req) {
        try {
            String name = attach.getFilename();
            // With no dot in the filename, lastIndexOf gives -1, so the whole name is taken as the
            // suffix.
            String suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
            // GIFs are returned unchanged.
            if (!"gif".equalsIgnoreCase(suffix)) {
                InputStream in = new ByteArrayInputStream(bytes, 0, bytes.length);
                BufferedImage bufferedImage = ImageIO.read(in);
                int width = attach.getWidth();
                int height = attach.getHeight();
                String heightStr = WebUtils.getHTTPRequestParameter(req, "height");
                // The height parameter can only shrink the canvas. For an attachment of 200x100
                // with height=60, the canvas is 200x60; with height=150, it stays 200x100.
                if (heightStr != null) {
                    // A non-numeric height throws here and lands in the catch below, which leaves
                    // the bytes as they were.
                    height = Math.min(Integer.parseInt(heightStr), attach.getHeight());
                }
                BufferedImage bufferedImage_new = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
                Graphics2D buffered_g2d = bufferedImage_new.createGraphics();
                buffered_g2d.setPaint(Color.WHITE);
                GraphHelper.paintImage(buffered_g2d, width, height, bufferedImage, 4, -1, 0, -1, -1);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // The redrawn image is encoded in the file's own suffix format, not necessarily
                // PNG.
                ImageIO.write(bufferedImage_new, suffix, bao);
                bytes = bao.toByteArray();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return bytes;
    }
}
