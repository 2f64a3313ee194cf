package com.fr.chart;

import com.fr.chart.chartattr.AreaPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.GanttPlot;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartglyph.AreaPlotGlyph;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint4Gantt;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.ShapeGlyph;
import org.junit.Test;

import java.awt.geom.Rectangle2D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Layout rules of the glyphs the charts are drawn with, on each plot's sample data.
 */
public class ChartGlyphTest {

    private static PlotGlyph laidOut(Plot plot) {
        ChartGlyph glyph = new Chart(plot).createGlyph(plot.defaultChartData());
        glyph.toImage(400, 300, 96);
        return glyph.getPlotGlyph();
    }

    @Test
    public void areasStartOnTheSeriesBelowOnlyWhenStacked() {
        AreaPlot plot = new AreaPlot();
        assertEquals(0, ((AreaPlotGlyph) laidOut(plot)).getPreSum4Area(1, 0), 0);
        plot.setStacked(true);
        assertEquals(20, ((AreaPlotGlyph) laidOut(plot)).getPreSum4Area(1, 0), 0); // S1 of the first category
    }

    @Test
    public void ganttStepsRunDownwardsInsideThePlot() {
        PlotGlyph gantt = laidOut(new GanttPlot());
        double lastY = -1;
        for (int i = 0; i < gantt.getSeries(0).getDataPointCount(); i++) {
            DataPoint4Gantt point = (DataPoint4Gantt) gantt.getSeries(0).getDataPoint(i);
            Rectangle2D bar = ((ShapeGlyph) point.getPlanImpl()).getShape().getBounds2D();
            assertTrue("step " + i + " at " + bar.getY(), bar.getY() > lastY && bar.getMaxY() <= gantt.getBounds().getHeight());
            lastY = bar.getY();
        }
    }
}
