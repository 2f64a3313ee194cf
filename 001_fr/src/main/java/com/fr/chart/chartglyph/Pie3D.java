/*
 * Holds a list of cylinder slices that share one projection and paints them as a 3D pie. draw
 * paints faces back to front: bottoms, backs, start and end sides in CylinderSide's sort order,
 * fronts, then tops, so that nearer faces cover farther ones. drawWithoutSide paints only fronts
 * and tops. Bottom, back and side faces go through each slice's ColorInfo after its series color
 * is darkened for a moment. Fronts and tops are filled directly with colors derived from that
 * series color, and every pass skips slices whose extent is zero.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ColorInfo;
import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.batik.ext.awt.RadialGradientPaint;

public class Pie3D extends SpecialGlyph implements Object3D {
	private static final long serialVersionUID = 4123668892673753116L;
	/**
	 * Compared in equals; the paint passes here read only the cylinders.
	 */
	private Projection projection;
	/**
	 * Raw list whose elements getCylinder casts back to Cylinder; insertion order is the paint
	 * order of the unsorted passes and the index order compared in equals.
	 */
	private List         cylinderList;

	public Pie3D() {
		this.projection = new Projection();
		this.cylinderList = new ArrayList();
	}

	private void drawBottom(Graphics2D g2d) {
		for (int i = 0; i < this.getCylinderCount(); i++) {
			Cylinder cylinder = this.getCylinder(i);
			if (cylinder.getExtent() != 0) {
				ColorInfo colorInfo = cylinder.getColorInfo();
				
				Color color = colorInfo.getSeriesAttrColor().getSeriesColor();
				
				if(color != null){
					// The darkened color is written into the ColorInfo itself because paint reads
					// the series color from there. It is put back afterwards, or each repaint
					// would darken the slice again and the front and top passes would pick up the
					// dark shade.
					colorInfo.getSeriesAttrColor().setSeriesColor(color.darker().darker());
				}
				
				colorInfo.paint(g2d, cylinder.bottom());
				
				// Restores the original value, including null when no series color was set.
				colorInfo.getSeriesAttrColor().setSeriesColor(color);
			}
		}
	}

	private void drawBack(Graphics2D g2d) {
		for (int i = 0; i < this.getCylinderCount(); i++) {
			Cylinder cylinder = this.getCylinder(i);
			if (cylinder.getExtent() != 0) {
				ColorInfo colorInfo = cylinder.getColorInfo();
				
				Color color = colorInfo.getSeriesAttrColor().getSeriesColor();
				
				if(color != null){
					// Same darken, paint, restore sequence as drawBottom, applied to the back
					// face.
					colorInfo.getSeriesAttrColor().setSeriesColor(color.darker().darker());
				}
				
				colorInfo.paint(g2d, cylinder.back());
				
				colorInfo.getSeriesAttrColor().setSeriesColor(color);
			}
		}
	}

	private void drawSide(Graphics2D g2d, Cylinder.CylinderSide[] cysides) {
		for (int i = 0; i < cysides.length; i++) {
			Cylinder cylinder = cysides[i].cylinder;
			if (cylinder.getExtent() != 0) {
				ColorInfo colorInfo = cylinder.getColorInfo();
				
				Color color = colorInfo.getSeriesAttrColor().getSeriesColor();
				
				if(color != null){
					colorInfo.getSeriesAttrColor().setSeriesColor(color.darker().darker());
				}
				
				// Each slice appears twice in the sorted array, once for its start face and once
				// for its end face.
				if (cysides[i].isStart)
					colorInfo.paint(g2d, cylinder.getStartSide());
				else
					colorInfo.paint(g2d, cylinder.getEndSide());
				
				colorInfo.getSeriesAttrColor().setSeriesColor(color);
			}
		}

	}

	private Cylinder.CylinderSide[] sortCylinderSide() {
		// Two entries per cylinder before sorting: the even index holds the start side and the odd
		// index the end side.
		Cylinder.CylinderSide[] cysides = new Cylinder.CylinderSide[getCylinderCount() * 2];
		for (int i = 0; i < getCylinderCount(); i++) {
			cysides[i * 2] = new Cylinder.CylinderSide(getCylinder(i), true);
			cysides[i * 2 + 1] = new Cylinder.CylinderSide(getCylinder(i), false);
		}
		// Orders the sides by CylinderSide's natural ordering, which fixes the sequence drawSide
		// paints them in; with no cylinders the array is empty.
		Arrays.sort(cysides);
		return cysides;
	}

	private void drawPositive(Graphics2D g2d) {
		for (int i = 0; i < getCylinderCount(); i++) {
			Cylinder cylinder = getCylinder(i);
			if (cylinder.getExtent() != 0) {
				Color color = cylinder.getColorInfo().getSeriesAttrColor().getSeriesColor();
				// Slices without a series color get no front face.
				if(color != null) {
					Paint paint = g2d.getPaint();
					// Front color comes from ChartUtils applied to the series color instead of
					// ColorInfo, and the previous paint is put back after each fill.
					g2d.setPaint(ChartUtils.getColorFromBaseColor(color, 0, 0.1, -0.1));
					g2d.fill(cylinder.front());
					g2d.setPaint(paint);
				}
			}
		}
	}

	private void drawTop(Graphics2D g2d) {
		Paint oldPaint = g2d.getPaint();
		for (int i = 0; i < getCylinderCount(); i++) {
			Cylinder cylinder = this.getCylinder(i);
			if (cylinder.getExtent() != 0) {
				Color color = cylinder.getColorInfo().getSeriesAttrColor().getSeriesColor();
				if(color != null) {
					Arc2D topArc = cylinder.top();
					// 由于椭圆不能用Graphics2D的gradient來着色，所以這裏譚回成圓著色
					// 得到它原始的寬度和高度
					double width = topArc.getWidth();
					double height = topArc.getHeight();
					// 内层圆的半径
					double rc = topArc.getWidth() / 2;
					// scale的比例
					double rx = width / 2.0 / rc;
					// Example: a top arc 200 wide and 80 high gives rc = 100, rx = 1 and ry = 0.4.
					// After scale(1, 0.4), a 200 by 200 arc drawn at (x, y / 0.4) lands on the
					// original ellipse, and the radial gradient of radius 100 centred at (cx, cy /
					// 0.4) is squashed with it.
					double ry = height / 2.0 / rc;

					g2d.scale(rx, ry);
					
					Color centerColor = ChartUtils.getColorFromBaseColor(color, 0, -0.2, 0.25);
					
					float []distribute = new float[] {0.0F, 1.0F};
					Color []cs = new Color[] {centerColor, color};
					
					RadialGradientPaint gvp = new RadialGradientPaint(
																	(float)(topArc.getCenterX() / rx), 
																	(float)(topArc.getCenterY() / ry), 
																	(float)rc, 
																	distribute, 
																	cs);
					
					g2d.setPaint(gvp);
					
					g2d.fill(new Arc2D.Double(topArc.getX() / rx, topArc.getY() / ry,
									width, width,
									topArc.getAngleStart(), topArc.getAngleExtent(),
									topArc.getArcType()));
					// Undoes the scale so the next slice and later drawing see the original
					// transform; the paint is restored only once, after the loop.
					g2d.scale(1 / rx, 1 / ry);
				}
			}
		}
		g2d.setPaint(oldPaint);
	}

	/**
	 * Each pass paints over the earlier ones, so reordering these calls changes which faces stay
	 * visible.
	 */
	public void draw(Graphics g, int resolution) {
		Graphics2D g2d = (Graphics2D) g;

		drawBottom(g2d);
		drawBack(g2d);
		drawSide(g2d, sortCylinderSide());
		drawPositive(g2d);
		drawTop(g2d);
	}

	/**
	 * Leaves out bottoms, backs and side faces.
	 */
	public void drawWithoutSide(Graphics g, int resolution) {
		Graphics2D g2d = (Graphics2D) g;

		drawPositive(g2d);
		drawTop(g2d);
	}

	/**
	 * Each cylinder's outline is appended without joining it to the previous one.
	 */
	public Shape getShape() {
		GeneralPath generalPath = new GeneralPath();
		for (int i = 0; i < getCylinderCount(); i++) {
			generalPath.append(getCylinder(i).getShape(), false);
		}
		return generalPath;
	}

	public void addCylinder(Cylinder cylinder) {
		cylinderList.add(cylinder);
	}

	public Cylinder getCylinder(int index) {
		return (Cylinder) cylinderList.get(index);
	}

	public int getCylinderCount() {
		return cylinderList.size();
	}

	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/**
	 * 清除掉所有的的柱形
	 */
	public void clearCylinder() {
		cylinderList.clear();
	}

	/**
	 * Equal when projections match and cylinders match index by index; an index where the other
	 * pie holds null is not compared.
	 */
	public boolean equals(Object ob) {
		if (!(ob instanceof Pie3D)) {
			return false;
		}
		Pie3D p3d = (Pie3D) ob;
		if (!ComparatorUtils.equals(p3d.getProjection(), this.getProjection())) {
			return false;
		}
		if (p3d.getCylinderCount() != this.getCylinderCount()) {
			return false;
		}

		for (int i = 0; i < p3d.getCylinderCount(); i++) {
			if (p3d.getCylinder(i) != null && !ComparatorUtils.equals(
													p3d.getCylinder(i), 
													this.getCylinder(i)
									)) {
				return false;
			}
		}

		return true;
	}

	public Point2D topCenterPoint(Point2D centerPoint) {
		// Uses only the first cylinder; with no cylinders the list's get throws
		// IndexOutOfBoundsException.
		return getCylinder(0).topCenterPoint(centerPoint);
	}

}
