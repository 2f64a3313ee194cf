/*
 * Renders an HTML string into a JPEG file under the current environment's directory, using a Swing
 * text pane for the layout.
 */
package com.fr.fs.web.htmltojpg;

import com.fr.base.FRContext;
import com.fr.stable.StableUtils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JTextPane;

/**
 * 把一段html画成图片
 */
public class GraphUtils {

    private static final int DEFAULT_WIDTH = 800;

    private GraphUtils() {
    }

    /**
     * 把html画成jpg, 存为工程目录下dirName文件夹里的imageName.jpg
     */
    public static void toImages(String html, String imageName, String dirName) throws IOException {
        JTextPane pane = new JTextPane();
        pane.setContentType("text/html");
        pane.setText(html);
        // Fixes the layout width at DEFAULT_WIDTH before the preferred size is read; the pane is
        // then resized to that size.
        pane.setSize(DEFAULT_WIDTH, Integer.MAX_VALUE / 2);
        Dimension size = pane.getPreferredSize();
        // Clamped to at least 1, because BufferedImage rejects a width or height of zero.
        int width = Math.max(1, size.width);
        int height = Math.max(1, size.height);
        pane.setSize(width, height);

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        try {
            new PrintView(pane).paintPage(g2);
        } finally {
            // Disposed in the finally block, so the graphics context is released even if painting
            // throws.
            g2.dispose();
        }

        File dir = new File(FRContext.getCurrentEnv().getPath(), dirName);
        // Creates the target folder before the image is written.
        StableUtils.mkdirs(dir);
        ImageIO.write(image, "jpg", new File(dir, imageName + ".jpg"));
    }
}
