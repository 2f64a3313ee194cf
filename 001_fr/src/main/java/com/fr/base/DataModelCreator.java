package com.fr.base;

import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

/**
 * 正在计算的报表(sheet执行器), 数据集函数和带参数的SQL通过它取当前的计算器.
 */
public interface DataModelCreator {

    /**
     * 当前正在用的计算器
     *
     * @return 计算器, 没有在计算时为null
     */
    Calculator getCurrentCalculator();

    /**
     * 为数据库数据集生成数据模型(可在同一次计算中共用)
     *
     * @param data 数据集
     * @param sql  参数已展开的SQL
     * @return 数据模型
     */
    DataModel createDBDataModel(DBTableData data, String sql);
}
