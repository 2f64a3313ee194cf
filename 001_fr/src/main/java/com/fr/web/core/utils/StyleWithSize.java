/*
 * Pairs a cell style with its pixel width and height. Only the width can change after
 * construction.
 */
package com.fr.web.core.utils;

import com.fr.base.Style;

import java.awt.Dimension;

/**
 * 单元格的样式及其宽高(像素)
 */
public class StyleWithSize {

	private Style style;
	private int width;
	private int height;

	public StyleWithSize(Style style, int width, int height) {
		this.style = style;
		this.width = width;
		this.height = height;
	}

	public Style getStyle() {
		return style;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * @return 宽高
	 */
	public Dimension getDimension() {
		// Builds a new Dimension on each call, so changing it does not touch this object.
		return new Dimension(width, height);
	}
}
