package com.fr.page;

import com.fr.stable.xml.XMLable;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * 页眉或页脚: 左, 中, 右三部分, 每部分是若干页眉页脚元素.
 */
public interface ReportHFProvider extends XMLable {
    List getLeftList();

    List getCenterList();

    List getRightList();

    /**
     * 在页面的页眉(页脚)区域画出.
     *
     * @param g2d 画笔
     * @param hfBounds 页眉(页脚)区域
     * @param hfWidth 宽度
     * @param curPageNumber 当前页码
     * @param totalPageNumber 总页数
     * @param firstPageNumber 起始页码
     * @param isPrint 是否打印
     * @param resolution 分辨率
     */
    void paint(Graphics2D g2d, Rectangle2D hfBounds, int hfWidth, int curPageNumber, int totalPageNumber,
               int firstPageNumber, boolean isPrint, int resolution);

    Object clone() throws CloneNotSupportedException;
}
