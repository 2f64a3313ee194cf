/*
 * A rectangle whose position and size are UNIT lengths, with public fields and matching accessors.
 * It converts to a pixel java.awt.Rectangle for a given dpi and compares by value through
 * UNIT.equals.
 */
package com.fr.stable.unit;

import com.fr.stable.FCloneable;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * 用长度单位表示的矩形
 */
public class UnitRectangle implements FCloneable, Serializable {

    public UNIT x;
    public UNIT y;
    public UNIT width;
    public UNIT height;

    public UnitRectangle() {
        this(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO);
    }

    public UnitRectangle(UNIT x, UNIT y, UNIT width, UNIT height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public UnitRectangle(UnitRectangle rect) {
        // Copies the four references, not the UNIT objects, so both rectangles share them.
        this(rect.x, rect.y, rect.width, rect.height);
    }

    public UNIT getX() {
        return x;
    }

    public UNIT getY() {
        return y;
    }

    public UNIT getWidth() {
        return width;
    }

    public UNIT getHeight() {
        return height;
    }

    public void setX(UNIT x) {
        this.x = x;
    }

    public void setY(UNIT y) {
        this.y = y;
    }

    public void setWidth(UNIT width) {
        this.width = width;
    }

    public void setHeight(UNIT height) {
        this.height = height;
    }

    /**
     * 指定dpi下以像素表示的矩形
     */
    public Rectangle toRectangle(int dpi) {
        // Each of the four values is converted on its own with toPixI.
        return new Rectangle(x.toPixI(dpi), y.toPixI(dpi), width.toPixI(dpi), height.toPixI(dpi));
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof UnitRectangle)) {
            return false;
        }
        UnitRectangle r = (UnitRectangle) obj;
        return x.equals(r.x) && y.equals(r.y) && width.equals(r.width) && height.equals(r.height);
    }

    public int hashCode() {
        // Multiplication binds tighter than XOR, so this computes x ^ (y*31) ^ (width*17) ^
        // (height*7) on the FU values, and the cast keeps the low 32 bits. Equal rectangles hash
        // equally as long as equal UNITs report equal FU.
        return (int) (x.toFU() ^ y.toFU() * 31 ^ width.toFU() * 17 ^ height.toFU() * 7);
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone points at the same UNIT objects.
        return super.clone();
    }

    public String toString() {
        return "UnitRectangle[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
    }
}
