/*
 * Finds edges in an image and returns them as a new image of opaque white edge pixels on opaque
 * black. process turns the image to grey, smooths it, takes Sobel gradients, thins them with
 * nonMaxSuppress and keeps the linked strong edges with hysteresis. width and height are set in
 * process and read by every helper, so the helpers work only within a process call. setSourceImage
 * must be called before process.
 */
package com.fr.base.chart;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Canny边缘检测: 灰度化, 高斯平滑, Sobel求梯度, 非极大值抑制, 双阈值连接.
 * 结果是黑底白边的图片.
 */
public class CannyTest {

    private static final float GAUSSIAN_SIGMA = 1.4f;
    /**
     * A radius of 2 gives a 5-tap kernel.
     */
    private static final int GAUSSIAN_RADIUS = 2;
    /**
     * Both thresholds are measured on the Sobel magnitude of the smoothed 0-255 grey values.
     */
    private static final float LOW_THRESHOLD = 2.5f;
    private static final float HIGH_THRESHOLD = 7.5f;
    private static final int EDGE = 0xffffffff;
    private static final int BACKGROUND = 0xff000000;

    private Image sourceImage;
    private BufferedImage edgeImage;
    /**
     * Set at the start of process, and used by all later steps to turn x, y into the row-major
     * index y*width+x.
     */
    private int width;
    private int height;

    public CannyTest() {
    }

    public void setSourceImage(Image sourceImage) {
        this.sourceImage = sourceImage;
    }

    public Image getSourceImage() {
        return sourceImage;
    }

    /**
     * 检测后的边缘图片, process之前为null
     */
    public Image getEdgeImage() {
        return edgeImage;
    }

    /**
     * 对源图片做边缘检测
     */
    public void process() {
        width = sourceImage.getWidth(null);
        height = sourceImage.getHeight(null);
        int[] pixels = image2pixels(sourceImage);
        float[] gray = new float[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Luminance with the ITU-R BT.601 weights; the alpha byte is ignored.
            gray[i] = 0.299f * ((p >> 16) & 0xff) + 0.587f * ((p >> 8) & 0xff) + 0.114f * (p & 0xff);
        }
        float[] smooth = gaussian(gray);
        float[] magnitude = new float[width * height];
        float[] gx = new float[width * height];
        float[] gy = new float[width * height];
        // The outermost ring of pixels is skipped because its 3x3 neighbourhood would fall outside
        // the image, so its gradient stays 0.
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                // Sobel x: the right column minus the left column, with the centre row weighted 2.
                // For example, a vertical step from 0 to 100 gives 100+200+100=400.
                gx[i] = smooth[i - width + 1] + 2 * smooth[i + 1] + smooth[i + width + 1]
                        - smooth[i - width - 1] - 2 * smooth[i - 1] - smooth[i + width - 1];
                gy[i] = smooth[i + width - 1] + 2 * smooth[i + width] + smooth[i + width + 1]
                        - smooth[i - width - 1] - 2 * smooth[i - width] - smooth[i - width + 1];
                magnitude[i] = (float) Math.hypot(gx[i], gy[i]);
            }
        }
        float[] suppressed = nonMaxSuppress(magnitude, gx, gy);
        int[] result = hysteresis(suppressed);
        edgeImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        edgeImage.setRGB(0, 0, width, height, result, 0, width);
    }

    private float[] gaussian(float[] data) {
        float[] kernel = new float[GAUSSIAN_RADIUS * 2 + 1];
        float sum = 0;
        for (int i = -GAUSSIAN_RADIUS; i <= GAUSSIAN_RADIUS; i++) {
            // With sigma 1.4 the raw weights for offsets 0, 1 and 2 are about 1, 0.775 and 0.360.
            // They sum to about 3.27, so after dividing by the sum they are about 0.306, 0.237 and
            // 0.110, and flat regions keep their value.
            kernel[i + GAUSSIAN_RADIUS] = (float) Math.exp(-(i * i) / (2 * GAUSSIAN_SIGMA * GAUSSIAN_SIGMA));
            sum += kernel[i + GAUSSIAN_RADIUS];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        float[] tmp = new float[data.length];
        float[] res = new float[data.length];
        // The Gaussian is separable, so a horizontal pass into tmp followed by a vertical pass
        // into res matches a full 5x5 blur with 10 rather than 25 multiplies per pixel.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float v = 0;
                for (int k = -GAUSSIAN_RADIUS; k <= GAUSSIAN_RADIUS; k++) {
                    // Out-of-range taps are clamped to the nearest edge pixel, which repeats the
                    // border instead of darkening it.
                    int xx = Math.min(width - 1, Math.max(0, x + k));
                    v += kernel[k + GAUSSIAN_RADIUS] * data[y * width + xx];
                }
                tmp[y * width + x] = v;
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float v = 0;
                for (int k = -GAUSSIAN_RADIUS; k <= GAUSSIAN_RADIUS; k++) {
                    int yy = Math.min(height - 1, Math.max(0, y + k));
                    v += kernel[k + GAUSSIAN_RADIUS] * tmp[yy * width + x];
                }
                res[y * width + x] = v;
            }
        }
        return res;
    }

    /**
     * 只保留梯度方向上的局部最大值
     */
    private float[] nonMaxSuppress(float[] magnitude, float[] gx, float[] gy) {
        float[] res = new float[magnitude.length];
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                float m = magnitude[i];
                if (m == 0) {
                    continue;
                }
                double angle = Math.toDegrees(Math.atan2(gy[i], gx[i]));
                // Opposite gradient directions compare the same pair of neighbours, so the angle
                // is folded into [0, 180).
                if (angle < 0) {
                    angle += 180;
                }
                int offset;
                // The angle is rounded to the nearest of 0, 45, 90 or 135 degrees, and the offset
                // picks the neighbour pair along that direction. For example, 30 degrees selects
                // i±(width+1), the diagonal neighbours down-right and up-left.
                if (angle < 22.5 || angle >= 157.5) {
                    offset = 1;
                } else if (angle < 67.5) {
                    offset = width + 1;
                } else if (angle < 112.5) {
                    offset = width;
                } else {
                    offset = width - 1;
                }
                // Ties are kept through >=, so two equal neighbouring maxima both survive. The
                // indices stay in range because x and y are interior.
                if (m >= magnitude[i + offset] && m >= magnitude[i - offset]) {
                    res[i] = m;
                }
            }
        }
        return res;
    }

    /**
     * 高于高阈值的点是边, 与之相连且高于低阈值的点也是边
     */
    private int[] hysteresis(float[] data) {
        int[] res = new int[data.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = BACKGROUND;
        }
        List stack = new ArrayList();
        for (int i = 0; i < data.length; i++) {
            // Each strong pixel not yet marked starts a depth-first flood over its 8 neighbours,
            // using an explicit stack rather than recursion.
            if (data[i] >= HIGH_THRESHOLD && res[i] != EDGE) {
                res[i] = EDGE;
                stack.add(new Integer(i));
                while (!stack.isEmpty()) {
                    int p = ((Integer) stack.remove(stack.size() - 1)).intValue();
                    int px = p % width;
                    int py = p / width;
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int nx = px + dx;
                            int ny = py + dy;
                            // This keeps neighbour coordinates inside the image, so the flat index
                            // can never wrap onto the next or previous row.
                            if (nx < 0 || ny < 0 || nx >= width || ny >= height) {
                                continue;
                            }
                            int n = ny * width + nx;
                            // Marking a pixel as EDGE before pushing it also records it as
                            // visited, so each pixel is pushed at most once. For example, in a
                            // chain 8, 3, 3, 2, the 8 seeds the flood, both 3s join it and the 2
                            // stays background.
                            if (res[n] != EDGE && data[n] >= LOW_THRESHOLD) {
                                res[n] = EDGE;
                                stack.add(new Integer(n));
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * 图片转成ARGB像素数组, 按行排列
     *
     * @param image 图片
     * @return 像素
     */
    public static int[] image2pixels(Image image) {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        BufferedImage buffered;
        // An image that is not already an INT_ARGB BufferedImage is first drawn into a new one of
        // that type.
        if (image instanceof BufferedImage && ((BufferedImage) image).getType() == BufferedImage.TYPE_INT_ARGB) {
            buffered = (BufferedImage) image;
        } else {
            buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = buffered.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        // The pixels come back row by row as ARGB ints, so pixel (x, y) is at index y*w+x, which
        // is the layout process relies on.
        return buffered.getRGB(0, 0, w, h, null, 0, w);
    }
}
