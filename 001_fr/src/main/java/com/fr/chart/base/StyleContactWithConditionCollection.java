package com.fr.chart.base;

/**
 * 可以被条件属性集合(ConditionCollection)改变样式的对象.
 * 条件满足时, 按条件属性的类型调用对应的方法.
 */
public interface StyleContactWithConditionCollection {

    /**
     * 改变颜色
     */
    public void changeStyleAttrColor(AttrColor attrColor);

    /**
     * 改变透明度
     */
    public void changeStyleAttrAlpha(AttrAlpha attrAlpha);

    /**
     * 改变边框
     */
    public void changeStyleAttrBorder(AttrBorder attrBorder);

    /**
     * 改变背景
     */
    public void changeStyleAttrBackground(AttrBackground attrBackground);

    /**
     * 改变标签内容
     */
    public void changeStyleAttrContents(AttrContents attrContents);

    /**
     * 改变线型
     */
    public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle);
}
