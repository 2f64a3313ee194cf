/*
 * Analysis report sheet that also keeps the template's widgets by name, in insertion order.
 */
package com.fr.bi.report;

import com.fr.bi.report.widget.BIWidget;
import com.fr.report.poly.AnalyPolySheet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BI分析的结果报表：计算出的各块，以及模板中的组件
 */
public class BIAnalyReport extends AnalyPolySheet {
    private static final long serialVersionUID = -4360316860931016541L;

    private Map<String, BIWidget> widgets = new LinkedHashMap<String, BIWidget>();

    public void addWidget(BIWidget widget) {
        // Widgets are keyed by name, so adding another widget with the same name replaces the
        // first and keeps the first one's position.
        widgets.put(widget.getWidgetName(), widget);
    }

    /**
     * @return 没有这个组件时为null
     */
    public BIWidget getWidgetByName(String name) {
        return widgets.get(name);
    }
}
