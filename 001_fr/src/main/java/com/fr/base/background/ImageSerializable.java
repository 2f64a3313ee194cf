/*
 * Wraps an AWT Image so that it can go through Java serialization. writeObject stores the image as
 * PNG bytes after the default fields, and readObject reads them back in the same order to rebuild
 * the image.
 */
package com.fr.base.background;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import javax.imageio.ImageIO;

/**
 * 可序列化的图片: 序列化时把图片存成png.
 */
public class ImageSerializable implements Serializable {

    /**
     * Image is not Serializable, so this field is skipped by default serialization and is written
     * as PNG bytes by writeObject instead.
     */
    private transient Image image;

    public ImageSerializable(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        BufferedImage buffered;
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            // getWidth/getHeight return -1 while the size is still unknown, and BufferedImage
            // rejects sizes below 1, so both are clamped to at least 1.
            int w = Math.max(1, image.getWidth(null));
            int h = Math.max(1, image.getHeight(null));
            buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = buffered.createGraphics();
            g2d.drawImage(image, 0, 0, null);
            g2d.dispose();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG keeps the alpha channel of the ARGB buffer, so transparency survives the round trip.
        ImageIO.write(buffered, "png", bytes);
        out.writeObject(bytes.toByteArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The reads must mirror the writes: first the default fields, then the single byte array.
        byte[] bytes = (byte[]) in.readObject();
        image = ImageIO.read(new ByteArrayInputStream(bytes));
    }
}
