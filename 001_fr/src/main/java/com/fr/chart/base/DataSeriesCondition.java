package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLable;

/**
 * 数据系列的条件属性(颜色, 透明度, 边框, 标签内容等)的父类.
 * 每种条件属性由其类型(即XML标签)区分.
 */
public abstract class DataSeriesCondition implements XMLable {

    private static final long serialVersionUID = -3287401392512093487L;

    /**
     * 条件属性的类型, 与写出的XML标签相同
     *
     * @return 类型
     */
    public abstract String getConditionType();

    /**
     * 转成JSON
     *
     * @return JSON对象
     * @throws JSONException 转换出错时抛出
     */
    public abstract JSONObject toJSONObject() throws JSONException;

    /**
     * 克隆
     *
     * @return 克隆对象
     * @throws CloneNotSupportedException 不支持克隆时抛出
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
