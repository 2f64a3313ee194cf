/*
 * Static access to the chart-type catalogue that is registered under REGISTER_NAME. Each static
 * method fetches that registered instance through StableFactory and calls the matching abstract
 * method on it. Nothing is cached in this class.
 */
package com.fr.base.chart;

import com.fr.stable.bridge.StableFactory;

/**
 * 图表类型的目录. 实际的目录由图表模块以"BaseChartGetter"注册, 静态方法转交给它.
 */
public abstract class BaseChartGetter {

    private static final String REGISTER_NAME = "BaseChartGetter";

    /**
     * 图表大类的个数
     */
    public abstract int getChartNamesNumber();

    /**
     * 某个大类下的全部图表
     *
     * @param chartIndex 大类序号
     * @return 图表
     */
    public abstract BaseChart[] getChartTypes(int chartIndex);

    /**
     * 浏览器端可选的图表大类名
     */
    public abstract BaseChartNameInt[] getAllChartNames4Browser();

    private static BaseChartGetter getRegistered() {
        // StableFactory.createNewObject is called again on every use; the cast assumes the
        // registered object extends this class.
        return (BaseChartGetter) StableFactory.createNewObject(REGISTER_NAME);
    }

    public static int getStaticChartNamesNumber() {
        return getRegistered().getChartNamesNumber();
    }

    public static BaseChart[] getStaticChartTypes(int chartIndex) {
        return getRegistered().getChartTypes(chartIndex);
    }

    public static BaseChartNameInt[] getStaticAllChartNames4Browser() {
        return getRegistered().getAllChartNames4Browser();
    }
}
