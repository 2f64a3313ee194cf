/*
 * Base for glyphs that fill and outline one shape. Subclasses supply the shape through
 * getOutline4Fill, and all background, border and alpha settings are read from and written to a
 * single GeneralInfo. Drawing fills the shape with the background and then strokes the border,
 * both under a source-over composite at the info's alpha, and restores the graphics state
 * afterwards. Condition methods let a ConditionCollection swap parts of that info; equality looks
 * only at the info, and cloning copies it so clones do not share one.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.data.condition.Result;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * 抽象出来的一般的图形, 作为所有一般图形的父类
 */
public abstract class GeneralGlyph implements Glyph {

    private static final long serialVersionUID = 4345757209449259564L;

    /**
     * 图形外观的保持类
     */
    private GeneralInfo info;

    /**
     * When true and no background is set, paintBackground fills the shape with white; the
     * constructor sets it to false.
     */
    private boolean is3DIE6;

    public GeneralGlyph() {
        super();
        info = new GeneralInfo();
        is3DIE6 = false;
    }

    /**
     * 设置图形外观的保持类
     *
     * @param info 图形外观的保持类
     */
    public void setGeneralInfo(GeneralInfo info) {
        // The glyph keeps the passed object itself, so later changes made to it through another
        // holder show up in this glyph.
        this.info = info;
    }

    /**
     * 获取图形外观的保持类
     *
     * @return 图形外观的保持类
     */
    public GeneralInfo getGeneralInfo() {
        return info;
    }

    /**
     * 得到背景
     *
     * @return 背景
     * @see #setBackground
     */
    public Background getBackground() {
        return info.getBackground();
    }

    /**
     * 设置背景
     *
     * @param background 背景
     * @see #getBackground()
     */
    public void setBackground(Background background) {
        this.info.setBackground(background);
    }

    /**
     * 得到透明度
     *
     * @return 透明度
     * @see #setAlpha
     */
    public float getAlpha() {
        return info.getAlpha();
    }

    /**
     * 设置透明度
     *
     * @param alpha 透明度
     * @see #getAlpha()
     */
    public void setAlpha(float alpha) {
        info.setAlpha(alpha);
    }

    /**
     * 边框颜色
     *
     * @return 边框颜色
     * @see #setBorderColor
     */
    public Color getBorderColor() {
        return info.getBorderColor();
    }

    /**
     * 边框颜色
     *
     * @param color 边框颜色
     * @see #getBorderColor()
     */
    public void setBorderColor(Color color) {
        info.setBorderColor(color);
    }

    /**
     * 获得边框样式
     *
     * @return 样式从Constant
     * @see #setBorderStyle
     */
    public int getBorderStyle() {
        return info.getBorderStyle();
    }

    /**
     * 设置边框样式
     *
     * @param borderStyle 边框样式, 由Constant指定
     * @see #getBorderStyle()
     */
    public void setBorderStyle(int borderStyle) {
        info.setBorderStyle(borderStyle);
    }

    /**
     * 是否圆角
     */
    public boolean isRoundBorder() {
        return info.isRoundBorder();
    }

    /**
     * 设置是否圆角
     */
    public void setRoundBorder(boolean isRoundBorder) {
        info.setRoundBorder(isRoundBorder);
    }

    /**
     * 根据Condition变换样式
     *
     * @param conditionCollection 整个图表的condition属性
     * @param result              结果
     */
    public void dealCondition(ConditionCollection conditionCollection, Result result, Color[] colors) {
        // The collection decides which attributes of info to replace for this result; colors is
        // passed through unchanged.
        conditionCollection.changeStyleConditionWithInfo(info, result, colors);
    }

    /**
     * 根据Condition变换样式
     *
     * @param conditionCollection 整个图表的condition属性
     * @param result              结果
     */
    public void dealConditionWithSeriesColor(ConditionCollection conditionCollection, Result result,
                                             Color[] colors) {
        // The background is chosen in order: the attribute matched for this result, then the
        // collection's default attribute, then, only when the result is a DataPoint, one built
        // from its category index and the colors array.
        DataSeriesCondition c = conditionCollection.getAttrByResult(result).
                getExisted(AttrBackground.class);
        if (c == null) {
            c = conditionCollection.getDefaultAttr()
                    .getExisted(AttrBackground.class);
            if (c == null && result instanceof DataPoint) {
                DataPoint point = (DataPoint) result;
                c = ConditionAttrFactory.createConditionAttr(
                        AttrBackground.class,
                        point.getCategoryIndex(), colors);
            }
        }
        // The chosen attribute replaces info's background object rather than being copied into it.
        info.changeStyleAttrBackground((AttrBackground) c);
    }

    /**
     * 获取要填充颜色的区域
     *
     * @return 要填充的区域
     */
    public abstract Shape getOutline4Fill();

    /**
     * containerResolution is ignored; drawing depends only on the outline and the info.
     */
    public void draw(Graphics g, int containerResolution) {
        paint(g);
    }

    protected void paint(Graphics g) {
        Shape outline4Fill = getOutline4Fill();
        // Nothing is drawn when the subclass returns no shape.
        if (outline4Fill == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;

        Composite oldComposite = g2d.getComposite();
        Paint old_paint = g2d.getPaint();
        // The alpha covers both background and border, so an alpha of 0.5 blends both at half
        // opacity.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
        paintBackground(g2d, outline4Fill);
        paintBorder(g2d, outline4Fill);
        // Composite and paint are restored so later drawing on this Graphics is unaffected;
        // paintBorder restores its own stroke.
        g2d.setComposite(oldComposite);
        g2d.setPaint(old_paint);
    }

    /**
     * 画背景
     *
     * @param g2d           画布
     * @param outline4Paint 画背景的外边框Shape
     */
    private void paintBackground(Graphics2D g2d, Shape outline4Paint) {
        // 得到背景
        if ((getBackground() != null)) {
            getBackground().paint(g2d, outline4Paint);
        } else if ((getBackground() == null) && is3DIE6) {
            //如果是3D, 且是IE6, 背景颜色默认白色
            Background tmpBack = getBackground();
            // White is installed only for this paint call and then put back, so the stored
            // background stays null.
            setBackground(ColorBackground.getInstance(Color.white));
            getBackground().paint(g2d, outline4Paint);
            setBackground(tmpBack);
        }
    }

    /**
     * 画边框
     *
     * @param g2d           画布
     * @param outline4Paint 画边框的外边框Shape
     */
    private void paintBorder(Graphics2D g2d, Shape outline4Paint) {
        int borderStyleTmp = getBorderStyle();
        Color borderColorTmp = getBorderColor();
        // 边框样式为0时不画边框
        if ((borderStyleTmp != 0)
                && (borderColorTmp != null)) {
            Stroke oldStroke = g2d.getStroke();
            Stroke stroke = GraphHelper.getStroke(borderStyleTmp);
            g2d.setStroke(stroke);
            g2d.setPaint(borderColorTmp);
            g2d.draw(outline4Paint);
            g2d.setStroke(oldStroke);
        }
    }

    /**
     * 如果是3D, 且是IE6, 背景颜色默认白色
     *
     * @param is3DIE6 是否是3D, 且是IE6
     */
    public void setIs3DIE6(boolean is3DIE6) {
        this.is3DIE6 = is3DIE6;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        if (info != null) {
            js.put("info", info.toJSONObject());
        }
        return js;
    }

    /**
     * 判断两者是否相等
     *
     * @param ob 比较对象
     * @return 是否相等
     */
    @Override
    public boolean equals(Object ob) {
        // Only info is compared; glyphs differing only in is3DIE6 count as equal.
        return ((ob instanceof GeneralGlyph)
                && (ComparatorUtils.equals(((GeneralGlyph) ob).info, info)));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        GeneralGlyph cloned = (GeneralGlyph) super.clone();
        if (info != null) {
            // super.clone copies the reference, so info is cloned to keep appearance changes on
            // the copy from reaching this glyph.
            cloned.info = (GeneralInfo) info.clone();
        }
        return cloned;
    }
}
