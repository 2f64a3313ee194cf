/*
 * Defines the Gantt plot. The x axis is a date axis whose range is found by scanning every time in
 * the data, and the y axis lists the steps. addSeries2PlotGlyph turns each project into a series
 * with one data point per step, holding plan and real start and end times and progress. Any
 * negative time counts as missing. Empty input yields an axis centred on the current time instead
 * of an inverted range.
 */
package com.fr.chart.chartattr;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.DataPoint4Gantt;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DateAxisGlyph;
import com.fr.chart.chartglyph.GanttPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * 甘特图: 横轴是时间, 竖轴是步骤, 每个项目(系列)在每个步骤上画出计划和实际的时间段及进度
 */
public class GanttPlot extends RectanglePlot {

    private static final long serialVersionUID = -3811593154519618452L;
    public static final String XML_TAG = "GanttPlot";

    public GanttPlot() {
        // The stored x axis is a category axis flagged as dates; createPlotGlyph reads its
        // settings into a separate DateAxisGlyph.
        CategoryAxis dateAxis = new CategoryAxis(AxisGlyph.BOTTOM);
        dateAxis.setDate(true);
        setxAxis(dateAxis);
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        GanttPlotGlyph plotGlyph = new GanttPlotGlyph();
        install4PlotGlyph(plotGlyph, chartData);
        // The same Gantt data feeds the time range and the step axis; addSeries2PlotGlyph converts
        // it again on its own.
        GanttChartData data = ChartXMLUtils.chartData4Gantt(chartData);
        DateAxisGlyph dateAxisGlyph = new DateAxisGlyph();
        getxAxis().initAxisGlyph(dateAxisGlyph);
        // Only a CategoryAxis carries main and second type settings, so another axis type set
        // through setxAxis keeps the glyph's defaults.
        if (getxAxis() instanceof CategoryAxis) {
            dateAxisGlyph.setMainType(((CategoryAxis) getxAxis()).getMainType());
            dateAxisGlyph.setSecondType(((CategoryAxis) getxAxis()).getSecondType());
        }
        double[] range = getTimeRange(data);
        // The range must be set before the glyph is handed to the plot glyph. With data, it runs
        // from the earliest to the latest valid time.
        dateAxisGlyph.initMinMaxValue(range[0], range[1]);
        dateAxisGlyph.setAxisType("xAxis");
        plotGlyph.setxAxisGlyph(dateAxisGlyph);
        CategoryAxis stepAxis = new CategoryAxis(AxisGlyph.LEFT);
        // The step axis is built fresh from the data and is never stored on the plot, so the step
        // labels always follow the current data.
        AxisGlyph stepAxisGlyph = stepAxis.createAxisGlyph(data);
        // Step labels are placed between ticks, one band per step.
        stepAxisGlyph.setDrawBetweenTick(true);
        // the plot glyph puts the origin at the top: the steps run downwards from it
        stepAxisGlyph.setAxisReversed(true);
        stepAxisGlyph.setAxisType("yAxis");
        plotGlyph.setyAxisGlyph(stepAxisGlyph);
        return plotGlyph;
    }

    /**
     * 全部时间的最早和最晚(秒), 没有时间时为当前时间
     */
    private static double[] getTimeRange(GanttChartData data) {
        // Starts inverted so the first valid time sets both ends.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < data.getItemCount(); i++) {
            for (int j = 0; j < data.getCategoryLabelCount(); j++) {
                double[] times = new double[]{data.getPlanStart(i, j), data.getPlanEnd(i, j),
                        data.getRealStart(i, j), data.getRealEnd(i, j)};
                for (int k = 0; k < times.length; k++) {
                    // Negative values mark missing times and are skipped; for example, times 100,
                    // -1, 300 and 200 give the range 100 to 300.
                    if (times[k] >= 0) {
                        min = Math.min(min, times[k]);
                        max = Math.max(max, times[k]);
                    }
                }
            }
        }
        // Only true when no time passed the check above. Both ends then become the current time in
        // whole seconds, because the long division happens before the widening to double.
        if (min > max) {
            min = max = System.currentTimeMillis() / 1000;
        }
        return new double[]{min, max};
    }

    /**
     * 每个项目一个系列, 每个步骤一个甘特数据点; 计划起止都没有时为空值
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData chartData) {
        GanttChartData data = ChartXMLUtils.chartData4Gantt(chartData);
        for (int i = 0; i < data.getItemCount(); i++) {
            // One series per project, and each step becomes one data point of it, so series index
            // i and category index j match the data's indexes.
            DataSeries dataSeries = createDataSeries(i);
            String itemName = Utils.objectToString(data.getItem(i));
            dataSeries.setSeriesName(itemName);
            for (int j = 0; j < data.getCategoryLabelCount(); j++) {
                DataPoint4Gantt dataPoint = new DataPoint4Gantt();
                dataPoint.setSeriesIndex(i);
                dataPoint.setCategoryIndex(j);
                dataPoint.setSeriesName(itemName);
                dataPoint.setSeriesOriginalName(itemName);
                dataPoint.setCategoryName(Utils.objectToString(data.getCategoryPresentLabel(j)));
                dataPoint.setCategoryOriginalName(Utils.objectToString(data.getCategoryOriginalLabel(j)));
                dataPoint.setPlanStart(data.getPlanStart(i, j));
                dataPoint.setPlanEnd(data.getPlanEnd(i, j));
                dataPoint.setRealStart(data.getRealStart(i, j));
                dataPoint.setRealEnd(data.getRealEnd(i, j));
                dataPoint.setProgress(data.getProgress(i, j));
                // Marked empty when either planned time is missing, that is, when the plan start
                // or the plan end is negative.
                dataPoint.setValueIsNull(dataPoint.getPlanStart() < 0 || dataPoint.getPlanEnd() < 0);
                dataSeries.addDataPoint(dataPoint);
            }
            plotGlyph.addSeries(dataSeries);
        }
        // Runs once, after every series has been added, so labels are made for all points
        // together.
        createDataPointLabel(plotGlyph);
    }

    public String getPlotName() {
        return Inter.getLocText("ChartF-Gantt");
    }

    public boolean matchPlotType(Plot newPlot) {
        return newPlot instanceof GanttPlot;
    }

    public ChartData defaultChartData() {
        // Preview sample: one project "P1" across three steps "1" to "3", with five one-row tables
        // of three dates or progress values each.
        return new GanttChartData(new Object[]{"1", "2", "3"}, new Object[]{"P1"},
                new Object[][]{{"2010-01-01", "2010-01-05", "2010-01-10"}},
                new Object[][]{{"2010-01-05", "2010-01-10", "2010-01-15"}},
                new Object[][]{{"2010-01-01", "2010-01-06", "2010-01-11"}},
                new Object[][]{{"2010-01-04", "2010-01-12", "2010-01-14"}},
                new Object[][]{{"1", "0.6", "0.2"}});
    }

    /**
     * 没有数据时的空甘特数据
     */
    public ChartData createNullChartData() {
        // Zero projects and zero steps, with the value tables left null.
        return new GanttChartData(new Object[0], new Object[0], null, null, null, null, null);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object ob) {
        // Only the type is added to the parent's comparison, so Gantt plots compare by the
        // RectanglePlot attributes.
        return ob instanceof GanttPlot && super.equals(ob);
    }
}
