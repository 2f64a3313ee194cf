/*
 * Computes widget values and chart-dependent parameters into one JSON object keyed by widget name,
 * using a single shared instance. Each public entry point creates a fresh result object and a
 * data-set cache, then passes each widget to the package-private worker. The worker hands
 * DataControl widgets to createValueResult and BaseChartEditor widgets to createAttrResult. One
 * cache is shared by all widgets of a single call, so the same data set is read once per call.
 * Other widgets add nothing, and an exception from one widget is logged without stopping the rest.
 */
package com.fr.form.main;

import com.fr.base.FRContext;
import com.fr.form.ui.BaseChartEditor;
import com.fr.form.ui.DataControl;
import com.fr.form.ui.Widget;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

/**
 * 表单控件的取值: 计算控件值(常量, 公式, 数据绑定)和图表依赖的参数, 按控件名(大写)放在一个json对象中
 */
public class FormConfig {

    /**
     * Lazily created in the synchronized getInstance; it is the class's only state, so every
     * caller shares the same stateless instance.
     */
    private static FormConfig formConfig = null;

    private FormConfig() {
    }

    public static synchronized FormConfig getInstance() {
        if (formConfig == null) {
            formConfig = new FormConfig();
        }
        return formConfig;
    }

    /**
     * 一个控件的值
     *
     * @param widget 控件, 为null时结果为空
     * @param ca     计算器
     * @return 控件名(大写)到值
     */
    public JSONObject dealWithWidgetData(Widget widget, Calculator ca) {
        JSONObject widgetResult = new JSONObject();
        // A single widget gets its own throwaway cache because no other widget could reuse its
        // data sets.
        dealWithWidgetData(widget, ca, widgetResult, new JSONObject());
        return widgetResult;
    }

    /**
     * 表单中多个控件的值, 同一个数据集只取一次
     *
     * @param form        表单
     * @param widgetNames 控件名的数组
     * @param ca          计算器
     * @return 控件名(大写)到值
     */
    public JSONObject dealWithWidgetData(Form form, JSONArray widgetNames, Calculator ca) {
        JSONObject widgetResult = new JSONObject();
        JSONObject attrSourceCache = new JSONObject();
        // A null form gives an empty result, and widgetNames is then never touched; entries that
        // read as null are skipped.
        for (int i = 0; form != null && i < widgetNames.length(); i++) {
            String name = widgetNames.optString(i, null);
            if (name != null) {
                // If the name lookup gives null, the instanceof checks in the worker add nothing
                // for that entry.
                dealWithWidgetData(form.getWidgetByName(name), ca, widgetResult, attrSourceCache);
            }
        }
        return widgetResult;
    }

    /**
     * 表单中所有控件的值
     *
     * @param form 表单
     * @param ca   计算器
     * @return 控件名(大写)到值
     */
    public JSONObject dealWithAllWidgetData(Form form, Calculator ca) {
        JSONObject widgetResult = new JSONObject();
        JSONObject attrSourceCache = new JSONObject();
        // Unlike the name-array overload, this one needs a non-null form.
        for (int i = 0; i < form.getWidgetCount(); i++) {
            dealWithWidgetData(form.getWidget(i), ca, widgetResult, attrSourceCache);
        }
        return widgetResult;
    }

    void dealWithWidgetData(Widget widget, Calculator ca, JSONObject widgetResult, JSONObject attrSourceCache) {
        // Catching per widget keeps one failing formula or data set from dropping the values
        // already gathered for the others.
        try {
            // DataControl is tested first, so a widget that is also a BaseChartEditor only gets
            // its value, never its chart attributes.
            if (widget instanceof DataControl) {
                ((DataControl) widget).createValueResult((DataControl) widget, ca, widgetResult, attrSourceCache);
            } else if (widget instanceof BaseChartEditor) {
                ((BaseChartEditor) widget).createAttrResult(ca, widgetResult, attrSourceCache);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
