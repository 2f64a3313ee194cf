package com.fr.form.ui;

import com.fr.base.chart.BaseChartCollection;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * 显示图表的控件
 */
public interface BaseChartEditor {

    public BaseChartCollection getChartCollection();

    /**
     * 按大小生成图表的json
     *
     * @param width  宽
     * @param height 高
     * @param repo   资源库
     * @param ca     计算器
     * @return 图表的配置
     * @throws JSONException json异常
     */
    public JSONObject createJSONConfig2Show(int width, int height, Repository repo, Calculator ca) throws JSONException;

    /**
     * 计算图表依赖的参数, 以控件名为键放入widgetResult
     */
    public void createAttrResult(Calculator widgetCalculator, JSONObject widgetResult, JSONObject attrSourceCache);
}
