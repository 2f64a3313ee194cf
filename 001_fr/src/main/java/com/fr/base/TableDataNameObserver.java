package com.fr.base;

/**
 * 按名字找数据集的对象(如数据连接管理器), 用来核对一个名字是否是已有的数据集.
 */
public interface TableDataNameObserver {

    /**
     * 名字对应的数据集
     *
     * @param name 数据集名
     * @return 数据集, 没有时为null
     */
    TableData isEmptyTableData(String name);
}
