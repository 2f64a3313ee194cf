package com.fr.base.chart;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 图表类型的名字及其序号, 用于浏览器端选择图表类型
 */
public interface BaseChartNameInt {

    /**
     * 转成JSON
     *
     * @return 含名字和序号的JSON
     * @throws JSONException 转换出错时抛出
     */
    public JSONObject createJSON() throws JSONException;
}
