package com.fr.form.ui;

import com.fr.json.JSONObject;
import com.fr.script.Calculator;

/**
 * 有值的控件: 控件值(WidgetValue)可以是常量, 公式或数据绑定
 */
public interface DataControl {

    /**
     * 控件值可以转换成的类型, WidgetValue.convertWidgetValue按这个顺序试:
     * 0 数字, 1 字符串, 2 数据绑定, 3 公式, 4 日期, 5 布尔
     *
     * @return 类型数组
     */
    public int[] getValueType();

    public WidgetValue getWidgetValue();

    public void setWidgetValue(WidgetValue value);

    /**
     * 计算控件值, 以控件名(大写)为键放入widgetResult
     *
     * @param widget           控件
     * @param widgetCalculator 计算器
     * @param widgetResult     结果
     * @param attrSourceCache  数据集的缓存, 按数据集名
     */
    public void createValueResult(DataControl widget, Calculator widgetCalculator, JSONObject widgetResult, JSONObject attrSourceCache);
}
