package com.fr.base.chart;

import com.fr.base.chartdata.TopDefinition;
import com.fr.stable.xml.XMLable;

import java.text.Format;

/**
 * 单个图表
 */
public interface BaseChart extends XMLable {

    /**
     * 设置图表的数据定义
     *
     * @param definition 数据定义
     */
    public void setFilterDefinition(TopDefinition definition);

    /**
     * 即时分析中, 把数值的格式用到标签, 提示和数值轴上
     *
     * @param format 数值格式
     */
    public void changePlotFormat4ADHOC(Format format);

    /**
     * 即时分析中选择图表类型时, 把图表简化成小图标用的样子(去掉标题, 图例等)
     */
    public void changeSimDemo4ADHOC();

    /**
     * 克隆
     *
     * @return 克隆对象
     * @throws CloneNotSupportedException 不支持克隆时抛出
     */
    public Object clone() throws CloneNotSupportedException;
}
