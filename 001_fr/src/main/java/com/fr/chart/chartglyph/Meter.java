/*
 * Lays out and paints a dial gauge with coloured range bands, radial ticks and labels, a
 * triangular needle, a numeric readout, a unit string and an optional title, all inside the
 * rectangle held in bounds. draw drives one pass in a fixed order: resetBeforeDraw rewrites the
 * style's tick size and, in design type 0, its range and bands; initTransientValue then derives
 * the dial angle, gaps, radius, centre and outline; the painting steps run last and read the
 * transient fields that layout left behind. The shared MeterStyle is mutated on every draw. Values
 * are divided by ten to the style's order for display, while angles are computed from the unscaled
 * values.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.stable.CoreConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.LineMetrics;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.batik.ext.awt.LinearGradientPaint;

public class Meter extends SpecialGlyph {

    /**
     * Transient fields are excluded from serialization; every draw recomputes them, so a
     * deserialized meter lays itself out again.
     */
    private static final long serialVersionUID = 3950923513149375891L;

    /**
     * Angle in Java 2D degrees (counterclockwise from 3 o'clock) that points straight up; the dial
     * is centred on it.
     */
    private static final double BASIC_ANGLE = 90;
    /**
     * The three dial sweeps, in degrees, that initTransientValue snaps the style's meter angle to:
     * 180, 270 and 360.
     */
    private static final int CIR = 360;
    private static final int PIE = 180;
    private static final int CHORD = 270;
    private static final int DEFAULT_HEIGHT = 250;
    private static final int DEFALULT_WIDTH = 470;
    /**
     * Number of major tick steps across the range; getTickSize divides the rounded span by it, and
     * resetAutoMax multiplies it back to get the end value.
     */
    private static final int INTERVAL = 9;
    /**
     * Needle tip distance as a fraction of the radius.
     */
    private static final double POINTEREND = 0.8275;
    /**
     * Pixels trimmed from the bounds before sizing the dial; drawTickLine also uses it as the gap
     * between the outer tick end and the rim.
     */
    private static final double METER_WIDTH_OFF = 8;
    private static final int HUNDRED = 100;
    private static final int TEN = 10;
    /**
     * Seed step for getTickSize; it is scaled by ten while the span exceeds one, and its multiples
     * are tried until they cover the span.
     */
    private static final double BASE = 0.09;
    /**
     * currentGap is recomputed as this fraction of the radius, capped at MAXCURSIZE.
     */
    private static final double GAPBASE = 0.07;
    /**
     * Distance between the needle's two base points, as a fraction of innerRadius.
     */
    private static final double POINTER = 0.35;
    /**
     * Font size bounds for the value readout; MAXCURSIZE also caps currentGap.
     */
    private static final int MAXCURSIZE = 20;
    private static final int MINCURSIZE = 8;
    /**
     * Sweeps below this angle (only the 180 dial after snapping) get their outline shifted by
     * OFFANGLE.
     */
    private static final double METER_ANOTHER_ANGLE = 190;
    private static final double OFFANGLE = 5;
    // 表盘和内容物整体间隔的默认值
    private static final int DEFAULT_LABEL_GAP = 8;
    // 表盘和当前值间隙的默认值
    private static final int DEFAULT_CURRENT_GAP = 16;
    // 内圆半径相对表盘半径的比例
    private static final double INNER_RADIUS_RATIO = 0.14;

    // 表盘和内容物整体间隔
    private int labelGap = DEFAULT_LABEL_GAP;
    // 表盘和当前值的间隙
    private int currentGap = DEFAULT_CURRENT_GAP;
    /**
     * The starting fraction is overwritten in initTransientValue by INNER_RADIUS_RATIO times the
     * radius, so from then on it holds pixels.
     */
    private double innerRadius = .14;

    /**
     * Raw value, not divided by the order; the readout divides it, but the needle angle uses it as
     * is.
     */
    private double value; // Value to display.

    private TextGlyph titleGlyph; // 表盘标题
    private MeterStyle meterStyle;   // Meter的样式.
    /**
     * Only the origin is used to translate the graphics; the whole layout is computed relative to
     * it, and getShape shifts the outline back.
     */
    private Rectangle2D bounds; // Meter边界

    // 以下是一些临时变量
    private transient double meterMiddleX;
    /**
     * Left over from the previous layout and read by adjuetRadius before it is set again, so it
     * starts at zero on the first draw.
     */
    private transient double meterMiddleY; // Meter表盘的中心位置
    /**
     * Not transient and never computed here; setMaxLabelDim must be called before draw, because
     * adjuetRadius dereferences it without a check.
     */
    private Dimension2D maxLabelDim; // 表盘周围的数字标签最大尺寸
    private transient double radius;     // Meter 表盘的半径
    /**
     * Java 2D degrees from valueToAngle; the extent is negative, so the dial sweeps clockwise from
     * the start value to the end value.
     */
    private transient double startAngle;  // Meter 表盘的起始角度
    private transient double extentAngle;  // Meter 表盘的角度范围
    private transient int joinType;  // Meter 表盘的类别

    /**
     * Widest band drawn so far, which drawTickLine uses as the tick offset; it is only ever raised
     * here, never reset between draws.
     */
    private transient double maxOuterSize = 0;
    /**
     * Band thickness of the last drawn interval, 0.23 of the reduced radius; it is reused by the
     * tick and readout code.
     */
    private transient double arcWidth = 0;
    private transient Dimension2D titleDim = new DoubleDimension2D(0, 0);

    /**
     * Dial outline in coordinates relative to bounds; getShape offsets it by the bounds origin.
     */
    private Arc2D meterShape; // Meter 内的主要图形


    /**
     * 构造函数
     */
    public Meter() {
    }


    /**
     * 构造函数
     */
    public Meter(TextGlyph title, double value, MeterStyle meterStyle) {
        // The setters are used so the constructor stores the same fields as later updates would.
        this.setTitle(title);
        this.setValue(value);
        this.meterStyle = meterStyle;
    }


    /**
     * 设置Meter边界
     */
    public void setBounds(Rectangle2D rect) {
        bounds = rect;
    }


    /**
     * 返回Meter边界
     */
    public Rectangle2D getBounds() {
        return bounds;
    }

    /**
     * 根据Graphics画出Meter
     */
    public void draw(Graphics g, int resolution) {
        // The style must be rewritten before layout, since initTransientValue and every painting
        // step read its range, intervals and tick size.
        resetBeforeDraw();
        initTransientValue(resolution);

        Graphics2D g2d = (Graphics2D) g;
        // Moves the origin to the bounds corner so every coordinate below can be relative; the
        // matching translate at the end restores the caller's origin.
        g2d.translate(bounds.getX(), bounds.getY());
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // 画出不同类型的Arc
        int iCount = meterStyle.getIntervalCount();
        // Bands are painted first so the ticks, readout and needle land on top of them.
        for (int i = 0; i < iCount; i++) {
            drawArcForInterval(g2d, meterStyle.getInterval(i), i);
        }
        drawTicks(g2d, resolution);
        drawDisplay(g2d);
        this.drawArrow(g2d);
        if (titleGlyph != null) {
            // Centres the title horizontally and places its bottom 7 pixels above the top of the
            // dial circle.
            titleGlyph.setBounds(new Rectangle2D.Double(meterMiddleX - titleDim.getWidth() / 2,
                    meterMiddleY - titleDim.getHeight() - radius - 7,
                    titleDim.getWidth(), titleDim.getHeight()));
            this.getTitle().draw(g2d, resolution);
        }
        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    /**
     * Public, but draw calls it on every pass; calling it alone changes the shared style's
     * intervals, tick size and possibly its range.
     */
    public void resetBeforeDraw() {
        meterStyle.clearAllInterval();
        meterStyle.convertAreaColor2List(value);

        // The tick size is computed from the style's current range before resetAutoMax replaces
        // that range, so in design type 0 the new end is 9 steps of this size.
        double tickSize = getTickSize();
        meterStyle.setTickSize(new Formula(Double.toString(tickSize)));
        this.resetAutoMax();
    }


    private void resetAutoMax() {
        // In design type 0, the range is forced to start at 0 and to end at 9 tick steps, scaled
        // back up by the order, then split into three equal coloured bands. With tickSize 9 and
        // order 0 the end is 81 and the bands are 0–27, 27–54 and 54–81.
        if (meterStyle.getDesignType() == 0) {
            meterStyle.clearAllInterval();//默认显示模式都清空原来的Area
            double start = 0;
            double end = start + meterStyle.getTickSizeFormula() * INTERVAL * getOrder();
            meterStyle.setStartValue(new Formula(Double.toString(start)));
            meterStyle.setEndValue(new Formula(Double.toString(end)));

            //刻度
            MeterInterval meterColorLess = new MeterInterval(Inter.getLocText("Chart_Meter_Field"),
                    new Formula("" + start), new Formula("" + (end / 3)));
            meterColorLess.setBackgroundColor(new Color(231, 71, 62));
            meterStyle.addInterval(meterColorLess);

            meterColorLess = new MeterInterval(Inter.getLocText("Chart_Meter_Field"),
                    new Formula("" + (end / 3)), new Formula("" + (end * 2 / 3)));
            meterColorLess.setBackgroundColor(new Color(252, 210, 9));
            meterStyle.addInterval(meterColorLess);

            meterColorLess = new MeterInterval(Inter.getLocText("Chart_Meter_Field"),
                    new Formula("" + (end * 2 / 3)), new Formula("" + end));
            meterColorLess.setBackgroundColor(new Color(77, 184, 73));
            meterStyle.addInterval(meterColorLess);
        }
    }

    /**
     * 获取当前值的宽度和高度
     */
    private Dimension2D getCurrentValueDim() {
        // Rounds the display value to two decimals and measures it in a fixed font of size
        // MAXCURSIZE; adjuetRadius uses only the height.
        double value = dealWithDoubleValue(this.value / this.getOrder());
        String s = (new Double(value)).toString();
        Font customFont = new Font("SimSun", Font.PLAIN, MAXCURSIZE);
        Rectangle2D r2d = customFont.getStringBounds(s, CoreConstants.DEFAULT_FRC);
        return new DoubleDimension2D(r2d.getWidth(), r2d.getHeight());
    }

    /**
     * 获取刻度标签的最大宽度和高度
     */
    public Dimension2D getTickLableDim() {
        // Measures every major tick label from start to end in scaled units and keeps the bounds
        // of the widest one, so labels can be given room around the dial.
        double orderNumber = this.getOrder();
        double start = this.meterStyle.getStartValueResult() / orderNumber;
        double end = this.meterStyle.getEndValueFormula() / orderNumber;
        double tickSize = this.meterStyle.getTickSizeFormula();
        Font font = new Font("Century Gothic", Font.PLAIN, 9);
        Rectangle2D labelDim;
        Rectangle2D maxDim = font.getStringBounds("", CoreConstants.DEFAULT_FRC);
        for (double tickValue = start; tickValue <= end; tickValue += tickSize) {
            String s = Utils.doubleToString(tickValue).trim();
            labelDim = font.getStringBounds(s, CoreConstants.DEFAULT_FRC);
            if (labelDim.getWidth() > maxDim.getWidth()) {
                maxDim = labelDim;
            }
        }
        return new DoubleDimension2D(maxDim.getWidth(), maxDim.getHeight());
    }

    private double dealWithDoubleValue(double temDouble) {
        // US symbols fix the decimal separator to a dot, so Double.parseDouble can read the
        // formatted text under any default locale; for example, 3.14159 becomes 3.14.
        DecimalFormat df = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(df.format(temDouble));
    }

    /**
     * The style's order n turns into the divisor 10^n; for n = 3 the divisor is 1000, so 25000
     * displays as 25.
     */
    private double getOrder() {
        int n = this.meterStyle.getOrder();
        return Math.pow(TEN, n);
    }

    // desc 获取当前刻度间隔的大小
    private double getTickSize() {
        // The span is measured in scaled units; both branches round it up to a multiple of a
        // power-of-ten base step and divide by INTERVAL.
        double orderNumber = this.getOrder();

        double gapValue = (this.meterStyle.getEndValueFormula() -
                this.meterStyle.getStartValueResult()) / orderNumber;
        if (gapValue < TEN) {
            // BigDecimal built from Double.toString keeps the repeated additions of base exact for
            // small spans, where double sums would drift.
            BigDecimal base = new BigDecimal(Double.toString(BASE));//选择基础
            BigDecimal end = new BigDecimal(Double.toString(this.meterStyle.getEndValueFormula() / orderNumber));
            BigDecimal start = new BigDecimal(Double.toString(this.meterStyle.getStartValueResult() / orderNumber));
            BigDecimal gap = end.subtract(start);
            // While the span is above one, the base is multiplied by ten; with start 0 and end 5,
            // the base becomes 0.9, multiples reach 5.4, and the tick size is 0.6.
            while (gap.doubleValue() > 1) {
                gap = gap.divide(gap, 10, BigDecimal.ROUND_HALF_EVEN);
                base = base.multiply(new BigDecimal(Double.toString(TEN)));
            }
            gap = base;
            while (gap.doubleValue() < end.subtract(start).doubleValue()) {
                gap = gap.add(base);
            }
            return gap.doubleValue() / INTERVAL;
        } else {
            double base = BASE;
            double end = this.meterStyle.getEndValueFormula() / orderNumber;
            double start = this.meterStyle.getStartValueResult() / orderNumber;
            double gap = end - start;
            // Worked example with start 0 and end 73: the span drops 73 → 7.3 → 0.73 while the
            // base climbs to 9, the multiples of 9 reach 81, and the tick size is 9.
            while (gap > 1) {
                gap /= TEN;
                base *= TEN;
            }
            gap = base;
            while (gap < end - start) {
                gap += base;
            }
            return gap / INTERVAL;
        }
    }

    /**
     * 调整表盘的半径大小,使之能完全完整显示.
     */
    private void adjuetRadius(double meterW, double meterH) {
        // Radius is computed twice. The first value is used only to test whether labels would
        // overflow the width; the second is computed after the width and height lose the room
        // needed for labels and the readout.
        int angle = this.getMeterStyle().getMeterAngle();
        Dimension2D labelDim = maxLabelDim;
        int coefficient = (meterStyle.getMeterAngle() == CIR ? 2 : 1);

        if (angle == CIR) {
            radius = Math.min(meterW, meterH) / 2;
        } else if (angle >= PIE) {
            // A dial wider than 180° reaches below the centre by r·sin((angle−180)/2), so the
            // height must hold r times one plus that. For 270 the integer half-difference is 45°,
            // which gives r = meterH / 1.707.
            radius = Math.min(meterH / (1 + Math.sin(Math.PI * ((angle - PIE) / 2) / PIE)), meterW / 2);
        } else {
            radius = Math.min(meterH, meterW / 2);
        }
        // If a label beside the dial would cross the half-width, the excess is removed from both
        // sides.
        if (labelDim.getWidth() + radius > bounds.getWidth() / 2) {
            meterW -= 2 * ((labelDim.getWidth() + radius - bounds.getWidth() / 2));
        }
        double endY = bounds.getHeight();
        double totalGap = this.getCurrentValueDim().getHeight() + currentGap;
        // Only the half dial checks whether the readout below the centre line would run past the
        // bottom edge.
        if (angle == PIE && meterMiddleY + (totalGap) > endY) {
            meterH -= (meterMiddleY + totalGap - endY);
        }
        // A full circle has labels both above and below, so it reserves twice the label height.
        meterH -= coefficient * labelDim.getHeight();

        if (angle == CIR) {
            radius = Math.min(meterW, meterH) / 2;
        } else if (angle >= PIE) {
            radius = Math.min(meterH / (1 + Math.sin(Math.PI * ((angle - PIE) / 2) / PIE)), meterW / 2);
        } else {
            radius = Math.min(meterH, meterW / 2);
        }
        // A dial taller than half the available height is pushed down so that it sits just under
        // the title.
        if (radius > meterH / 2) {
            meterMiddleY = radius + titleDim.getHeight();
        } else {
            meterMiddleY = meterH / 2;
        }
    }


    private void initTransientValue(int resolution) {
        // The title size is measured first because it reduces the height left for the dial and
        // sets meterMiddleY in adjuetRadius.
        if (titleGlyph != null) {
            String t = titleGlyph.getText();
            titleDim = GlyphUtils.calculateTextDimensionWithNoRotation(t, this.getMeterStyle().getTitleTextAttr(), resolution);
        }
        // Snaps the sweep that the style asks for to 180, 270 or 360; for example, a maximum arrow
        // angle of 200 gives a 270 dial outline. The bands, ticks and needle still use the
        // unsnapped angle.
        if (meterStyle.getMaxArrowAngle() <= PIE) {
            meterStyle.setMeterAngle(PIE);
        } else if (meterStyle.getMaxArrowAngle() <= CHORD) {
            meterStyle.setMeterAngle(CHORD);
        } else {
            meterStyle.setMeterAngle(CIR);
        }
        double gapHorizontal = 6;
        double gapVertical = 6;

        double meterW = bounds.getWidth() - METER_WIDTH_OFF - gapHorizontal; // 将表盘的宽度缩小一些
        double meterH = bounds.getHeight() - METER_WIDTH_OFF - gapVertical - titleDim.getHeight(); // 将表盘的高度缩小一些
        // The cast applies to the larger shortfall before the integer division by 100. At 270×200
        // the shortfall is max(200, 50) = 200, giving 2, so the gap is 8 − 2 = 6. Bounds larger
        // than the defaults give a negative shortfall and so widen the gap; the floor is 4.
        int labelgap = (int) Math.max(DEFALULT_WIDTH - meterW, DEFAULT_HEIGHT - meterH) / HUNDRED;
        labelGap = DEFAULT_LABEL_GAP - labelgap;
        labelGap = Math.max(labelGap, 4);

        // This currentGap only feeds adjuetRadius's bottom-edge check; it is replaced further down
        // by a value based on the radius.
        int curgap = (int) ((DEFAULT_HEIGHT - meterH) / HUNDRED);
        currentGap = DEFAULT_CURRENT_GAP - curgap;
        currentGap = Math.max(currentGap, 4);
        meterMiddleX = bounds.getWidth() / 2;

        if (meterStyle.getMeterAngle() == CIR) {
            radius = Math.min(meterW, meterH) / 2;
            adjuetRadius(meterW, meterH);
            // A full circle is always centred vertically in the bounds, whatever adjuetRadius
            // chose.
            meterMiddleY = bounds.getHeight() / 2;
        } else {
            int angle = this.getMeterStyle().getMeterAngle();
            if (angle > PIE) {
                radius = Math.min(meterH / (1 + Math.sin(Math.PI * ((angle - PIE) / 2) / PIE)), meterW / 2);
                adjuetRadius(meterW, meterH);
            } else {
                radius = Math.min(meterH, meterW / 2);
                adjuetRadius(meterW, meterH);
            }
        }
        // innerRadius is the needle hub radius, and it sets the needle's base width and the
        // readout offset.
        innerRadius = INNER_RADIUS_RATIO * radius;

        currentGap = (int) (radius * GAPBASE);
        currentGap = Math.min(MAXCURSIZE, currentGap);
        calculateMeterShape();
    }


    /**
     * 计算表盘形状,起始角度,角度范围等
     */
    private void calculateMeterShape() {
        // Only initTransientValue calls this, after the meter angle has been snapped. For 270 the
        // start angle is 225 and the extent is −270; for 180 they are 180 and −180.
        startAngle = valueToAngle(meterStyle.getStartValueResult(), this.getMeterStyle().getMeterAngle());
        extentAngle = valueToAngle(meterStyle.getEndValueFormula(), this.getMeterStyle().getMeterAngle()) - startAngle;
        joinType = Arc2D.OPEN;
        if (meterStyle.getMeterAngle() >= PIE) {
            joinType = Arc2D.CHORD;
            if (meterStyle.getMeterAngle() == CIR) {
                joinType = Arc2D.OPEN;
                // A full circle is drawn as a complete, positive 360° sweep rather than a derived
                // extent.
                extentAngle = CIR;
            }
        } else {
            joinType = Arc2D.PIE;
        }
        // On the 180 dial the extent is negative, so adding 5° to the start and subtracting 10°
        // from the extent gives a sweep from 185° to −5°.
        if (meterStyle.getMeterAngle() < METER_ANOTHER_ANGLE) {
            meterShape = new Arc2D.Double(meterMiddleX - radius, meterMiddleY - radius,
                    2 * radius, 2 * radius, startAngle + OFFANGLE * 1.0, extentAngle - OFFANGLE * 2.0,
                    joinType);
        } else {
            meterShape = new Arc2D.Double(meterMiddleX - radius, meterMiddleY - radius,
                    2 * radius, 2 * radius, startAngle, extentAngle, joinType);
        }
    }

    private void drawArrow(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(new Color(66, 111, 179));
        Arc2D arc;
        // The hub is a disc with a radius of 0.14 of the dial radius. On the half dial only its
        // upper half is used, with the chord along the centre line.
        double arcRadius = INNER_RADIUS_RATIO * radius;
        if (meterStyle.getMeterAngle() == PIE) {
            arc = new Arc2D.Double(meterMiddleX - arcRadius,
                    meterMiddleY - arcRadius,
                    arcRadius * 2.0, arcRadius * 2.0, 0, PIE, Arc2D.CHORD);

        } else {
            arc = new Arc2D.Double(meterMiddleX - arcRadius,
                    meterMiddleY - arcRadius, arcRadius * 2.0, arcRadius * 2.0, 0, CIR, Arc2D.CHORD);
        }
        // The needle and hub are drawn only when the value lies within the range, with both ends
        // included; values outside show no needle.
        if (getValue() >= meterStyle.getStartValueResult() &&
                getValue() <= meterStyle.getEndValueFormula()) {
            drawArrowAngle(g2d, arc);
        }
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }

    /**
     * Builds a triangle whose tip lies at POINTEREND·radius along the value angle. Its two base
     * points sit on the hub circle, rotated by ±asin(0.175) ≈ 0.176 rad, so they are
     * 0.35·innerRadius apart.
     */
    private GeneralPath getPointerPath() {
        double lineLength = POINTER * innerRadius;//指针线段的一半长，线段的顶点在半径为innerRadius的圆上
        double angle = Math.asin(lineLength / (2 * innerRadius));
        // Uses the unsnapped maximum arrow angle, like the bands and ticks, so the needle agrees
        // with them rather than with meterShape.
        double valueAngle = valueToAngle(value, meterStyle.getMaxArrowAngle());
        double aPointX = meterMiddleX + innerRadius * Math.cos(Math.PI * (valueAngle / 180.0) - angle);
        double aPointY = meterMiddleY - innerRadius * Math.sin(Math.PI * (valueAngle / 180.0) - angle);

        double bPointX = meterMiddleX + innerRadius * Math.cos(Math.PI * (valueAngle / 180.0) + angle);
        double bPointY = meterMiddleY - innerRadius * Math.sin(Math.PI * (valueAngle / 180.0) + angle);

        double startX = meterMiddleX + POINTEREND * radius * Math.cos(Math.PI * valueAngle / 180.0);
        double startY = meterMiddleY - POINTEREND * radius * Math.sin(Math.PI * valueAngle / 180.0);
        if (meterStyle.getMeterAngle() == PIE) {
            // On the half dial, the angles are tested against about 116.7° and 31.7°, which come
            // from 360·angle and 180·angle. Past either threshold, one base point is rotated a
            // further angle and the other moves to the centre.
            if (180 - angle * 360 < valueAngle) {
                aPointX = meterMiddleX + innerRadius * Math.cos(Math.PI * (valueAngle / 180.0) - 2 * angle);
                aPointY = meterMiddleY - innerRadius * Math.sin(Math.PI * (valueAngle / 180.0) - 2 * angle);
                bPointX = this.meterMiddleX;
                bPointY = this.meterMiddleY;
            }
            if (angle * 180 > valueAngle) {
                aPointX = meterMiddleX;
                aPointY = meterMiddleY;
                bPointX = meterMiddleX + innerRadius * Math.cos(Math.PI * (valueAngle / 180.0) + 2 * angle);
                bPointY = meterMiddleY - innerRadius * Math.sin(Math.PI * (valueAngle / 180.0) + 2 * angle);
            }
        }
        GeneralPath pointer = new GeneralPath();
        pointer.moveTo((float) startX, (float) startY);
        pointer.lineTo((float) aPointX, (float) aPointY);
        pointer.lineTo((float) bPointX, (float) bPointY);
        pointer.closePath();
        return pointer;
    }

    /**
     * The hub is filled after the needle so it covers the needle's base; all three gradient stops
     * use the same colour, so the fill is uniform.
     */
    private void drawArrowAngle(Graphics2D g2d, Arc2D arc) {
        GeneralPath pointer = this.getPointerPath();
        g2d.setColor(Color.RED);
        g2d.fill(pointer);

        Point2D blackCirclestartContent = new Point2D.Double(arc.getX(), arc.getY());
        Point2D blackCircleendContent = new Point2D.Double(arc.getX() + arc.getWidth(), arc.getY() + arc.getHeight());

        float[] blackCircledistContent = {0, (float) 0.5, 1};
        Color[] blackCirclecolorsContent = {new Color(66, 111, 179), new Color(66, 111, 179),
                new Color(66, 111, 179)};

        LinearGradientPaint paintblackCircleContent = new LinearGradientPaint(blackCirclestartContent, blackCircleendContent,
                blackCircledistContent, blackCirclecolorsContent);
        g2d.setPaint(paintblackCircleContent);
        g2d.fill(arc);
    }

    // 返回当前meter的shape
    public Shape getShape() {
        // Before the first draw there is no outline yet, so the whole bounds rectangle is
        // returned.
        if (meterShape == null) {
            return bounds;
        }
        return new Arc2D.Double(meterShape.getX() + bounds.getX(), meterShape.getY() + bounds.getY(), meterShape.getWidth()
                , meterShape.getHeight(), meterShape.getAngleStart(), meterShape.getAngleExtent(), meterShape.getArcType());
    }

    /**
     * 根据值的位置计算角度的位置
     */
    private double valueToAngle(double value, int angleRange) {
        // Maps the value linearly so that the start is at 90 + range/2 and the end is at 90 −
        // range/2. With range 270 and values from 0 to 100, 0 maps to 225, 50 to 90 (straight up)
        // and 100 to −45.
        value -= this.getMeterStyle().getStartValueResult();

        double baseAngle = angleRange / 2 + BASIC_ANGLE;
        return baseAngle - value / (this.getMeterStyle().getEndValueFormula() - this.getMeterStyle().getStartValueResult()) * angleRange;
    }

    /**
     * 根据中心坐标和位置画出不同含义的Arc
     */
    private void drawArcForInterval(Graphics2D g2d, MeterInterval interval, int index) {
        // Shares radius with every other step, so it is shrunk by labelGap for the band and
        // restored on both return paths; a missed restore would shift all later drawing.
        radius -= labelGap;
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(interval.getBackgroundColor());

        // Bands outside the range are clamped to it; a band whose clamped start passes its clamped
        // end is skipped.
        double begin = this.deal4Begin(index, interval);
        double end = this.deal4End(index, interval);
        if (begin > end) { //起始值大于结束值时不画
            g2d.setPaint(oldPaint);
            radius += labelGap;
            return;
        }

        double minAngle = valueToAngle(begin, this.getMeterStyle().getMaxArrowAngle());
        double maxAngle = valueToAngle(end, this.getMeterStyle().getMaxArrowAngle());

        g2d.setStroke(new BasicStroke(3.0f));

        double borderWidth = 0;

        // The band is 0.23 of the reduced radius thick and is filled by 3-pixel strokes of
        // concentric open arcs spaced one pixel apart. The extent is negative because higher
        // values have smaller angles.
        arcWidth = radius * 0.23;
        double minRadius = radius - borderWidth - arcWidth;
        maxOuterSize = Math.max(maxOuterSize, arcWidth);
        for (float i = (float) minRadius; i < radius - borderWidth; i = i + 1.0f) {
            Rectangle2D minBounds = new Rectangle2D.Double(meterMiddleX - i, meterMiddleY - i, 2.0f * i, 2.0f * i);
            g2d.draw(new Arc2D.Double(minBounds, minAngle, maxAngle - minAngle, Arc2D.OPEN));
        }
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
        radius += labelGap;
    }

    private double deal4Begin(int index, MeterInterval interval) {
        // When the interval's formula gives no number, the start falls back to an equal split:
        // with a range of 0–81 and 3 intervals, index 1 begins at 27. Anything below the range
        // start is raised to it.
        double count = meterStyle.getIntervalCount();
        //默认自动startValue
        double begin = meterStyle.getStartValueResult()
                + ((meterStyle.getEndValueFormula() - meterStyle.getStartValueResult()) * index) / count;
        Number min = ChartBaseUtils.formula2Number(interval.getBeginValue());

        if (min != null) {
            begin = min.doubleValue();
        }
        if (begin < meterStyle.getStartValueResult()) {
            begin = meterStyle.getStartValueResult();
        }
        return begin;
    }

    private double deal4End(int index, MeterInterval interval) {
        //默认自动endValue
        double count = meterStyle.getIntervalCount();
        // This mirrors deal4Begin, using the next split point (index + 1) as the default and
        // capping the result at the range end.
        double end = meterStyle.getStartValueResult()
                + ((meterStyle.getEndValueFormula() - meterStyle.getStartValueResult()) * (index + 1)) / count;
        Number max = ChartBaseUtils.formula2Number(interval.getEndValue());

        if (max != null) {
            end = max.doubleValue();
        }
        if (end > meterStyle.getEndValueFormula()) {
            end = meterStyle.getEndValueFormula();
        }
        return end;
    }

    private void drawTicks(Graphics2D g2d, int resolution) {
        // 画刻度以及数字
        double tickSize = meterStyle.getTickSizeFormula();
        double orderNumber = this.getOrder();
        // A positive tick size is needed so the stepping loops end; the loop values are in scaled
        // units, and drawTickLine gets them multiplied back by the order.
        if (tickSize > 0) {
            double startValue = this.meterStyle.getStartValueResult() / orderNumber;
            double endValue = this.meterStyle.getEndValueFormula() / orderNumber;
            if (startValue > endValue) {
                return;
            }
            Paint oldPaint = g2d.getPaint();
            g2d.setPaint(Color.BLACK);

            GeneralPath labelPath = new GeneralPath();
            // The label value runs in BigDecimal, starting one step below the start and advancing
            // before each use. Labels are therefore exact multiples, such as 0.3 where the double
            // sum gives 0.30000000000000004.
            BigDecimal temp = new BigDecimal(Double.toString(startValue));
            BigDecimal sub = temp.subtract(new BigDecimal(Double.toString(tickSize)));
            for (double tickValue = startValue; tickValue <= endValue; tickValue += tickSize) {
                sub = sub.add(new BigDecimal(Double.toString(tickSize)));
                if (tickValue == startValue || tickValue == endValue) {
                    drawTickLine(g2d, tickValue * orderNumber, true, true);
                } else {
                    drawTickLine(g2d, tickValue * orderNumber, false, true);
                }

                // On a full-circle sweep the end tick falls at the same angle as the start tick,
                // so its label would overprint the start label.
                if (meterStyle.getMaxArrowAngle() == CIR && tickValue == endValue) {
                    continue;
                }
                drawTickLabel(g2d, sub.doubleValue(), labelPath);
            }

            // Minor ticks use a fifth of the major step, and the remainder test skips the
            // positions of major ticks.
            for (double smallTick = startValue; smallTick <= endValue; smallTick += tickSize / 5.0) {
                if ((smallTick - startValue) % tickSize != 0) {
                    drawTickLine(g2d, smallTick * orderNumber, false, false);
                }
            }

            g2d.setPaint(oldPaint);
        }
    }

    // 画tick的线
    private void drawTickLine(Graphics2D g2d, double value, boolean isStartEnd, boolean isMain) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        double valueAngle = valueToAngle(value, this.getMeterStyle().getMaxArrowAngle());
        double borderWidth = METER_WIDTH_OFF;
        double start = 0;
        // Main ticks run from radius − arcWidth − labelGap out to radius − METER_WIDTH_OFF; minor
        // ticks stop arcWidth/2 sooner. With radius 100, labelGap 6 and arcWidth 21.62, main ticks
        // span 72.38 to 92 and minor ticks stop at 81.19.
        start = maxOuterSize;
        if (!isMain && !isStartEnd) {
            start -= arcWidth / 2;
        }
        double startX = meterMiddleX + (radius - borderWidth - maxOuterSize + start) * Math.cos(Math.PI * (valueAngle / 180.0));
        double startY = meterMiddleY - (radius - borderWidth - maxOuterSize + start) * Math.sin(Math.PI * (valueAngle / 180.0));

        double endX = meterMiddleX + (radius - arcWidth - labelGap) * Math.cos(Math.PI * (valueAngle / 180.0));
        double endY = meterMiddleY - (radius - arcWidth - labelGap) * Math.sin(Math.PI * (valueAngle / 180.0));

        // A thicker stroke is used only when the radius exceeds 100 pixels.
        g2d.setStroke(new BasicStroke(radius > HUNDRED ? 1.2f : 0.8f));
        g2d.setColor(Color.white);
        g2d.draw(new Line2D.Double(endX, endY, startX, startY));

        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    //画刻度旁边的数字
    private void drawTickLabel(Graphics2D g2d, double value, GeneralPath labelPath) {
        Font oldFont = g2d.getFont();
        Color oldColor = g2d.getColor();
        // The value arrives in scaled units for the label text and is multiplied by the order
        // again to find its angle.
        if (meterStyle.isTickLabelsVisible()) {
            double orderNumber = this.getOrder();
            double valueAngle = valueToAngle(value * orderNumber, this.getMeterStyle().getMaxArrowAngle());
            String tickLabel;
            if (meterStyle.getUnitFormat() != null) {
                tickLabel = meterStyle.getUnitFormat().format(Double.valueOf(Utils.doubleToString(value))).toString();
            } else {
                tickLabel = Utils.doubleToString(value);
            }
            g2d.setPaint(new Color(51, 51, 51));

            float fontSize = (float) 9.0;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2d.setFont(FRFont.getInstance("Century Gothic", Font.PLAIN, fontSize));

            FontMetrics fm = g2d.getFontMetrics();
            Rectangle2D r2d = getTextBounds(tickLabel, g2d, fm);
            // The label's baseline point sits on the full radius, so it lies outside the band. On
            // the left half (negative cosine) the label is shifted left by its own width so that
            // it extends away from the dial.
            double x = meterMiddleX + radius * Math.cos(Math.PI * (valueAngle / 180.0));
            double y = (meterMiddleY - radius * Math.sin(Math.PI * (valueAngle / 180.0)));

            if (radius * Math.cos(Math.PI * (valueAngle / 180.0)) < 0) {
                x -= r2d.getWidth();
            }
            Rectangle2D resultBounds = new Rectangle2D.Double(x, y, r2d.getWidth(), r2d.getHeight());
            // labelPath collects the rectangle of every label drawn in this pass. A label that
            // overlaps one already drawn is skipped, so lower values win collisions.
            if (labelPath.intersects(resultBounds)) {
                g2d.setFont(oldFont);
                g2d.setColor(oldColor);
                return;
            } else {
                labelPath.append(resultBounds, false);
            }
            g2d.drawString(tickLabel, (float) x, (float) y);

            if (fontSize <= 7.0f) {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }
        g2d.setFont(oldFont);
        g2d.setColor(oldColor);
    }


    /**
     * 将数值和单位显示在Meter上
     */
    private void drawDisplay(Graphics2D g2) {
        Font oldFont = g2.getFont();
        String valueString = "No value";
        // The readout shows the value divided by the order and rounded to two decimals; its layout
        // depends on the unsnapped maximum arrow angle.
        valueString = "" + dealWithDoubleValue(this.getValue() / this.getOrder());

        float fontSize = MAXCURSIZE;
        FRFont customFont = FRFont.getInstance("Century Gothic", Font.PLAIN, fontSize);
        g2.setFont(customFont);
        Rectangle2D r2d = customFont.getStringBounds(valueString, CoreConstants.DEFAULT_FRC);
        Dimension2D dim = new DoubleDimension2D(r2d.getWidth(), r2d.getHeight());

        g2.setStroke(new BasicStroke());
        double height = fontSize;
        double displayerWidth = dim.getWidth();
        double displayerX = meterMiddleX - dim.getWidth() / 2.0;
        double displayerY = meterMiddleY;

        double angle = meterStyle.getMaxArrowAngle();
        // For sweeps over 180°, this is the depth below the centre of the chord that joins the
        // dial's two open ends: 0.707·radius for 270.
        double halfHeight = -1 * radius * Math.cos(Math.PI * (angle / CIR));

        if (meterStyle.getMaxArrowAngle() > PIE) {
            // Width of that end chord at the inner edge of the bands; the readout is placed there
            // only if its width fits.
            double totalLen = 2 * (radius - arcWidth - labelGap) * Math.sin(Math.PI * (angle / CIR));
            if (totalLen > displayerWidth) {
                // The depth below the centre at which the two end rays are one text width apart,
                // raised to at least the hub radius.
                double tmpHeight = -1 * (displayerWidth / 2.0) * Math.cos(Math.PI * (angle / CIR)) / Math.sin(Math.PI * (angle / CIR));
                tmpHeight = tmpHeight > innerRadius ? tmpHeight : innerRadius;

                double remainH = halfHeight - tmpHeight;

                // If a full font height fits between that depth and the end chord, the text top is
                // placed one font height above the chord. Otherwise it goes just below the hub.
                if (remainH > height) {
                    displayerY += -1 * radius * Math.cos(Math.PI * (angle / CIR)) - height;
                } else {
                    displayerY += innerRadius + currentGap;
                }
            } else {
                displayerY += innerRadius + currentGap;

                // If the text is wider than the end chord, the font is refitted to the space below
                // the hub: the chord width at that depth and the height left down to the end
                // chord.
                double tmpH = innerRadius + currentGap;
                double tmpRadius = radius - arcWidth - labelGap;
                double widthDim = Math.sqrt(tmpRadius * tmpRadius - tmpH * tmpH) * 2;
                double heightDim = -1 * tmpRadius * Math.cos(Math.PI * (angle / CIR)) - innerRadius - currentGap;

                customFont = this.getCurrentValueFont(new DoubleDimension2D(widthDim, heightDim), valueString);
                r2d = customFont.getStringBounds(valueString, CoreConstants.DEFAULT_FRC);
                dim.setSize(r2d.getWidth(), r2d.getHeight());

                displayerWidth = dim.getWidth();
                fontSize = customFont.getSize();
                displayerX = (meterMiddleX - dim.getWidth() / 2.0);
                g2.setFont(customFont);
            }
        } else {
            // On a half dial or narrower, the readout sits below the centre line by currentGap.
            displayerY += currentGap;
        }
        Rectangle2D displayer = new Rectangle2D.Double(displayerX, displayerY, displayerWidth, height);

        this.drawContentInDisPlayer(g2, valueString, displayer, fontSize);
        g2.setFont(oldFont);
    }

    /**
     * Starts at MINCURSIZE and grows one point while the last measured string fit both limits,
     * stopping at MAXCURSIZE; the returned font is the last one measured.
     */
    private FRFont getCurrentValueFont(Dimension2D maxDimen, String valueString) {
        int fontSize = MINCURSIZE;

        FRFont font = FRFont.getInstance("Century Gothic", Font.PLAIN, fontSize);
        Rectangle2D r2d = font.getStringBounds(valueString, CoreConstants.DEFAULT_FRC);
        Dimension2D dim = new DoubleDimension2D(r2d.getWidth(), r2d.getHeight());

        while (dim.getWidth() < maxDimen.getWidth() && dim.getHeight() < maxDimen.getHeight()) {
            fontSize++;
            font = FRFont.getInstance("Century Gothic", Font.PLAIN, fontSize);

            r2d = font.getStringBounds(valueString, CoreConstants.DEFAULT_FRC);
            dim.setSize(r2d.getWidth(), r2d.getHeight());
            if (font.getSize() == MAXCURSIZE) {
                //不能大于这个值
                break;
            }
        }
        return font;
    }

    /**
     * 在凹下去的这一块内绘制值，以及单位信息
     */
    private void drawContentInDisPlayer(Graphics2D g2, String valueString, Rectangle2D displayer, float fontSize) {
        g2.setColor(new Color(25, 79, 151));
        // drawString takes a baseline, so adding the font size puts the text top roughly at the
        // top of the displayer box.
        g2.drawString(valueString, (int) displayer.getX(), (int) (displayer.getY() + fontSize));

        //画仪表单位
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setColor(new Color(25, 79, 151));
        Font font = new Font("Microsoft Yahei", Font.BOLD, 12);
        g2.setFont(font);
        // The unit string is centred horizontally, with its baseline 0.23·radius above the centre,
        // inside the hub-to-band area.
        String units = meterStyle.getUnits();
        Rectangle2D r2d = font.getStringBounds(units, CoreConstants.DEFAULT_FRC);
        Dimension2D unitDim = new DoubleDimension2D(r2d.getWidth(), r2d.getHeight());


        float unitX = (float) (meterMiddleX - unitDim.getWidth() / 2.0);
        float unitY = (float) (meterMiddleY - 0.23 * radius);

        g2.drawString(units, unitX, unitY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    /**
     * 获取包含字符串的一个矩形框
     *
     * @param text Text
     * @return 返回的Rectangle
     */
    private Rectangle2D getTextBounds(String text, Graphics2D g2, FontMetrics fontMetrics) {
        // Keeps the string-bounds width but replaces the height with the line-metrics height,
        // which is ascent plus descent plus leading, so stacked labels are measured by full line
        // height; the caller uses only width and height.
        Rectangle2D rect = fontMetrics.getStringBounds(text, g2);
        LineMetrics lineMetrics = fontMetrics.getFont().getLineMetrics(text, g2.getFontRenderContext());
        rect.setRect(rect.getX(), rect.getY(), rect.getWidth(), lineMetrics.getHeight());
        return rect;
    }

    public void setMeterStyle(MeterStyle meterStyle) {
        this.meterStyle = meterStyle;
    }

    public MeterStyle getMeterStyle() {
        return this.meterStyle;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return this.value;
    }

    public void setTitle(TextGlyph title) {
        titleGlyph = title;
    }


    public void setMaxLabelDim(Dimension2D dim) {
        maxLabelDim = dim;
    }


    public TextGlyph getTitle() {
        return titleGlyph;
    }

    @Override
    public boolean equals(Object ob) {
        // Only bounds, value, style and title count; the transient layout and maxLabelDim are left
        // out, because draw recomputes or receives them.
        return ob instanceof Meter &&
                ComparatorUtils.equals(((Meter) ob).getBounds(), this.getBounds()) &&
                ((Meter) ob).getValue() == this.getValue() &&
                ComparatorUtils.equals(((Meter) ob).getMeterStyle(), this.getMeterStyle()) &&
                ComparatorUtils.equals(((Meter) ob).getTitle(), this.getTitle());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The style, bounds and title are copied because draw rewrites the style's range, tick
        // size and intervals; a shared style would let one meter's draw change the other.
        Meter cloned = (Meter) super.clone();
        if (this.meterStyle != null) {
            cloned.setMeterStyle((MeterStyle) this.meterStyle.clone());
        }
        if (this.bounds != null) {
            cloned.setBounds((Rectangle2D) this.bounds.clone());
        }
        if (this.titleGlyph != null) {
            cloned.setTitle((TextGlyph) this.titleGlyph.clone());
        }
        return cloned;
    }


}
