/*
 * Wraps java.util.Base64 to turn bytes or an AWT image into single-line Base64 text, and to decode
 * text that may contain line breaks. Image encoding first ensures a RenderedImage, then writes it
 * with ImageIO, then encodes the bytes.
 */
package com.fr.base;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Base64编码(不换行).
 */
public class Base64 {

    private Base64() {
    }

    /**
     * 编码
     *
     * @param bytes 字节
     * @return Base64文本
     */
    public static String encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * 把图片按格式(如png)编码
     *
     * @param image  图片
     * @param format 图片格式
     * @return Base64文本, 图片写不出时为空字符串
     */
    public static String encode(Image image, String format) {
        RenderedImage rendered;
        if (image == null) {
            return "";
        } else if (image instanceof RenderedImage) {
            rendered = (RenderedImage) image;
        } else {
            // getWidth(null) and getHeight(null) return -1 while the size is unknown. Clamping to
            // 1 keeps the BufferedImage constructor from getting a zero or negative size.
            int w = Math.max(1, image.getWidth(null));
            int h = Math.max(1, image.getHeight(null));
            BufferedImage buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = buffered.createGraphics();
            g2d.drawImage(image, 0, 0, null);
            g2d.dispose();
            rendered = buffered;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // If ImageIO has no writer for the format, write returns false without throwing. The
            // buffer then stays empty and the result is an empty string.
            ImageIO.write(rendered, format, out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return "";
        }
        return encode(out.toByteArray());
    }

    /**
     * 解码, 忽略换行等非编码字符
     *
     * @param text Base64文本
     * @return 字节
     */
    public static byte[] decode(String text) {
        // The MIME decoder skips characters outside the Base64 alphabet, such as line breaks, so
        // wrapped text decodes; the basic decoder would throw on them.
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
