/*
 * Serializable holder for a cell's four borders, where each side keeps an int line style and a
 * Color that are read and set on their own, with no checks and no link between sides. A new
 * instance starts with every style at 0 and every color null until the setters run. clone() makes
 * a shallow copy, so the copy shares the same Color objects while the int styles are copied by
 * value.
 */
package com.fr.base;

import java.awt.Color;
import java.io.Serializable;

/**
 * 单元格四边的边框: 每边一个线型(见GraphHelper)和颜色.
 */
public class CellBorderStyle implements Serializable, Cloneable {

    /**
     * Style codes are stored as given, with no range check, and default to 0.
     */
    private int topStyle;
    private Color topColor;
    private int bottomStyle;
    private Color bottomColor;
    private int leftStyle;
    private Color leftColor;
    private int rightStyle;
    private Color rightColor;

    public CellBorderStyle() {
    }

    public int getTopStyle() {
        return topStyle;
    }

    public void setTopStyle(int topStyle) {
        this.topStyle = topStyle;
    }

    public Color getTopColor() {
        return topColor;
    }

    public void setTopColor(Color topColor) {
        this.topColor = topColor;
    }

    public int getBottomStyle() {
        return bottomStyle;
    }

    public void setBottomStyle(int bottomStyle) {
        this.bottomStyle = bottomStyle;
    }

    public Color getBottomColor() {
        return bottomColor;
    }

    public void setBottomColor(Color bottomColor) {
        this.bottomColor = bottomColor;
    }

    public int getLeftStyle() {
        return leftStyle;
    }

    public void setLeftStyle(int leftStyle) {
        this.leftStyle = leftStyle;
    }

    public Color getLeftColor() {
        return leftColor;
    }

    public void setLeftColor(Color leftColor) {
        this.leftColor = leftColor;
    }

    public int getRightStyle() {
        return rightStyle;
    }

    public void setRightStyle(int rightStyle) {
        this.rightStyle = rightStyle;
    }

    public Color getRightColor() {
        return rightColor;
    }

    public void setRightColor(Color rightColor) {
        this.rightColor = rightColor;
    }

    /**
     * Works through Object.clone because the class implements Cloneable, so the declared
     * CloneNotSupportedException is not thrown here.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
