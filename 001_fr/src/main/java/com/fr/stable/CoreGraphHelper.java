/*
 * Creates images with each side raised to at least 1, e.g. width 0 and height 20 give a 1 by 20
 * image.
 */
package com.fr.stable;

import java.awt.image.BufferedImage;

/**
 * 画图的基本方法
 */
public class CoreGraphHelper {

    private CoreGraphHelper() {
    }

    /**
     * 建立图片; 宽或高不大于0时按1建立, 避免BufferedImage报错
     */
    public static BufferedImage createBufferedImage(int width, int height, int imageType) {
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), imageType);
    }
}
