/*
 * Holds a mutable width and height as doubles, with value equality against any Dimension2D.
 */
package com.fr.base;

import java.awt.geom.Dimension2D;
import java.io.Serializable;

/**
 * 用double表示的宽高.
 */
public class DoubleDimension2D extends Dimension2D implements Serializable {

    private double width;
    private double height;

    public DoubleDimension2D() {
        this(0, 0);
    }

    public DoubleDimension2D(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Compares the sides with ==, so a NaN side never equals anything, not even the same object.
     */
    public boolean equals(Object obj) {
        return obj instanceof Dimension2D && ((Dimension2D) obj).getWidth() == width
                && ((Dimension2D) obj).getHeight() == height;
    }

    public int hashCode() {
        // Weights the width's raw bits by 31, adds the height's bits, and folds the 64-bit result
        // into an int by XOR-ing its upper and lower halves.
        long bits = Double.doubleToLongBits(width) * 31 + Double.doubleToLongBits(height);
        return (int) (bits ^ (bits >>> 32));
    }

    public String toString() {
        return "DoubleDimension2D[" + width + ", " + height + "]";
    }
}
