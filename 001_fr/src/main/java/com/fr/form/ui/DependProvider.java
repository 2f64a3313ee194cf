package com.fr.form.ui;

import com.fr.script.Calculator;

import java.util.Map;

/**
 * 取值依赖其它控件的控件: 单元格计算时把依赖的值存在依赖map中, 网页上按它刷新
 */
public interface DependProvider {

    /**
     * 依赖的控件(参数)
     *
     * @param c 计算器
     * @return 依赖数组
     */
    public String[] dependence(Calculator c);

    public Map getDependenceMap();

    public void setDependenceMap(Map dependenceMap);
}
