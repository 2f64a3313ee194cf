/*
 * Paper size, margins and orientation as an XML-serializable, cloneable setting. The default
 * implementation treats PORTRAIT as its default and writes only other orientations.
 */
package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.stable.xml.XMLable;

/**
 * 纸张设置: 纸张大小, 页边距, 方向.
 */
public interface PaperSettingProvider extends XMLable {
    int PORTRAIT = 0;
    int LANDSCAPE = 1;

    PaperSize getPaperSize();

    void setPaperSize(PaperSize paperSize);

    Margin getMargin();

    void setMargin(Margin margin);

    /**
     * 方向, PORTRAIT 或 LANDSCAPE.
     */
    int getOrientation();

    void setOrientation(int orientation);

    Object clone() throws CloneNotSupportedException;
}
