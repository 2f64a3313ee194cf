/*
 * Getter and setter pair for a widget's empty-input hint text.
 */
package com.fr.form.ui;

/**
 * 有水印(输入框为空时显示的提示文字)的控件
 */
public interface WaterMark {

    public String getWaterMark();

    public void setWaterMark(String waterMark);
}
