package com.fr.bi.report.widget;

/**
 * BI模板中的一个组件
 */
public abstract class BIWidget {

    /**
     * @return 组件名，在模板中唯一
     */
    public abstract String getWidgetName();
}
