/*
 * Declares the print setup values shared by the xls and xlsx print setup wrappers.
 */
package com.fr.io.exporter.POIWrapper;

/**
 * Excel打印设置的操作
 */
public interface POIPrintSetupAction {

    public void setPaperSize(short size);

    public void setLandscape(boolean landscape);

    public void setLeftToRight(boolean leftToRight);

    public void setHeaderMargin(double margin);

    public void setFooterMargin(double margin);
}
