/*
 * Two chart-data checks: map areas filled from cell values are merged and summed by category name,
 * and a data point's hyperlink formula resolves $SERIES to that point's series name without
 * altering the plot's own link.
 */
package com.fr.chart;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.MapPlot;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapSingleLayerReportDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.js.JavaScriptImpl;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.script.Calculator;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A map filled from report cells, and a data point's hyperlink taking the point's series as a parameter.
 */
public class ChartCellDataTest {

    @Test
    public void mapAreasFromCellsAreSummedByName() {
        MapSingleLayerReportDefinition definition = new MapSingleLayerReportDefinition();
        // East appears twice with values 1 and 3, so it sums to 4, and West keeps 2, giving two
        // category labels.
        definition.setCategoryName(new Object[]{"East", "West", "East"});
        definition.addTitleValue(new SeriesDefinition("Sales", new Object[]{"1", "2", "3"}));
        Chart chart = new Chart(new MapPlot());
        chart.setFilterDefinition(definition);

        // A fresh calculator is enough, since every value here is a literal.
        MapChartData data = (MapChartData) chart.createChartData(Calculator.createCalculator());
        assertEquals(2, data.getCategoryLabelCount());
        assertEquals("Sales", data.getAreaValue("East").getTitleValue(0).getTitle());
        assertEquals(4.0, data.getAreaValue("East").getTitleValue(0).getValue(), 1e-9);
    }

    @Test
    public void hyperlinkFormulaParametersSeeThePointsSeries() {
        JavaScriptImpl js = new JavaScriptImpl("alert(s)");
        // The parameter's formula refers to $SERIES, which only a particular data point can
        // supply.
        js.setParameters(new Parameter[]{new Parameter("s", new Formula("=$SERIES"))});
        NameJavaScriptGroup group = new NameJavaScriptGroup(new NameJavaScript[]{new NameJavaScript("link", js)});
        DataPoint point = new DataPoint();
        point.setSeriesOriginalName("Apples");

        // The link is built from the group with a null second argument, and it must carry the
        // point's series name.
        String link = point.createDataPointHotHyperLink(group, null);
        assertTrue(link, link.contains("Apples"));
        assertEquals(null, ((Formula) js.getParameters()[0].getValue()).getResult()); // the plot's link is left as it was
    }
}
