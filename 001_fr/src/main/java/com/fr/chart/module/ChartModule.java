/*
 * Registers the chart module's XML tag descriptions and data-class descriptions with StableFactory
 * when the module starts, and supplies the chart JavaScript files, web services and localized name
 * that the module framework asks for. start runs the base start first and then init, which does
 * the XML registrations before the data-class ones. The IE file list reuses the normal list and
 * appends one extra script. The service and weblet lists extend whatever the base class returns
 * rather than replacing it.
 */
package com.fr.chart.module;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartGetter;
import com.fr.chart.chartattr.ChartIcon4ADHOC;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartdata.GisMapChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.web.Chart4BSService;
import com.fr.chart.web.ChartRelateService;
import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;

/**
 * 图表模块
 */
public class ChartModule extends BaseModule {

    public ChartModule() {
    }

    @Override
    public void start() {
        super.start();
        // init runs only after super.start has returned; init is public, so calling it again
        // repeats the same registrations under the same keys.
        init();
    }

    /**
     * XML tags are registered before data classes, though ChartIcon4ADHOC, registered in
     * registerData4Chart, is also an XML description built around a fresh Chart.
     */
    public void init() {
        registerXML4Chart();
        registerData4Chart();
    }

    /**
     * 注册图表xml
     *
     */
    private void registerXML4Chart() {

        /**
         * 注册标签映射类(仅适用于只有xml标签，没有java对象的类)
         */
        StableFactory.registerXMLDescription("CC", new ChartCollection());
        // XML descriptions are registered with a prototype instance, while the data descriptions
        // in registerData4Chart are registered with a Class object.
        StableFactory.registerXMLDescription("CP", new ChartPainter());
        /**
         * 加入一个简单的新图表类,对应其细分类型的分类.
         */
        StableFactory.registerXMLDescription("Chart", new Chart());
        /**
         * 注册普适类型的xml解析类.
         * 通用 为适应统计图封装的xml类如bar,region,line.
         */
        StableFactory.registerXMLDescription("BaseNormalReportDefinition", new NormalReportDataDefinition());
    }

    /**
     * 注册图表数据类型
     *
     */
    private void registerData4Chart() {
        /**
         * 注册图标参数信息的存储类
         */
        StableFactory.registerObDescription("BaseChartGetter", ChartGetter.class);

        /**
         * 注册气泡图的数据存储类
         */
        StableFactory.registerObDescription("BubbleData", BubbleChartData.class);

        /**
         * 注册通用图的数据集定义类
         */
        StableFactory.registerObDescription("NormalData", NormalChartData.class);

        /**
         * 注册散点图的数据集定义类
         */
        StableFactory.registerObDescription("ScatterData", ScatterChartData.class);

        /**
         * 注册地图类型的数据集定义类
         */
        StableFactory.registerObDescription("MapData", MapChartData.class);

        /**
         * 注册gis地图类型的数据集定义类
         */
        StableFactory.registerObDescription("GisMapData", GisMapChartData.class);

        /**
         * 注册股票分析图数据集定义类
         */
        StableFactory.registerObDescription("StockData", StockChartData.class);

        /**
         * 注册仪表盘图的数据集定义类
         */
        StableFactory.registerObDescription("MeterData", MeterChartData.class);

        /**
         * 注册甘特图的数据集定义类。
         */
        StableFactory.registerObDescription("GanttData", GanttChartData.class);

        /**
         * 注册地图类型数据类,区域配色渲染储存类
         */
        StableFactory.registerObDescription("BaseMapAreaValue", MapAreaValue.class);

        /**
         * 注册地图类型数据类,区域图列渲染渑存类
         */
        StableFactory.registerObDescription("BaseMapTitleValue", MapTitleValue.class);

        /**
         * 标签映射类
         */
        StableFactory.registerObDescription("BaseSeriesDefinition", SeriesDefinition.class);

        /**
         * 自由报表样式中可以叠加的图表，其存储必须是带CC变量名的
         */
        StableFactory.registerXMLDescription("ChartIcon4ADHOC", new ChartIcon4ADHOC(new Chart()));
    }

    /**
     * 获取图表在web服务器上执行必须引入的js文件.
     *
     */
    @Override
    public String[] getChartFiles4WebClient() {
        // Callers receive the script paths in this order, and the IE variant builds on this array,
        // so an entry added here also reaches IE clients.
        return new String[]{
                "/com/fr/web/core/js/chart.utils.js",
                "/com/fr/web/core/js/chart.constants.js",
                "/com/fr/web/core/js/chart.finechart.js",
                "/com/fr/web/core/js/chart.shape.js",
                "/com/fr/web/core/js/chart.plotattr.js",
                "/com/fr/web/core/js/chart.axisglyph.js",
                "/com/fr/web/core/js/chart.datapoint.js",
                "/com/fr/web/core/js/chart.dataseries.js",
                "/com/fr/web/core/js/chart.glyph.js",
                "/com/fr/web/core/js/chart.legend.js",
                "/com/fr/web/core/js/chart.datasheet.js",
                "/com/fr/web/core/js/chart.handler.js",
                "/com/fr/web/core/js/chart.event.js",
                "/com/fr/web/core/js/chart.tooltip.js",
                "/com/fr/web/core/js/chart.report.widget.js",
                "/com/fr/web/core/js/chart.form.widget.js",
        };
    }

    /**
     * 获取图表在ie下web服务器上执行必须引入的js文件.
     *
     */
    @Override
    public String[] getChartFiles4IEWebClient() {
        // Starting from the normal list gives IE clients every standard chart script.
        String[] normal = getChartFiles4WebClient();
        String[] ies = new String[]{
                "/com/fr/web/core/js/excanvas.js"
        };

        // The IE list is the 16 normal paths followed by excanvas.js.
        return (String[]) ArrayUtils.addAll(normal, ies);
    }

    /**
     * 注册Service
     *
     */
    @Override
    public Service[] service4Register() {
        // The base class's services come first, and this module adds Chart4BSService and
        // ChartRelateService to them.
        return (Service[]) ArrayUtils.addAll(
                super.service4Register(),
                new Service[]{
                        new Chart4BSService(),
                        new ChartRelateService()});
    }

    @Override
    public WebletCreator[] webletCreator4Register() {
        // The appended array is empty, so the result carries only the base class's weblet
        // creators; a creator for this module would go inside these braces.
        return (WebletCreator[]) ArrayUtils.addAll(
                super.webletCreator4Register(),
                new WebletCreator[]{
                });
    }

    @Override
    public String getInterNationalName() {
        // The display name is looked up by the key chartModule, so it follows the current locale's
        // resources.
        return Inter.getLocText("chartModule");
    }

}
