/*
 * Layout and drawing rules of chart glyphs, each checked on a plot's own default data. The laidOut
 * helper renders a 400 by 300 image at 96 dpi only to force layout, then returns the plot glyph.
 * The pixels helper renders the same way and counts pixels of one exact colour. The other tests
 * exercise a title glyph and a trend-line glyph directly.
 */
package com.fr.chart;

import com.fr.chart.base.TextAttr;
import com.fr.chart.chartattr.AreaPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.GanttPlot;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartattr.RadarPlot;
import com.fr.chart.chartglyph.AreaPlotGlyph;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint4Gantt;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.ShapeGlyph;
import com.fr.chart.chartglyph.TitleGlyph;
import com.fr.chart.chartglyph.TrendLineGlyph;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Layout rules of the glyphs the charts are drawn with, on each plot's sample data.
 */
public class ChartGlyphTest {

    private static PlotGlyph laidOut(Plot plot) {
        // The image returned by toImage is discarded: the call only forces layout before the plot
        // glyph is read.
        ChartGlyph glyph = new Chart(plot).createGlyph(plot.defaultChartData());
        glyph.toImage(400, 300, 96);
        return glyph.getPlotGlyph();
    }

    @Test
    public void areasStartOnTheSeriesBelowOnlyWhenStacked() {
        AreaPlot plot = new AreaPlot();
        // The same plot is laid out again after setStacked, so the only difference between the two
        // checks is stacking.
        assertEquals(0, ((AreaPlotGlyph) laidOut(plot)).getPreSum4Area(1, 0), 0);
        plot.setStacked(true);
        assertEquals(20, ((AreaPlotGlyph) laidOut(plot)).getPreSum4Area(1, 0), 0); // S1 of the first category
    }

    @Test
    public void ganttStepsRunDownwardsInsideThePlot() {
        PlotGlyph gantt = laidOut(new GanttPlot());
        // Starting at -1 lets the first bar pass the ordering check at any Y from 0 down.
        double lastY = -1;
        for (int i = 0; i < gantt.getSeries(0).getDataPointCount(); i++) {
            DataPoint4Gantt point = (DataPoint4Gantt) gantt.getSeries(0).getDataPoint(i);
            Rectangle2D bar = ((ShapeGlyph) point.getPlanImpl()).getShape().getBounds2D();
            // Each bar must start strictly below the previous one and end within the plot glyph's
            // height.
            assertTrue("step " + i + " at " + bar.getY(), bar.getY() > lastY && bar.getMaxY() <= gantt.getBounds().getHeight());
            lastY = bar.getY();
        }
    }

    @Test
    public void titleGivesBackTheClipItWasDrawnIn() {
        Graphics2D g = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB).createGraphics();
        // The clip covers the whole image before drawing, so any narrower clip left behind by the
        // title would show up in the comparison.
        g.setClip(0, 0, 200, 100);
        TitleGlyph title = new TitleGlyph("Sales", new TextAttr());
        title.setBounds(new Rectangle2D.Double(10, 20, 150, 40));
        title.draw(g, 96);
        assertEquals(new Rectangle(0, 0, 200, 100), g.getClipBounds());
    }

    @Test
    public void polynomialTrendFormulaKeepsTheSignOfItsLeadingTerm() {
        TrendLineGlyph trend = new TrendLineGlyph();
        trend.setSquare(1);
        // Fitting the points (0, 1) and (1, 0) gives slope -1 and intercept 1, and the string must
        // keep the minus on the leading term.
        trend.fitting(new double[]{0, 1}, new double[]{1, 0}); // y = 1 - x
        assertEquals("-1.0 * POWER(x, 1) + 1.0", trend.toString());
    }

    @Test
    public void polynomialTrendOfNoPointsFitsNothing() {
        TrendLineGlyph trend = new TrendLineGlyph();
        trend.fitting(new double[0], new double[0]); // a series whose points are all null
        // The second fit on the same glyph must match a fresh fit, so the empty fit leaves behind
        // no state that changes the result.
        trend.fitting(new double[]{0, 1}, new double[]{1, 0});
        assertEquals("-1.0 * POWER(x, 1) + 1.0", trend.toString());
    }

    private static int pixels(Plot plot, Color color) {
        BufferedImage image = (BufferedImage) new Chart(plot).createGlyph(plot.defaultChartData()).toImage(400, 300, 96);
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Both sides are packed ARGB, so a pixel counts only if its alpha matches as well
                // as its colour.
                count += image.getRGB(x, y) == color.getRGB() ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void radarIntervalColourLiesUnderTheGrid() {
        RadarPlot plot = new RadarPlot();
        // A visible red main grid gives the pixel count something to measure.
        plot.getxAxis().setMainGridStyle(1);
        plot.getxAxis().setMainGridColor(Color.RED);
        int grid = pixels(plot, Color.RED);
        plot.setIntervalColor(Color.BLUE);
        // Checking that the grid has pixels keeps the equality below from passing on an empty
        // grid.
        assertTrue("grid pixels: " + grid, grid > 0);
        // The red count must not drop after the blue interval fill is added, so the fill is drawn
        // beneath the grid lines.
        assertEquals(grid, pixels(plot, Color.RED));
    }
}
