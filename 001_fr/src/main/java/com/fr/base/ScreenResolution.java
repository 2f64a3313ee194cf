/*
 * Finds the screen dpi once, falling back to 96 when headless or when the toolkit fails, and
 * caches it for later calls under the class lock.
 */
package com.fr.base;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * 屏幕分辨率(dpi). 没有显示器的服务器上为96.
 */
public class ScreenResolution {

    private static final int DEFAULT_RESOLUTION = 96;
    /**
     * A negative value means not yet computed; the first real dpi is stored and never refreshed.
     */
    private static int resolution = -1;

    private ScreenResolution() {
    }

    /**
     * 屏幕分辨率
     *
     * @return dpi
     */
    public static synchronized int getScreenResolution() {
        if (resolution < 0) {
            int dpi = DEFAULT_RESOLUTION;
            if (!GraphicsEnvironment.isHeadless()) {
                try {
                    dpi = Toolkit.getDefaultToolkit().getScreenResolution();
                } catch (Exception e) {
                    dpi = DEFAULT_RESOLUTION;
                }
            }
            resolution = dpi;
        }
        return resolution;
    }
}
