package com.fr.page;

import com.fr.stable.FCloneable;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 剪切页 对有效内容进行了“包裹”.
 * <p/>
 * <p>
 * 此类，负责输出分页时，各个报表的各个单独成块的页面内容。 <br>
 * 并且各个页面，一般为报表本身的内容 <br>
 * 报表解析程序，负责生成此块，并由本内容块，解析为各块页面输出内容
 */
public abstract class ClippedPage implements XMLWriter, FCloneable, ClippedPageProvider {

    /**
     * xml标签
     */
    public static final String XML_TAG = "ClippedPage";

    /**
     * Both offsets default to ZERO, but the constructor overwrites them with whatever is passed,
     * null included.
     */
    protected UNIT offsetX = UNIT.ZERO;                //X偏移值
    protected UNIT offsetY = UNIT.ZERO;                //Y偏移值
    protected int totalPageNumber;                  //总页数
    protected int currentPageNumber;                //当前页
    protected int firstPageNumber;                  //起始页
    protected int x;                              //X
    protected int y;                              //Y
    /**
     * The default of 72 is used for pixel sizes until deriveResolution is called.
     */
    protected int resolution = 72;                  //分辨率

    /**
     * 构造函数.
     *
     * @param offsetX X偏移值
     * @param offsetY Y偏移值
     * @param x       clippedPage的最左边的x坐标
     * @param y       clippedPage的最上面的y坐标
     */
    public ClippedPage(UNIT offsetX, UNIT offsetY, int x, int y) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.x = x;
        this.y = y;
    }

    /**
     * 返回X偏移.
     *
     * @return the offset x
     */
    public UNIT getOffsetX() {
        return this.offsetX;
    }

    /**
     * 返回Y偏移.
     *
     * @return the offset y
     */
    public UNIT getOffsetY() {
        return this.offsetY;
    }


    /**
     * 获取报表总页数.
     *
     * @return the int
     */
    public int getTotalPageNumber() {
        return this.totalPageNumber;
    }

    /**
     * 设置报表总页数.
     *
     * @param totalPageNumber the new total page number
     */
    public void setTotalPageNumber(int totalPageNumber) {
        this.totalPageNumber = totalPageNumber;
    }

    /**
     * 获取报表起始页.
     *
     * @return the int
     */
    public int getFirstPageNumber() {
        return this.firstPageNumber;
    }

    /**
     * 设置报表起始页.
     *
     * @param firstPageNumber the new first page number
     */
    public void setFirstPageNumber(int firstPageNumber) {
        this.firstPageNumber = firstPageNumber;
    }

    /**
     * 获取报表当前页.
     *
     * @return the int
     */
    public int getCurrentPageNumber() {
        return this.currentPageNumber;
    }

    /**
     * 设置报表当前页.
     *
     * @param currentPageNumber the new current page number
     */
    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    /**
     * 获取XY坐标.
     *
     * @return the xY
     */
    public int[] getXY() {
        // Returns a new array on each call, so changing it does not move the page.
        return new int[]{this.x, this.y};
    }


    /**
     * 在G2D上绘制Element.
     *
     * @param painter    页面绘制器
     * @param g2d        图形环境
     * @param resolution 分辨率
     */
    public abstract void paintPage(PagePainterProvider painter, Graphics2D g2d, int resolution);

    /**
     * 输出到HTML.
     *
     * @param converter 内容转换器
     * @param parentTag 父标签
     * @param paintRectangle  绘制在的小页位置和大小
     * @param repo      存储库
     */
    public abstract void writeHTML(HtmlWriteContent converter, Tag parentTag, Rectangle2D paintRectangle, Repository repo);

    /**
     * 返回有效区域的宽度.
     *
     * @return the actual width
     */
    public abstract UNIT getActualWidth();

    /**
     * 返回有效区域的高度.
     *
     * @return the actual height
     */
    public abstract UNIT getActualHeight();

    /**
     * 返回内容的总宽度.
     *
     * @return the content width
     */
    public abstract int getContentWidth();

    /**
     * 返回内容的总高度.
     *
     * @return the content height
     */
    public abstract int getContentHeight();

    /**
     * Write 到XML
     *
     * @param writer writer
     */
    public void writeXML(XMLPrintWriter writer){
        // Only the offsets are written, in FU. Page numbers, x, y and resolution are not stored.
        writer.startTAG("ClippedAttr")
                .attr("x", offsetX.toFU())
                .attr("y", offsetY.toFU())
                .end();
    }

    /**
     * 返回 ClippedPage对应的深度克隆.
     *
     * @return Clippedpage对应的深度克隆
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // The offsets are cloned so that changing a copy's UNIT leaves the original alone. The int
        // fields are copied by super.clone.
        ClippedPage cloned = (ClippedPage) super.clone();
        cloned.offsetX = (UNIT) this.offsetX.clone();
        cloned.offsetY = (UNIT) this.offsetY.clone();

        return cloned;
    }

    /**
     * Only stores the value. Pixel sizes are worked out again from it at each later call.
     */
    public void deriveResolution(int resolution) {
        this.resolution = resolution;
    }
}
