/*
 * Static pixel helpers that form a pipeline: image2Pixs grabs ARGB pixels, toBinary turns them
 * into a 0/1 map, Thinner2 thins the lines marked 1, and bin2Rgb turns the map back into black and
 * white ARGB. Every array is row-major with index y * width + x, so width and height must match
 * across the calls.
 */
package com.fr.stable.image4j.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

/**
 * 图片像素的处理: 取像素, 二值化, 细化(Zhang-Suen)和还原成颜色
 */
public class ImageUtil {

    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int THRESHOLD = 128;

    private ImageUtil() {
    }

    /**
     * 图片左上角width*height范围内的像素(ARGB), 按行排列; 取不到时为空数组
     */
    public static int[] image2Pixs(Image image, int width, int height) {
        if (image == null || width <= 0 || height <= 0) {
            return new int[0];
        }
        int[] pixels = new int[width * height];
        // Offset 0 and scan size width lay each image row out contiguously in pixels.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
        try {
            grabber.grabPixels();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and reports failure as an empty array.
            Thread.currentThread().interrupt();
            return new int[0];
        }
        return pixels;
    }

    /**
     * 二值化: 亮度大于128的像素为1, 其它为0
     */
    public static byte[] toBinary(int[] pixels, int width, int height) {
        byte[] bin = new byte[width * height];
        for (int i = 0; i < bin.length && i < pixels.length; i++) {
            int p = pixels[i];
            // Weighted brightness of red, green and blue at 30, 59 and 11 percent; for 0xFF808080,
            // gray is (128*30+128*59+128*11)/100 = 128, which is not above 128, so the pixel
            // becomes 0.
            int gray = (((p >> 16) & 0xFF) * 30 + ((p >> 8) & 0xFF) * 59 + (p & 0xFF) * 11) / 100;
            bin[i] = (byte) (gray > THRESHOLD ? 1 : 0);
        }
        return bin;
    }

    /**
     * Zhang-Suen细化: 把二值图中为1的线条细化到一个像素宽, 返回新的二值图
     */
    public static byte[] Thinner2(byte[] bin, int width, int height) {
        // Works on a copy so the caller's array keeps its values.
        byte[] img = bin.clone();
        boolean changed = true;
        // Repeats both sub-passes until a full round removes no pixel; the second pass runs even
        // when the first already changed something.
        while (changed) {
            changed = thinPass(img, width, height, 0);
            changed = thinPass(img, width, height, 1) || changed;
        }
        return img;
    }

    private static boolean thinPass(byte[] img, int width, int height, int step) {
        java.util.List remove = new java.util.ArrayList();
        // Edge rows and columns are skipped because they lack a full ring of eight neighbours.
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                if (img[y * width + x] != 1) {
                    continue;
                }
                // p2 to p9 are the neighbours clockwise, starting from the pixel straight above.
                int p2 = img[(y - 1) * width + x], p3 = img[(y - 1) * width + x + 1];
                int p4 = img[y * width + x + 1], p5 = img[(y + 1) * width + x + 1];
                int p6 = img[(y + 1) * width + x], p7 = img[(y + 1) * width + x - 1];
                int p8 = img[y * width + x - 1], p9 = img[(y - 1) * width + x - 1];
                int b = p2 + p3 + p4 + p5 + p6 + p7 + p8 + p9;
                if (b < 2 || b > 6) {
                    continue;
                }
                int[] seq = {p2, p3, p4, p5, p6, p7, p8, p9, p2};
                int a = 0;
                // a counts the 0-to-1 steps around the closed ring p2 to p9 and back to p2; the
                // pixel stays a candidate only when exactly one occurs.
                for (int i = 0; i < 8; i++) {
                    if (seq[i] == 0 && seq[i + 1] == 1) {
                        a++;
                    }
                }
                if (a != 1) {
                    continue;
                }
                boolean cond = step == 0
                        ? p2 * p4 * p6 == 0 && p4 * p6 * p8 == 0
                        : p2 * p4 * p8 == 0 && p2 * p6 * p8 == 0;
                if (cond) {
                    remove.add(Integer.valueOf(y * width + x));
                }
            }
        }
        // Removal waits until the scan ends, so every test in this pass sees the image as it was
        // when the pass began.
        for (int i = 0; i < remove.size(); i++) {
            img[((Integer) remove.get(i)).intValue()] = 0;
        }
        return !remove.isEmpty();
    }

    /**
     * 二值图还原成颜色: 1为黑, 0为白
     */
    public static int[] bin2Rgb(byte[] bin, int width, int height) {
        int[] rgb = new int[width * height];
        for (int i = 0; i < rgb.length && i < bin.length; i++) {
            rgb[i] = bin[i] == 1 ? BLACK : WHITE;
        }
        return rgb;
    }

    /**
     * 复制成可以显示的ARGB图片
     */
    public static BufferedImage change2Image(BufferedImage image) {
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return result;
    }
}
