/*
 * Loads one image from a fixed local file, extracts its edges with a 3x3 convolution, and shows
 * the original and the filtered result side by side. init does all the loading and filtering,
 * while paint and getResultImage only read the fields it fills.
 */
package com.fr.chart.somenouse;

import com.fr.general.FRLogger;
import com.fr.stable.image4j.util.ImageUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JApplet;

public class JuanTest extends JApplet {
    //卷积核
    float[] elements = {0.0f, -1.0f, 0.0f, -1.0f, 4.0f, -1.0f, 0.0f, -1.0f, 0.0f};
    Image img;
    int w, h;
    java.awt.MediaTracker mt;

    BufferedImage bimg;
    BufferedImage newImg;

    public void init() {
        getContentPane().setLayout(new java.awt.BorderLayout());

        try {
            String imageName = "d:/1.png";
            File imageFile = new File(imageName);
            img = ImageIO.read(imageFile);
            mt = new MediaTracker(this);
            mt.addImage(img, 0);
            // Blocks until the image is fully loaded, so the width and height read next are real
            // values.
            mt.waitForAll();
            w = img.getWidth(this);
            h = img.getHeight(this);
            BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D big = bi.createGraphics();
            big.drawImage(img, 0, 0, this);
            bimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Kernel kernel = new Kernel(3, 3, elements);
            java.awt.RenderingHints rh = null;
            // The kernel's weights sum to zero, so flat areas turn black and only intensity
            // changes remain; EDGE_NO_OP copies the one-pixel border unchanged.
            ConvolveOp cop = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, rh);
            cop.filter(bi, bimg);
            newImg= ImageUtil.change2Image(bimg);
        } catch (Exception e) {
            FRLogger.getLogger().error("Error In Test: " + e.getMessage(), e);
        }
    }

    //返回最后的图片
    public Image getResultImage(){
        return newImg;
    }

    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.drawImage(img, 0, 0, w, h, this);
        // The result is drawn at x = w, right beside the original, so a 200-pixel-wide source
        // fills 400 pixels.
        g2.drawImage(newImg, w, 0, w, h, this);
    }
}
