/*
 * Lists the chart types offered by category: CHART_NAME_KEYS gives each category's localized name,
 * and its index selects the same category in getChartTypes. getChartTypes builds new Chart
 * instances on every call, so callers can change them freely. getAllChartNames4Browser turns each
 * category into a name-and-index JSON entry.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGetter;
import com.fr.base.chart.BaseChartNameInt;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 图表类型的目录: 按大类(柱形图, 条形图, 折线图, 饼图, 雷达图)列出各子类型的图表. 由图表模块以"BaseChartGetter"注册.
 */
public class ChartGetter extends BaseChartGetter {

    /**
     * The order here must match the cases in getChartTypes: index 0 is column, 1 bar, 2 line, 3
     * pie, 4 radar.
     */
    private static final String[] CHART_NAME_KEYS = new String[]{
            "ChartF-Column", "ChartF-Bar", "Chart_Line", "ChartF-Pie", "ChartF-Radar"
    };

    public ChartGetter() {
    }

    public int getChartNamesNumber() {
        return CHART_NAME_KEYS.length;
    }

    /**
     * 某个大类下的全部子类型, 每次都新建
     */
    public BaseChart[] getChartTypes(int chartIndex) {
        switch (chartIndex) {
            case 0:
                // Column and bar charts share one builder; only the horizontal flag differs.
                return createBarCharts(false);
            case 1:
                return createBarCharts(true);
            case 2:
                LinePlot curve = new LinePlot();
                curve.setCurve(true);
                // Two line subtypes: a plain line plot and one with the curve flag set.
                return new BaseChart[]{new Chart(new LinePlot()), new Chart(curve)};
            case 3:
                return new BaseChart[]{new Chart(new PiePlot())};
            case 4:
                return new BaseChart[]{new Chart(new RadarPlot())};
            default:
                // Any index outside 0 to 4, negative ones included, gives an empty array instead
                // of an exception.
                return new BaseChart[0];
        }
    }

    /**
     * 柱形图(条形图)的三种: 簇状, 堆积, 百分比堆积
     */
    private static BaseChart[] createBarCharts(boolean horizontal) {
        BaseChart[] charts = new BaseChart[3];
        for (int i = 0; i < charts.length; i++) {
            Bar2DPlot plot = new Bar2DPlot();
            plot.setHorizontal(horizontal);
            // Index 0 stays unstacked (clustered), while indexes 1 and 2 stack; only index 2 also
            // turns the value axis into percentages.
            plot.setStacked(i > 0);
            plot.getyAxis().setPercentage(i == 2);
            charts[i] = new Chart(plot);
        }
        return charts;
    }

    public BaseChartNameInt[] getAllChartNames4Browser() {
        BaseChartNameInt[] names = new BaseChartNameInt[CHART_NAME_KEYS.length];
        for (int i = 0; i < names.length; i++) {
            // The index is sent as "value", so the chosen entry maps straight back to
            // getChartTypes.
            names[i] = new ChartNameInt(Inter.getLocText(CHART_NAME_KEYS[i]), i);
        }
        return names;
    }

    /**
     * 图表大类的名字和序号
     */
    private static class ChartNameInt implements BaseChartNameInt {

        private String name;
        private int index;

        ChartNameInt(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject js = new JSONObject();
            js.put("name", name);
            js.put("value", index);
            return js;
        }
    }
}
