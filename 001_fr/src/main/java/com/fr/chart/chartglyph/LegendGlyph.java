/*
 * Lays out and paints a chart legend built from LegendItem entries, placed on one side of the
 * chart by an integer position code. layoutLegendAndRefreshChartBounds is the entry point. It
 * measures a preferred legend size against the chart rectangle, places every item inside the
 * resulting legend rectangle, then shrinks the caller's chart rectangle in place so the plot
 * leaves room for the legend, and finally stores the legend rectangle as this glyph's bounds.
 * Measuring also sets the transient maxLabelWidth and drawInCutOrNot, which item placement copies
 * into each item, so the size pass must run before items are placed. Positions 1 and 3 flow items
 * horizontally over at most two rows, while every other code stacks them vertically.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CoreConstants;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * 整个图例所占的区域。该区域由各个条目组成。
 * 可以通过设置位置属性将图例放到图表的上下左右。
 */
public class LegendGlyph extends RectangleGlyph {
    private static final long serialVersionUID = 8315404889874481890L;

    /** BORDER 离各个Item的间隙 */
    private static final int PADDING_GAP = 4;
    /** 条目之间的间隙 */
    private static final int ROW_COL_GAP = 5;
    /** 在左右布局情形下 即图例放在图表左右两侧的情形下 图例的最大宽度占图表宽度的比例 */
    private static final double MAX_LEFT_WIDTH = 0.28;
    /** 用于判断条目是否需要剪断绘制的测试字符串 */
    private static final String TWO_FONT_AND_MORE = Inter.getLocText("Utils-The-Chart") + "...";
    /** 图例内部距离边框左边的间距 */
    private static final double START_WIDTH = 3;
    /** 图例内部距离边框顶部的间距 */
    private static final double START_HEIGHT = 3;

    /**
     * A null or empty array gives a zero-sized legend and skips item placement; null entries
     * inside the array are skipped when bounds are assigned.
     */
    private LegendItem[] items; // label集合
    /** 图例漂浮框的整体字体设置 */
    private FRFont font; // 字体
    // 位置：1 上，2 左，3 下，4 右，8 右上
    private int position = 4;
    // 条目label允许的最大宽度
    private transient double maxLabelWidth = 0.0;
    // 若条目被剪断绘制
    private transient boolean drawInCutOrNot = false;

    public LegendGlyph() {
    }

    public LegendGlyph(LegendItem[] legendItems) {
        setItems(legendItems);
    }

    /**
     * 设置图例的每条目
     * @param items 条目列表
     */
    public void setItems(LegendItem[] items) {
        this.items = items;
    }

    /**
     * 得到图例的条目
     * @return 图例的条目
     */
    public LegendItem[] getItems() {
        return this.items;
    }

    /**
     * 设置图例的字体
     * @param font 图例的字体
     */
    public void setFont(FRFont font) {
        this.font = font;
    }

    /**
     * 得到图例的字体
     * @return 图例的字体
     */
    public FRFont getFont() {
        return this.font;
    }

    /**
     * 设定图例的位置
     * @param position 图例的位置
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 得到图例的位置
     * @return 图例的位置
     */
    public int getPosition() {
        return position;
    }

    /**
     * 获取所有的可选择的子
     * @return 可选择的子迭代器
     */
    public Iterator selectableChildren() {
        // No children are reported as selectable, so legend entries are not offered individually
        // for selection through this glyph.
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * 绘制图例外框
     * @param g Graphics
     * @param resolution 分辨率
     */
    @Override
    public void draw(Graphics g, int resolution) {
        if (!visible) {
            return;
        }

        // The superclass paints first, so items are drawn over whatever it renders for the legend
        // rectangle.
        super.draw(g, resolution);

        Graphics2D g2d = (Graphics2D) g;
        // The previous clip is kept so it can be restored at the end, whatever the items do
        // inside.
        Shape oldClip = g2d.getClip();
        // Clipping to the legend bounds keeps long labels or stretched items from painting over
        // the plot area.
        g2d.clip(getBounds());
        // Item bounds are relative to the legend's top-left corner (the layout starts them near
        // START_WIDTH/START_HEIGHT), so the origin is moved there before drawing.
        g2d.translate(bounds.getX(), bounds.getY());

        // 绘制每一个item
        if (getItems() != null) {
            for (int i = 0; i < getItems().length; i++) {
                getItems()[i].draw(g2d, font, resolution);
            }
        }

        // The translation is undone before the clip is restored, which returns the Graphics to the
        // exact state it had on entry.
        g2d.translate(-bounds.getX(), -bounds.getY());
        g2d.setClip(oldClip);
    }

    /**
     * 布局图例的位置，并重新计算Chart的wholebounds
     * @param chartBounds 图表的bounds
     * @param width_gap 间距
     * @param height_gap 间距
     * @param resolution 分辨率
     */
    public void layoutLegendAndRefreshChartBounds(Rectangle2D chartBounds, double width_gap, double height_gap, int resolution) {
        // The order matters: items can only be placed once the legend size is known, and the chart
        // rectangle can only be shrunk afterwards. chartBounds is mutated, so the caller sees the
        // reduced plot area.
        Rectangle2D legendBounds = layoutLegendBounds(chartBounds, resolution);
        refreshItemBoundsWithLegendBounds(legendBounds, resolution);
        refreshChartBoundsWithLegendBounds(chartBounds, legendBounds, width_gap, height_gap);

        // The stored bounds may become a rounded rectangle depending on isRoundBorder, while
        // layout above works on the plain rectangle.
        setBounds(ChartBaseUtils.rectangle2RoundRectangle(legendBounds, isRoundBorder()));
    }

    // 根据当前的图表的bounds和图例自身的数据得到图例的bounds并返回.
    private Rectangle2D layoutLegendBounds(Rectangle2D chartBounds, int resolution) {
        // 得到图例左上角点的x坐标.
        double legendX = getLegendX(chartBounds, resolution);
        // 得到图例左上角点的y坐标.
        double legendY = getLegendY(chartBounds, resolution);
        // 根据位置的不同得到图例的宽度.
        double legendWidth = getLegendWidth(chartBounds, resolution);
        // 根据位置的不同得到图例的高度.
        double legendHeight = getLegendHeight(chartBounds, resolution);

        // Each getter runs the full size measurement again, so sizing happens several times per
        // layout. Each run rewrites maxLabelWidth and drawInCutOrNot with the same values for the
        // same input.
        return new Rectangle2D.Double(legendX, legendY, legendWidth, legendHeight);
    }

    // 根据图例的布局信息刷新图表的bounds.
    private void refreshChartBoundsWithLegendBounds(Rectangle2D chartBounds, Rectangle2D legendBounds, double widthGap, double heightGap) {
        // Only one side of the chart gives up space: left moves x, top moves y, and bottom keeps
        // the origin but loses height.
        double refreshChartX = refreshChartBoundsXWithLegendBounds(chartBounds, legendBounds, widthGap);
        double refreshChartY = refreshChartBoundsYWithLegendBounds(chartBounds, legendBounds, heightGap);

        double refreshChartWidth = refreshChartBoundsWidthWithLegendBounds(chartBounds, legendBounds, widthGap);
        double refreshChartHeigth = refreshChartBoundsHeightWithLegendBounds(chartBounds, legendBounds, heightGap);

        chartBounds.setFrame(refreshChartX, refreshChartY, refreshChartWidth, refreshChartHeigth);
    }

    // 刷新图表的bounds的x.
    private double refreshChartBoundsXWithLegendBounds(Rectangle2D chartBounds, Rectangle2D legendBounds, double widthGap) {
        // Only a left legend pushes the plot right. For example, x 0, legend width 80 and gap 10
        // give a new x of 90.
        if (getPosition() == 2) {
            return chartBounds.getX() + legendBounds.getWidth() + widthGap;
        }
        return chartBounds.getX();
    }

    // 刷新图表的bounds的y.
    private double refreshChartBoundsYWithLegendBounds(Rectangle2D chartBounds, Rectangle2D legendBounds, double heightGap) {
        // Only a top legend pushes the plot down. A bottom legend keeps y and takes its space from
        // the height instead.
        if (getPosition() == 1) {
            return chartBounds.getY() + heightGap + legendBounds.getHeight();
        }
        return chartBounds.getY();
    }

    // 刷新图表的bounds的width.
    private double refreshChartBoundsWidthWithLegendBounds(Rectangle2D chartBounds, Rectangle2D legendBounds, double widthGap) {
        // Any code other than 1 and 3, including 4 and 8, takes width. For example, width 400,
        // legend 80 and gap 10 leave 310.
        if (getPosition() == 3 || getPosition() == 1) {
            return chartBounds.getWidth();
        }
        return chartBounds.getWidth() - widthGap - legendBounds.getWidth();
    }

    // 刷新图表的bounds的height.
    private double refreshChartBoundsHeightWithLegendBounds(Rectangle2D chartBounds, Rectangle2D legendBounds, double heightGap) {
        // Top and bottom legends take height. For example, height 300, legend 37 and gap 10 leave
        // 253. With an empty legend the gap is still removed.
        if (getPosition() == 3 || getPosition() == 1) {
            return chartBounds.getHeight() - heightGap - legendBounds.getHeight();
        }
        return chartBounds.getHeight();
    }

    // 得到图例的x坐标的值
    private double getLegendX(Rectangle2D chartBounds, int resolution) {
        // Right and top-right legends are flush with the chart's right edge. Top, bottom and any
        // unlisted code are centred; for example, chart x 0, width 400 and legend width 200 give x
        // = 100.
        if (getPosition() == 2) {
            return chartBounds.getX();
        } else if (getPosition() == 4 || getPosition() == 8) {
            return chartBounds.getX() + chartBounds.getWidth() - getLegendWidth(chartBounds, resolution);
        } else {
            // top bottom position, legend在图表的中间
            return chartBounds.getX() + (chartBounds.getWidth() - getLegendWidth(chartBounds, resolution)) / 2;
        }
    }

    // 得到图例的y坐标的值
    private double getLegendY(Rectangle2D chartBounds, int resolution) {
        // Top and top-right legends start at the chart's top edge, and bottom ones end at its
        // bottom edge. Left, right and unlisted codes are centred vertically; for example, height
        // 300 and legend height 100 give y = 100.
        if (getPosition() == 1) {
            return chartBounds.getY();
        } else if (getPosition() == 3) {
            return chartBounds.getY() + chartBounds.getHeight() - getLegendHeight(chartBounds, resolution);
        } else if (getPosition() == 8) {
            return chartBounds.getY();
        } else {
            // left right position, legend在图表的中间
            return chartBounds.getY() + (chartBounds.getHeight() - getLegendHeight(chartBounds, resolution)) / 2;
        }
    }

    // 得到图例本身的宽度
    private double getLegendWidth(Rectangle2D chartBounds, int resolution) {
        return prefferedLegendSizeWithChartBounds(chartBounds, resolution).getWidth();
    }

    // 得到图例的高度.
    private double getLegendHeight(Rectangle2D chartBounds, int resolution) {
        return prefferedLegendSizeWithChartBounds(chartBounds, resolution).getHeight();
    }

    /**
     *得到图例本身的宽度和高度，根据图例的摆放位置和bounds本身来得到当前的宽度和高度.
     *@param chartBounds 图表的bounds
     *@param resolution 分辨率
     *@return 图例的宽度和高度
     */
    private Dimension2D prefferedLegendSizeWithChartBounds(Rectangle2D chartBounds, int resolution) {
        // No items means a 0x0 size, so the legend occupies nothing, though the caller's gaps are
        // still applied.
        if (ArrayUtils.isEmpty(getItems())) {
            return new Dimension();
        }

        // The chart rectangle itself is handed down as the available space, so the helpers'
        // legendBounds parameter here is really the chart area.
        if (isInTopAndBottom()) {
            return preLegendDim4TopAndBottom(chartBounds, resolution);
        } else {
            return preLegendDim4LeftAndRight(chartBounds, resolution);
        }
    }

    // 图例处于上和下的时候：对于每一个条目的显示，是否会空间不够
    private boolean isNotEnough4ItemInTopAndBottom(double preWidth, Dimension2D itemDim, Rectangle2D legendItemBounds) {
        // Tests whether the item plus its trailing gap would pass the right edge. For example,
        // preWidth 3, item 60 and gap 5 give 68, which does not fit a width of 60.
        return preWidth + itemDim.getWidth() + ROW_COL_GAP > legendItemBounds.getWidth();
    }

    // 图例处于左和右的时候：对于每一个条目的显示，是否会空间不够
    private boolean isNoEnough4ItemInLeftAndRight(double preHeight, Dimension2D itemDim, Rectangle2D legendItemBounds) {
        // Same test vertically: the item's bottom plus the gap must not pass the available height.
        return preHeight + itemDim.getHeight() + ROW_COL_GAP > legendItemBounds.getHeight();
    }

    /**
     *根据图例的bounds得到Item的布局.
     *@param legendBounds 图例的区域
     *@param resolution 分辨率
     */
    private void refreshItemBoundsWithLegendBounds(Rectangle2D legendBounds, int resolution) {
        // Empty legends keep whatever bounds their items already had.
        if (ArrayUtils.isEmpty(getItems())) {
            return;
        }

        if (isInTopAndBottom()) {
            refreshItem4TopAndBottom(legendBounds, resolution);
        } else {
            refreshItem4LeftAndRight(legendBounds, resolution);
        }

    }

    /**
     * Places items left to right in a first row, wrapping at most once. Each item's origin is
     * preWidth/preHeight shifted by +1 (-PADDING_GAP + ROW_COL_GAP). For example, the first item
     * lands at (4, 4); with width 60 the next lands at x = 69.
     */
    private void refreshItem4TopAndBottom(Rectangle2D legendBounds, int resolution) {
        double preWidth = START_WIDTH;
        double preHeight = START_HEIGHT;

        double startWidth = preWidth;

        // 判断图例条目是否已经换行
        boolean hasReline = false;
        // 当前条目是否换了行之后还会比较长
        boolean hasNotEnoughAffterReline = false;

        for (int i = 0; i < getItems().length; i++) {
            Dimension2D itemDim = getItems()[i].prefferedSize(font, resolution);
            // Fits in the current row, so the item is placed at its preferred size and the cursor
            // advances by its width plus the gap.
            if (!isNotEnough4ItemInTopAndBottom(preWidth, itemDim, legendBounds) && !hasNotEnoughAffterReline) {
                refresItemBounds(i, preWidth - PADDING_GAP + ROW_COL_GAP, preHeight - PADDING_GAP + ROW_COL_GAP, itemDim);
                preWidth += itemDim.getWidth() + ROW_COL_GAP;
            } else if (preWidth == startWidth) {
                Dimension2D dim = new DoubleDimension2D(legendBounds.getWidth() - 2 * PADDING_GAP, itemDim.getHeight());
                // On the second row such an item is the last one placed, and layout stops there.
                if (hasReline) {
                    refresItemBounds(i, preWidth - PADDING_GAP + ROW_COL_GAP, PADDING_GAP + ROW_COL_GAP + dim.getHeight(), dim);
                    return;
                }
                // 保证一定能画上
                refresItemBounds(i, preWidth - PADDING_GAP + ROW_COL_GAP, PADDING_GAP, dim);
                // After a stretched first-row item, preHeight becomes the second row's base. Items
                // that follow are placed one below it while preWidth stays at the start.
                preHeight = 2 * PADDING_GAP + itemDim.getHeight();
                hasReline = true;
            } else {
                // A second overflow after wrapping gives this item null bounds, so its draw does
                // nothing, and placement stops.
                if (hasReline) {
                    // 已经换过行，放不下的条目不再显示
                    setItemBoundsNull(i);
                    return;
                }

                hasReline = true;
                preWidth = START_WIDTH;
                // Starts the second row. For item height 12 the new row's y is 4 + 12 + 5 = 21,
                // and it is used as is without the +1 shift.
                preHeight = PADDING_GAP + itemDim.getHeight() + ROW_COL_GAP;

                // Even at the row start the item is too wide, so it is stretched to the legend
                // width and placement ends.
                if (isNotEnough4ItemInTopAndBottom(preWidth, itemDim, legendBounds)) {
                    // 说明当前的Item比上面的都长, 保证能够显示出来即可
                    Dimension2D dim = new DoubleDimension2D(legendBounds.getWidth() - 2 * PADDING_GAP, itemDim.getHeight());
                    refresItemBounds(i, preWidth - PADDING_GAP + ROW_COL_GAP, preHeight, dim);
                    return;
                }

                refresItemBounds(i, preWidth - PADDING_GAP + ROW_COL_GAP, preHeight, itemDim);
                preWidth += itemDim.getWidth() + ROW_COL_GAP;
            }
        }
    }

    // 不考虑空间够不够, 但是需要考虑, 每个Item都不够长的情况
    private Dimension2D preLegendDim4TopAndBottom(Rectangle2D legendBounds, int resolution) {
        // 根据legendBounds是否能放下条目，来设置当前条目的截断显示
        initMaxLegendWidth4DrawisCut(legendBounds, resolution);

        // Mirrors refreshItem4TopAndBottom's cursor logic, but only to compute width and height,
        // so both must change together. tmpWidth keeps the first row's width once a wrap happens.
        double preWidth = START_WIDTH;
        double preHeight = START_HEIGHT;
        double startWidth = preWidth;
        double maxSize = 0;
        // 判断图例条目是否已经换行
        boolean hasReline = false;

        // 换行前第一行的宽度
        double tmpWidth = 0;

        for (int i = 0; i < getItems().length; i++) {
            Dimension2D itemDim = getItems()[i].prefferedSize(font, resolution);

            if (isNotEnough4ItemInTopAndBottom(preWidth, itemDim, legendBounds)) {
                if (hasReline) {
                    break;
                } else {
                    // The very first item already overflows, so the legend takes the full width
                    // and a two-row height. For item height 12 that is 8 + 5 + 24 = 37.
                    if (preWidth == startWidth) {
                        preWidth = legendBounds.getWidth();
                        preHeight = 2 * PADDING_GAP + ROW_COL_GAP + itemDim.getHeight() * 2;
                        break;
                    }
                    hasReline = true;
                    tmpWidth = preWidth;
                    preWidth = START_WIDTH;
                    // The wrapped item alone is still too wide, so the width is clamped to the
                    // full available width.
                    if (isNotEnough4ItemInTopAndBottom(preWidth, itemDim, legendBounds)) {
                        // 还是放不下的话, 占满图例的宽度
                        preWidth = legendBounds.getWidth();
                        preHeight = 2 * PADDING_GAP + ROW_COL_GAP + itemDim.getHeight() * 2;
                        break;
                    }
                    preWidth += itemDim.getWidth() + ROW_COL_GAP;
                    preHeight = 2 * PADDING_GAP + ROW_COL_GAP + itemDim.getHeight() * 2;
                }
            } else {
                // The row height follows the tallest fitted item. One row of height 12 gives 8 +
                // 12 = 20, and two rows give 8 + 5 + 24 = 37.
                maxSize = Math.max(maxSize, itemDim.getHeight());
                if (hasReline) {
                    preHeight = 2 * PADDING_GAP + ROW_COL_GAP + maxSize * 2;
                } else {
                    preHeight = 2 * PADDING_GAP + maxSize;
                }

                preWidth += itemDim.getWidth() + ROW_COL_GAP;
            }
        }

        // The result is as wide as the longer of the two rows.
        return new DoubleDimension2D(Math.max(tmpWidth, preWidth), preHeight);
    }

    // 考虑左右的情形
    private Dimension2D preLegendDim4LeftAndRight(Rectangle2D legendBounds, int resolution) {
        // 根据legendBounds是否能放下条目，来设置当前条目的截断显示
        initMaxLegendWidth4DrawisCut(legendBounds, resolution);

        // Sums item heights while they fit. The width is the widest item plus both paddings,
        // capped by maxLabelWidth. For example, a chart width of 500 caps it at 140, so a 150-wide
        // item (158 with padding) yields 140.
        double preWidth = START_WIDTH;
        double preHeight = START_HEIGHT;
        double maxSize = 0;

        // 都是左对齐
        for (int i = 0; i < getItems().length; i++) {
            Dimension2D itemDim = getItems()[i].prefferedSize(font, resolution);
            // Stops at the first item that would pass the chart height, and later items are not
            // counted.
            if (isNoEnough4ItemInLeftAndRight(preHeight, itemDim, legendBounds)) {
                // 当widget太小时，结束
                break;
            }
            maxSize = Math.max(maxSize, itemDim.getWidth());
            preWidth = 2 * PADDING_GAP + maxSize;
            preHeight += itemDim.getHeight() + ROW_COL_GAP;
        }

        return new DoubleDimension2D(Math.min(maxLabelWidth, preWidth), preHeight);
    }

    /**
     * 将图例的bounds传递进来，主要是约束每一个条目的label在绘制时候被裁剪
     * @param legendBounds 图例的区域
     * @param resolution int
     */
    private void initMaxLegendWidth4DrawisCut(Rectangle2D legendBounds, int resolution) {
        if (legendBounds == null) {
            return;
        }

        if (isInTopAndBottom()) {
            // Top or bottom legends may use the full chart width; side legends are limited to
            // MAX_LEFT_WIDTH of it.
            maxLabelWidth = legendBounds.getWidth();
        } else {
            // 当在左右位置的时候，图例框也有最大宽度的限制
            maxLabelWidth = legendBounds.getWidth() * MAX_LEFT_WIDTH;
        }

        // A null legend font falls back to the default FRFont, so measuring still works.
        Font testFont = (font == null ? FRFont.getInstance().applyResolutionNP(resolution) : font.applyResolutionNP(resolution));

        double testWidth = GraphHelper.stringWidth(TWO_FONT_AND_MORE, testFont, CoreConstants.DEFAULT_FRC);
        // 测试字符串放不下时，条目剪断绘制
        this.drawInCutOrNot = testWidth > (maxLabelWidth - 2 * PADDING_GAP - testFont.getSize() / 2 - ROW_COL_GAP);
    }

    /**
     * Every item's x is 3 - 4 + 5 = 4. Because the legend height came from the same accumulation
     * in preLegendDim4LeftAndRight, each item counted there passes the height check here.
     */
    private void refreshItem4LeftAndRight(Rectangle2D legendBounds, int resolution) {
        // 都是左对齐， 保证有2的倍数的padding_gap的空隙, 即可
        double preWidth = START_WIDTH;
        double preHeight = START_HEIGHT;

        // Items wider than the legend's inner width are narrowed to it, and their labels are then
        // clipped or shortened when drawn.
        double realMaxItemWidth = legendBounds.getWidth() - 2 * PADDING_GAP;

        for (int i = 0; i < getItems().length; i++) {
            Dimension2D itemDim = getItems()[i].prefferedSize(font, resolution);
            if (isNoEnough4ItemInLeftAndRight(preHeight, itemDim, legendBounds)) {
                // 当widget太小时，结束
                break;
            }

            // 如果它比最大条目宽就只给最大的条目宽度
            if (itemDim.getWidth() <= realMaxItemWidth) {
                refresItemBounds(i, preWidth - PADDING_GAP + ROW_COL_GAP, preHeight - PADDING_GAP + ROW_COL_GAP, itemDim);
            } else {
                Dimension2D realDim = new DoubleDimension2D(realMaxItemWidth, itemDim.getHeight());
                refresItemBounds(i, preWidth - PADDING_GAP + ROW_COL_GAP, preHeight - PADDING_GAP + ROW_COL_GAP, realDim);
            }

            // The cursor advances by the item's preferred height even when its width was narrowed.
            preHeight += itemDim.getHeight() + ROW_COL_GAP;
        }
    }

    // 更新一个Item的Bounds
    private void refresItemBounds(int index, double x, double y, Dimension2D dim) {
        // Also stamps the current cut flag on the item, so drawInCutOrNot must already be computed
        // by a size pass.
        if (getItems()[index] == null) {
            return;
        }

        getItems()[index].setBounds(new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight()));
        getItems()[index].setDrawInCut(drawInCutOrNot);
    }

    // 清空Item的bounds
    private void setItemBoundsNull(int index) {
        if (getItems()[index] == null) {
            return;
        }
        // Null bounds make LegendItem.draw return early, hiding the entry.
        getItems()[index].setBounds(null);
    }

    private boolean isInTopAndBottom() {
        // Only codes 1 and 3 use horizontal row layout; every other code uses the vertical stack.
        return (getPosition() == 1 || getPosition() == 3);
    }

    /**
     * 判断两个图例框是否相同
     * @param ob 比较对象
     * @return true --- 两个相同
     */
    @Override
    public boolean equals(Object ob) {
        // Position, font and item array are compared through ComparatorUtils on top of the
        // superclass's equality.
        return ob instanceof LegendGlyph
            && super.equals(ob)
            && ((LegendGlyph) ob).position == this.position
            && ComparatorUtils.equals(((LegendGlyph) ob).font, this.font)
            && ComparatorUtils.equals(((LegendGlyph) ob).items, this.items);
    }

    /**
     * JSONObject
     * @return tojsonObject
     * @throws JSONException
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();

        js.put("position", this.position);

        if (this.font != null) {
            js.put("font", this.font.toJSONObject());
        }

        // The "items" and "font" keys are omitted entirely when empty or null, rather than written
        // as empty values.
        if (this.items != null && this.items.length > 0) {
            JSONArray itemsJS = new JSONArray();
            for (int i = 0; i < items.length; i++) {
                itemsJS.put(items[i].toJSONObject());
            }
            js.put("items", itemsJS);
        }

        return js;
    }
}
