/*
 * Pairs a name with a classpath image path and loads the image lazily on first request, caching it
 * in a transient field.
 */
package com.fr.base;

import java.awt.Image;
import java.io.Serializable;

/**
 * 工具栏和按钮用的图标: 名字(也是网页上的样式类名)和类路径上的图片.
 */
public class Icon implements Serializable, Cloneable {

    private String name;
    private String imagePath;
    /**
     * Transient, so a deserialized icon starts without an image and reads it again when asked.
     */
    private transient Image image;

    public Icon(String name, String imagePath) {
        this.name = name;
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    /**
     * 图片在类路径上的位置
     *
     * @return 路径
     */
    public String getImagePath() {
        return imagePath;
    }

    /**
     * 图片, 第一次取时从类路径读
     *
     * @return 图片, 读不到时为null
     */
    public Image getImage() {
        if (image == null) {
            // A null result is not cached, so the next call tries reading again.
            image = BaseUtils.readImage(imagePath);
        }
        return image;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
