package com.fr.form.ui;

import com.fr.script.Calculator;

/**
 * 属性(如日期的起止)依赖其它控件的控件
 */
public interface DependControl {

    /**
     * 所依赖的控件
     *
     * @param ca 计算器
     * @return 控件名(参数)数组
     */
    public String[] getDependence(Calculator ca);
}
