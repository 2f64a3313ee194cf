/*
 * Models a rectangular box from its front corner (x, y, z), width, height and depth, maps its
 * eight corners to 2D through a Projection, and paints or outlines chosen faces. init() rebuilds
 * the points array from the current fields. The methods that read points call init() first:
 * getPoints, draw, draw3DBase, getFrontShape, getOutline4Fill and getShape. The private face
 * builders and back() read points as they stand, so they rely on an earlier init(). draw fills the
 * front, right and top faces, while the covers array picks the faces for draw3DBase,
 * getOutline4Fill and the private background and border painters.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Iterator;

import org.apache.batik.ext.awt.LinearGradientPaint;

/**
 * 长方体
 */
public class Cubic extends GeneralGlyph implements Object3D {
	private static final long serialVersionUID = 7339367968061606971L;
	
	/**
	 * Face ids stored in covers and matched by the switch statements; a value outside 0..5 falls
	 * to the default branch and is ignored.
	 */
	public static final byte TOP = 0;
	public static final byte BOTTOM = 1;
	public static final byte LEFT = 2;
	public static final byte RIGHT = 3;
	public static final byte FRONT = 4;
	public static final byte BACK = 5;


	//正面坐标
	private float x = 0;
	private float y = 0;
	private float z = 0;


	//长宽高
	private float width;
	private float height;
	//是否是水平
	private boolean isHorizontal = false;
	/**
	 * Depth of the box along z: the back corners sit at z - deep.
	 */
	private float deep = 60;

	/**
	 * Faces to draw, processed in array order; the default is top, right and front.
	 */
	private byte[] covers = new byte[] { TOP, RIGHT, FRONT };
	private Projection projection = new Projection();
	
	/** 8个点 */
	private Point2D[] points = new Point2D[8];

	/**
	 * Leaves width and height at 0, so draw paints nothing until a size is set.
	 */
	public Cubic() {
	}

	public Cubic(double x, double y, double width, double height) {
		super();
		this.x = (float) x;
		this.y = (float) y;
		this.width = (float) width;
		this.height = (float) height;
	}

	/**
	 * 设置要绘制的面
	 * @param covers 面的方位组成的数组
	 */
	public void setCovers(byte[] covers) {
		this.covers = covers;
	}

	/**
	 * 长宽高设定
	 * @param width 宽
	 * @param height 高
	 */
	public void setCubicWidthHeight(double width, double height) {
		this.width = (float) width;
		this.height = (float) height;
	}

	/**
	 * 获取高度
	 * @return 高
	 */
	public double getHeight() {
		return height;
	}

	/**
	 * 获取长
	 * @return 长
	 */
	public double getWidth() {
		return width;
	}


	public void setIsHorizontal(boolean flag) {
		isHorizontal = flag;
	}
	
	public void setCubicPosition(double x, double y){
		this.x = (float) x;
		this.y = (float) y;
	}

	/**
	 * Horizontal distance between front-top-left (point 0) and back-top-left (point 4), i.e. how
	 * far the projection shifts the depth along x.
	 */
	public double getGapWidth() {
		Point2D points[] = getPoints();
		return Math.abs(points[4].getX() - points[0].getX());
	}

	/**
	 * Vertical distance between points 0 and 4, the depth's shift along y after projection.
	 */
	public double getGapHeight() {
		Point2D points[] = getPoints();
		return Math.abs(points[0].getY() - points[4].getY());
	}

	/**
	 * 获得8个点的坐标
	 * @return 8个点
	 */
	public Point2D[] getPoints() {
		init();
		return points;
	}

	/**
	 * 获得模型的基点
	 */
	public Point2D getBasePoint() {
		// Point 4 is the top-left corner of the back face, (x, y, z - deep) projected.
		return getPoints()[4];
	}

	/**
	 * 长方体由前面 长 宽 以及 投影深度
	 * @param x 前面的x坐标
	 * @param y 前面的y坐标
	 * @param z 前面的z坐标
	 * @param width 宽
	 * @param height 高
	 * @param deep 投影深度
	 */
	public void setCubic(double x, double y, double z, double width, double height, double deep) {
		this.x = (float) x;
		this.y = (float) y;
		this.z = (float) z;
		this.width = (float) width;
		this.height = (float) height;
		this.deep = (float) deep;
	}

	/**
	 * 获取深度
	 * @return 深度
	 */
	public double getDeep() {
		return deep;
	}

	/**
	 * 设置投影深度
	 * @param deep 投影深度
	 */
	public void setDeep(double deep) {
		this.deep = (float) deep;
	}

	/**
	 * 获取投影参数
	 * @return 投影参数
	 */
	public Projection getProjection() {
		return projection;
	}

	/**
	 * 设置投影参数
	 * @param projection 投影参数
	 */
	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/**
	 * 绘制
	 * @param g 图形
	 * @param resolution 分辨率
	 */
	public void draw(Graphics g, int resolution) {
		// A box with no width or height has no visible faces, so nothing is drawn and the paint is
		// left untouched.
		if (width == 0 || height == 0) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		init();
		Background background = getBackground();
		Color baseColor = null;
		// A color background yields a base color for shading; any other non-null background paints
		// itself over front, right and top instead. A ColorBackground whose color is null leaves
		// every face unfilled.
		if (background instanceof ColorBackground) {
			if (((ColorBackground) background).getColor() != null) {
				baseColor = ((ColorBackground) background).getColor();
			}
		} else if (background != null) {
			drawOtherBackground(g2d);
		}
		if(null != baseColor){
			Color c0 = baseColor;
			// Shades are offsets from the base color; the front gradient runs base, then c2 at
			// 20%, then c1 at the far end.
			Color c1 = ChartUtils.getColorFromBaseColor(baseColor, 0d, -0.30, 0.35);
			Color c2 = ChartUtils.getColorFromBaseColor(baseColor, 0d, -0.1, 0.1);
			float dist[] = { 0.0f, 0.20f, 1.0f };
			Color colors[] = {c0, c2, c1};
			Paint paint;
			// Horizontal bars shade the front left to right along the bottom edge (point 2 to
			// point 3); vertical bars shade it bottom to top (point 2 to point 0).
			if (isHorizontal) {
				paint = new LinearGradientPaint(points[2], points[3], dist, colors);
			} else {
				paint = new LinearGradientPaint(points[2], new Point2D.Double(points[0].getX(), points[0].getY()), dist, colors);
			}
			g2d.setPaint(paint);
			g2d.fill(front());
			c0 = ChartUtils.getColorFromBaseColor(baseColor,0d, 0.1, -0.1);
			c1 = ChartUtils.getColorFromBaseColor(baseColor,0d, -0.05, 0.2);
			c2 = ChartUtils.getColorFromBaseColor(baseColor,0d,  0.05, 0.1);
			dist = new float[]{0.0f, 0.7f, 1.0f};
			colors = new Color[]{c0, c1, c2};
			// The right face is shaded from front-bottom-right (point 3) toward back-top-right
			// (point 5).
			paint = new LinearGradientPaint(points[3], points[5], dist, colors);
			g2d.setPaint(paint);
			g2d.fill(right());			
			Color tStartColor = ChartUtils.getColorFromBaseColor(baseColor,0d, -0.05, 0.05);
			Color tEndColor = ChartUtils.getColorFromBaseColor(baseColor,0d, -0.2, 0.3);
			// Vertical gradient across the top face, from the front edge's y to the back edge's y
			// at the same x.
			paint = new GradientPaint(points[0], tStartColor, new Point2D.Double(points[0].getX(), points[5].getY()), tEndColor);
			g2d.setPaint(paint);
			g2d.fill(top());
		}
		// Restores the caller's paint so later drawing is not tinted by the gradients.
		g2d.setPaint(oldPaint);
	}

	private void drawOtherBackground(Graphics2D g2d) {
		Background background = getBackground();
		background.paint(g2d, front());
		background.paint(g2d, right());
		background.paint(g2d, top());
	}

	/**
	 * 绘制 3d 柱形图底部的阴影
	 * @param g 图形
	 */
	public void draw3DBase(Graphics g, int resolution) {
		// Draws a translucent (18% alpha, SRC_ATOP) shaded bottom or left face; composite and
		// paint are restored afterwards.
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		Composite oldComposite = g2d.getComposite();

		init();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.18f));
		Color c0 = new Color(145, 151, 156);
		Color c1 = new Color(198, 205, 210);
		// Only covers[0] is checked, so covers must be non-null and non-empty here; any first face
		// other than BOTTOM or LEFT draws nothing.
		if(covers[0]== BOTTOM){
			// Gradient runs from the front-bottom-left corner toward the back edge's y, fading c0
			// to c1 across the bottom face.
			Point2D a = new Point2D.Double(points[2].getX(), points[6].getY());
			Paint paint = new GradientPaint(points[2], c0, a, c1);
			g2d.setPaint(paint);     
			g2d.fill(bottom());
		} else if(covers[0]== LEFT){
			Point2D b = new Point2D.Double(points[0].getX(), points[4].getY());
			Paint paint = new GradientPaint(b, c0, points[4], c1);
			g2d.setPaint(paint);   
			g2d.fill(left());
		}

		g2d.setComposite(oldComposite);
		g2d.setPaint(oldPaint);
	}

	/**
	 * Fills each face in covers in order, so later faces paint over earlier ones; top and bottom
	 * use a brighter color, left and right a darker one, front and back the background itself.
	 */
	private void paintBackground(Graphics2D g2d) {
		if (getBackground() != null) {
			Background brightBackground = getBrighterBackground();
			Background darkerBackground = getDarkerBackground();
			if (covers != null) {
				for (int i = 0; i < covers.length; i++) {
					switch (covers[i]) {
					case TOP:
						brightBackground.paint(g2d, top());
						break;
					case BOTTOM:
						brightBackground.paint(g2d, bottom());
						break;
					case LEFT:
						darkerBackground.paint(g2d, left());
						break;
					case RIGHT:
						darkerBackground.paint(g2d, right());
						break;
					case FRONT:
						getBackground().paint(g2d, front());
						break;
					case BACK:
						getBackground().paint(g2d, back());
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Outlines each face in covers with the border style's stroke, but only when the style is
	 * non-zero and a border color is set; the previous stroke is restored.
	 */
	private void paintLine(Graphics2D g2d) {
		int lineStyle = getBorderStyle();
		if (lineStyle != 0 && getBorderColor() != null) {
			Stroke oldStroke = g2d.getStroke();
			g2d.setStroke(GraphHelper.getStroke(lineStyle));
			g2d.setPaint(getBorderColor());
			if (covers != null) {
				for (int i = 0; i < covers.length; i++) {
					switch (covers[i]) {
					case TOP:
						g2d.draw(top());
						break;
					case BOTTOM:
						g2d.draw(bottom());
						break;
					case LEFT:
						g2d.draw(left());
						break;
					case RIGHT:
						g2d.draw(right());
						break;
					case FRONT:
						g2d.draw(front());
						break;
					case BACK:
						g2d.draw(back());
						break;
					default:
						break;
					}
				}
			}
			g2d.setStroke(oldStroke);
		}
	}

	/**
	 * Only a ColorBackground with a non-null color is replaced by a brighter copy; any other
	 * background is returned unchanged. getDarkerBackground follows the same rule with darker().
	 */
	private Background getBrighterBackground() {
		Background background = getBackground();
		if (background instanceof ColorBackground) {
			if (((ColorBackground) background).getColor() != null) {
				background = ColorBackground.getInstance(((ColorBackground) background).getColor().brighter());
			}
		}
		return background;
	}

	private Background getDarkerBackground() {
		Background background = getBackground();
		if (background instanceof ColorBackground) {
			if (((ColorBackground) background).getColor() != null) {
				background = ColorBackground.getInstance(((ColorBackground) background).getColor().darker());
			}
		}
		return background;
	}

	/** 
	 * 初始化点坐标 -- 根据投影参数,转化为正视图和点点
	 */
	private void init() {
		// Index bits encode the corner: bit 0 adds width, bit 1 adds height, bit 2 subtracts deep.
		// For example, index 5 (binary 101) is (x + width, y, z - deep) and index 6 is (x, y +
		// height, z - deep).
		points[0] = projection.projectee(x, y, z);
		points[1] = projection.projectee(x + width, y, z);
		points[2] = projection.projectee(x, y + height, z);
		points[3] = projection.projectee(x + width, y + height, z);
		points[4] = projection.projectee(x, y, z - deep);
		points[5] = projection.projectee(x + width, y, z - deep);
		points[6] = projection.projectee(x, y + height, z - deep);
		points[7] = projection.projectee(x + width, y + height, z - deep);
	}
 
	/**
	 * 依次连接 0 1 5 4 成为立方体上面的形状
	 */
	private GeneralPath top() {
		GeneralPath topArea = new GeneralPath();
		topArea.moveTo((float) points[0].getX(), (float) points[0].getY());
		topArea.lineTo((float) points[1].getX(), (float) points[1].getY());
		topArea.lineTo((float) points[5].getX(), (float) points[5].getY());
		topArea.lineTo((float) points[4].getX(), (float) points[4].getY());
		topArea.closePath();
		return topArea;
	}

	/**
	 * 依次连接 2 3 7 6 成为立方体下面的形状
	 */
	private GeneralPath bottom() {
		GeneralPath bottomArea = new GeneralPath();
		bottomArea.moveTo((float) points[2].getX(), (float) points[2].getY());
		bottomArea.lineTo((float) points[3].getX(), (float) points[3].getY());
		bottomArea.lineTo((float) points[7].getX(), (float) points[7].getY());
		bottomArea.lineTo((float) points[6].getX(), (float) points[6].getY());
		bottomArea.closePath();
		return bottomArea;
	}

	/**
	 * 依次连接 1 3 7 5 成为立方体右面的形状
	 */
	private GeneralPath right() {
		GeneralPath rightArea = new GeneralPath();
		rightArea.moveTo((float) points[1].getX(), (float) points[1].getY());
		rightArea.lineTo((float) points[3].getX(), (float) points[3].getY());
		rightArea.lineTo((float) points[7].getX(), (float) points[7].getY());
		rightArea.lineTo((float) points[5].getX(), (float) points[5].getY());
		rightArea.closePath();
		return rightArea;
	}

	/**
	 * 依次连接 0 2 6 4成为立方体左面的形状
	 */
	private GeneralPath left() {
		GeneralPath leftArea = new GeneralPath();
		leftArea.moveTo((float) points[0].getX(), (float) points[0].getY());
		leftArea.lineTo((float) points[2].getX(), (float) points[2].getY());
		leftArea.lineTo((float) points[6].getX(), (float) points[6].getY());
		leftArea.lineTo((float) points[4].getX(), (float) points[4].getY());
		leftArea.closePath();
		return leftArea;
	}

	/**
	 * 依次连接 0 1 3 2 成为立方体前面的形状
	 */
	private GeneralPath front() {
		GeneralPath frontArea = new GeneralPath();
		frontArea.moveTo((float) points[0].getX(), (float) points[0].getY());
		frontArea.lineTo((float) points[1].getX(), (float) points[1].getY());
		frontArea.lineTo((float) points[3].getX(), (float) points[3].getY());
		frontArea.lineTo((float) points[2].getX(), (float) points[2].getY());
		frontArea.closePath();
		return frontArea;
	}

	/**
	 * 依次连接 4 5 7 6 成为立方体背面的形状
	 */
	public GeneralPath back() {
		GeneralPath backArea = new GeneralPath();
		backArea.moveTo((float) points[4].getX(), (float) points[4].getY());
		backArea.lineTo((float) points[5].getX(), (float) points[5].getY());
		backArea.lineTo((float) points[7].getX(), (float) points[7].getY());
		backArea.lineTo((float) points[6].getX(), (float) points[6].getY());
		backArea.closePath();
		return backArea;
	}

	public Shape getFrontShape() {
		init();
		return front();
	}

	/**
	 * Appends the faces listed in covers, in order, as separate subpaths (connect = false), so
	 * faces are not joined by stray edges; a null covers gives an empty path.
	 */
	public Shape getOutline4Fill() {
		init();
		GeneralPath generalPath = new GeneralPath();
		if (covers != null) {
			for (int i = 0; i < covers.length; i++) {
				switch (covers[i]) {
				case TOP:
					generalPath.append(top(), false);
					break;
				case BOTTOM:
					generalPath.append(bottom(), false);
					break;
				case LEFT:
					generalPath.append(left(), false);
					break;
				case RIGHT:
					generalPath.append(right(), false);
					break;
				case FRONT:
					generalPath.append(front(), false);
					break;
				case BACK:
					generalPath.append(back(), false);
					break;
				default:
					break;
				}
			}
		}
		return generalPath;
	}

	public Shape getShape() {
		init();
		return front();
	}

	public Iterator selectableChildren() {
		return Collections.EMPTY_LIST.iterator();
	}
	
	/**
	 * 是否相等
	 * @param ob 对象
	 * @return 相等返回true
	 * 
	 */
	public boolean equals(Object ob) {
		// Beyond super.equals, only deep and projection are compared here; x, y, z, width and
		// height are not checked in this method.
		return ob instanceof Cubic && super.equals(ob)
				&& ((Cubic) ob).getDeep() == deep
				&& ComparatorUtils.equals(((Cubic) ob).getProjection(),
						projection);
	}
	
	public JSONObject toJSONObject() throws JSONException{
		JSONObject js = super.toJSONObject();
		
		js.put("x", x);
		js.put("y", y);
		js.put("z", z);
		
		js.put("width", width);
		js.put("height", height);
		js.put("deep", deep);
		
		// points holds whatever the last init() produced, or nulls if no method has run init()
		// yet.
		js.put("points", points);
		js.put("projection", projection.toJSONObject());
		
		return js;
	}
}
