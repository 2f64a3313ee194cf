package com.fr.data.condition;

import com.fr.general.data.Condition;
import com.fr.script.Calculator;

/**
 * 能按条件给出自己的值来参与比较的对象, 如图表中的数据点和系列.
 */
public interface Result {

    /**
     * 所在系列的序号(从0开始).
     */
    public int getSeriesIndex();

    /**
     * 自己是否满足条件.
     */
    public boolean evalWithCondition(Condition condition, Calculator calculator);

    /**
     * 按条件(主要是它的列名)给出要比较的值, 不参与比较时为null.
     */
    public Object toResult(CommonCondition condition);
}
