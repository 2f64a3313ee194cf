/*
 * Three boolean flags for a poly block, each false by default, with a shallow clone and value
 * equality over all three.
 */
package com.fr.report.stable;

import java.io.Serializable;

/**
 * 聚合块的属性: 结果中块的宽度(高度)是否固定不随内容扩展, 以及是否显示块的标题.
 */
public class PolyBlockAttr implements Cloneable, Serializable {
    private boolean freezeWidth = false;
    private boolean freezeHeight = false;
    private boolean showTitle = false;

    public boolean isFreezeWidth() {
        return freezeWidth;
    }

    public void setFreezeWidth(boolean freezeWidth) {
        this.freezeWidth = freezeWidth;
    }

    public boolean isFreezeHeight() {
        return freezeHeight;
    }

    public void setFreezeHeight(boolean freezeHeight) {
        this.freezeHeight = freezeHeight;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof PolyBlockAttr && freezeWidth == ((PolyBlockAttr) o).freezeWidth
                && freezeHeight == ((PolyBlockAttr) o).freezeHeight && showTitle == ((PolyBlockAttr) o).showTitle;
    }

    /**
     * Packs the three flags into the values 1, 2 and 4, giving each combination a distinct hash
     * from 0 to 7 that agrees with equals; for example, freezeWidth plus showTitle gives 1 + 4 =
     * 5.
     */
    public int hashCode() {
        return (freezeWidth ? 1 : 0) + (freezeHeight ? 2 : 0) + (showTitle ? 4 : 0);
    }
}
