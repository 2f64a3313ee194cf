package com.fr.base.chart;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

import java.util.List;

/**
 * 报表中的图表集合: 一个单元格(或悬浮元素, 图表块, 图表控件)里的一组图表, 其中一个被选中展示.
 */
public interface BaseChartCollection extends XMLable {

    /**
     * 加入一个图表
     *
     * @param chart 图表
     */
    public void addChart(BaseChart chart);

    /**
     * 设置图表集合的ID, 生成的结果以此区分
     *
     * @param ID ID
     */
    public void setID(String ID);

    /**
     * 计算图表中的公式(标题, 数据定义等), 结果留在本集合里
     *
     * @param calculator 算子
     */
    public void dealFormula(Calculator calculator);

    /**
     * 取数据, 计算公式, 生成图表结果
     *
     * @param calculator 算子
     * @param width      宽度
     * @param height     高度
     * @return 图表结果
     */
    public BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int height);

    /**
     * 图表的数据依赖的其他块(按名字), 决定块的执行顺序
     *
     * @param calculator 算子
     * @return 依赖的块名, 没有依赖时为null
     */
    public List buidExecuteSequenceList(Calculator calculator);

    /**
     * 图表的数据依赖的控件(参数)名
     *
     * @param calculator 算子
     * @return 控件名
     */
    public String[] getDependence(Calculator calculator);

    /**
     * 克隆
     *
     * @return 克隆对象
     * @throws CloneNotSupportedException 不支持克隆时抛出
     */
    public Object clone() throws CloneNotSupportedException;
}
