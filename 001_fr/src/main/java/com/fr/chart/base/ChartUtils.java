/*
 * Provides static drawing helpers for charts. Colours are shifted in HSB space, with hue wrapping
 * and saturation and brightness clamped, while alpha is kept or set. A polyline stored in a
 * GeneralPath is turned into a smooth cubic curve through the same points. Fixed category arrays
 * are provided for sample data, and the current preset colour style is fetched from the
 * server-side manager.
 */
package com.fr.chart.base;

import com.fr.base.ChartPreStyleServerManager;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 图表绘制用到的工具: 颜色的明暗变化, 折线转曲线, 示例数据的分类.
 */
public class ChartUtils {

    /**
     * This count is a compile-time constant, so it is already set when the static arrays below
     * call createStockCategory.
     */
    private static final int STOCK_CATEGORY_COUNT = 32;
    private static final double CURVE_SMOOTH = 6.0;

    /**
     * 示例数据用的日期分类(6个)
     */
    public static final Object[] LONG_CATEGORY_DATE = new Object[]{
            "2010-01-01", "2010-02-01", "2010-03-01", "2010-04-01", "2010-05-01", "2010-06-01"};

    /**
     * 示例数据用的文字分类(6个)
     */
    public static final Object[] LONG_CATEGORY_STRING = new Object[]{"A", "B", "C", "D", "E", "F"};

    /**
     * 股价图示例数据用的日期分类(32个, 与股价图示例的开盘价等个数相同)
     */
    public static final Object[] STOCK_CATEGORY_DATE = createStockCategory(true);

    /**
     * 股价图示例数据用的文字分类(32个)
     */
    public static final Object[] STOCK_CATEGORY_STRING = createStockCategory(false);

    private ChartUtils() {
    }

    /**
     * Dates are zero-padded to two digits. For example, i=0 gives "2010-01-01", i=9 gives
     * "2010-01-10", and i=31 gives "2010-02-01". The text variant gives "1" through "32".
     */
    private static Object[] createStockCategory(boolean isDate) {
        Object[] res = new Object[STOCK_CATEGORY_COUNT];
        for (int i = 0; i < res.length; i++) {
            // 2010年1月的1日至31日, 再加2月1日
            res[i] = isDate ? (i < 31 ? "2010-01-" + (i < 9 ? "0" : "") + (i + 1) : "2010-02-01") : String.valueOf(i + 1);
        }
        return res;
    }

    /**
     * 返回预定义样式中当前选中的配色
     *
     * @return 配色, 没有时为null
     */
    public static AttrFillStyle getColorFillStyleInPre() {
        return ChartPreStyleServerManager.getInstance().getCurrentStyle();
    }

    /**
     * 在基础颜色的色相, 饱和度, 亮度上各加上一个增量得到新的颜色, 结果限制在0~1之间, 透明度不变.
     *
     * @param baseColor  基础颜色
     * @param hue        色相增量
     * @param saturation 饱和度增量
     * @param brightness 亮度增量
     * @return 新颜色
     */
    public static Color getColorFromBaseColor(Color baseColor, double hue, double saturation, double brightness) {
        if (baseColor == null) {
            return null;
        }
        float[] hsb = Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), null);
        float h = (float) (hsb[0] + hue);
        // The hue wraps around instead of clamping. For example, 1.1 becomes 0.1 and -0.1 becomes
        // 0.9.
        h = h - (float) Math.floor(h);
        float s = (float) Math.max(0, Math.min(1, hsb[1] + saturation));
        float b = (float) Math.max(0, Math.min(1, hsb[2] + brightness));
        // getHSBColor gives an opaque colour, so the base colour's alpha is copied onto the
        // result.
        Color color = Color.getHSBColor(h, s, b);
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), baseColor.getAlpha());
    }

    /**
     * 立体渐变的起始色: 比基础颜色亮一些, 带透明度
     */
    public static Color getShadeStartColor(Color color, float alpha) {
        // Saturation drops by 0.1 and brightness rises by 0.1 before the alpha is applied.
        return withAlpha(getColorFromBaseColor(color, 0, -0.1, 0.1), alpha);
    }

    /**
     * 立体渐变的结束色: 比基础颜色暗一些, 带透明度
     */
    public static Color getShadeEndColor(Color color, float alpha) {
        return withAlpha(getColorFromBaseColor(color, 0, 0.1, -0.1), alpha);
    }

    private static Color withAlpha(Color color, float alpha) {
        if (color == null) {
            return null;
        }
        // alpha is scaled from the 0 to 1 range to 0 to 255. For example, 0.5 gives 128. Values
        // outside 0 to 1 make the Color constructor throw IllegalArgumentException.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(alpha * 255));
    }

    /**
     * 把points中按顺序记录的折线点, 用经过各点的平滑曲线(三次贝塞尔)接到path后面.
     * path没有当前点时先移到第一个点, 否则连线到第一个点.
     *
     * @param path   接收曲线的路径
     * @param points 记录折线点的路径
     */
    public static void curveTo(GeneralPath path, GeneralPath points) {
        List list = new ArrayList();
        float[] coords = new float[6];
        // Only move and line points are collected. Curve and close segments in points are ignored.
        for (PathIterator it = points.getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
                list.add(new Point2D.Float(coords[0], coords[1]));
            }
        }
        if (list.isEmpty()) {
            return;
        }
        Point2D first = (Point2D) list.get(0);
        // getCurrentPoint is null on an empty path. A lineTo is skipped when the path already ends
        // at the first point, so no zero-length segment is added.
        Point2D current = path.getCurrentPoint();
        if (current == null) {
            path.moveTo((float) first.getX(), (float) first.getY());
        } else if (!current.equals(first)) {
            path.lineTo((float) first.getX(), (float) first.getY());
        }
        int size = list.size();
        for (int i = 0; i < size - 1; i++) {
            // At the ends, p0 and p3 are clamped to the endpoints themselves. With a single point,
            // the loop does not run and only the move or line to that point is added.
            Point2D p0 = (Point2D) list.get(Math.max(0, i - 1));
            Point2D p1 = (Point2D) list.get(i);
            Point2D p2 = (Point2D) list.get(i + 1);
            Point2D p3 = (Point2D) list.get(Math.min(size - 1, i + 2));
            // Catmull-Rom样条转成贝塞尔的控制点
            float c1x = (float) (p1.getX() + (p2.getX() - p0.getX()) / CURVE_SMOOTH);
            float c1y = (float) (p1.getY() + (p2.getY() - p0.getY()) / CURVE_SMOOTH);
            // For example, with points (0,0), (10,10) and (20,0), the first segment gets c1 =
            // (1.67, 1.67), c2 = (10 - 20/6, 10) = (6.67, 10), and ends at (10,10).
            float c2x = (float) (p2.getX() - (p3.getX() - p1.getX()) / CURVE_SMOOTH);
            float c2y = (float) (p2.getY() - (p3.getY() - p1.getY()) / CURVE_SMOOTH);
            path.curveTo(c1x, c1y, c2x, c2y, (float) p2.getX(), (float) p2.getY());
        }
    }
}
