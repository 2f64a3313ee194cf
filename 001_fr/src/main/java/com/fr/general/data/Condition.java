package com.fr.general.data;

import com.fr.json.JSONTransform;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * 过滤条件
 */
public interface Condition extends XMLable, JSONTransform {

    /**
     * 值是否满足条件
     */
    public boolean eval(Object obj, CalculatorProvider calculator);

    /**
     * 分析条件中和当前格子相关的部分
     */
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr);

    /**
     * 在数据的sourceIndexs这些行中找出满足条件的行
     *
     * @param resultSet          数据
     * @param sourceIndexs       要检查的行
     * @param currentColumnIndex 当前的列
     * @param calculator         算子
     * @return 满足条件的行
     */
    public int[] evalTableData(DataModel resultSet, int[] sourceIndexs, int currentColumnIndex, CalculatorProvider calculator);

    /**
     * 条件依赖的参数或数据集名
     */
    public String[] getDependence();

    /**
     * 插入或删除行列时调整条件中的单元格引用
     */
    public void modColumnRow(ModColumnRowProvider mod);
}
