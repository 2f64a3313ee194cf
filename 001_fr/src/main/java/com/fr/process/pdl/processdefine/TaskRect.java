package com.fr.process.pdl.processdefine;

/**
 * 节点图标在流程图上占的矩形
 */
public class TaskRect {

    private int x;
    private int y;
    private int width;
    private int height;

    public TaskRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
