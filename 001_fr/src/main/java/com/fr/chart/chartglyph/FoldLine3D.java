/*
 * Draws an extruded 3D fold line. Callers build a polyline with moveTo, lineTo and closePath,
 * which append matching entries to the parallel type_list and point_list; draw also reads topSize,
 * isFirst, the Projection and the ColorInfo. Each segment whose end point is not a MOVE_TO becomes
 * a side face, a quadrilateral projected between depth z and z - deep. draw first rebuilds cached
 * face lists in calculatePaths, sorting the top-edge segments by whether y falls, rises or stays
 * level. It then fills them in a fixed order and finishes with the front polygon at depth z, with
 * every color derived from the series color in ColorInfo.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ColorInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class FoldLine3D extends SpecialGlyph implements Object3D{

	private static final long serialVersionUID = -5271643180557390028L;
	
	/**
	 * Markers stored in type_list, one per point, telling whether that point starts a new subpath
	 * or continues the previous one.
	 */
	private static String MOVE_TO = "moveTo";
	private static String LINE_TO = "lineTo";
	
	/**
	 * Depth of the front face; side faces run from z back to z - deep, so with z 0 and the default
	 * deep of 60 they span depths 0 to -60.
	 */
	private float z = 0; 
	private float deep = 60;
	private Projection projection = new Projection();
	/**
	 * Raw List of Point2D kept in step with type_list, so index i in both lists describes the same
	 * vertex.
	 */
	private List point_list = new ArrayList(); 
	private List type_list = new ArrayList();
	private ColorInfo colorInfo = new ColorInfo();
	/**
	 * Count of leading points that form the top edge: calculatePaths classifies only segments
	 * among them, paintBottom reads the point at this index, and paintLeftRight picks side face
	 * topSize - 1.
	 */
	private int topSize = 0;
	/**
	 * When true, draw also fills the bottom face between the second-to-last point and the point at
	 * index topSize.
	 */
	private boolean isFirst = false;
	/**
	 * Caches rebuilt by calculatePaths on every draw: each inner list is one run of adjacent flat
	 * faces, and the positive and back lists are index-aligned with their start and end points,
	 * which serve as gradient endpoints.
	 */
	private ArrayList<ArrayList<GeneralPath>> flatPathArray = new ArrayList<ArrayList<GeneralPath>>();
	private ArrayList<GeneralPath> positivePaths = new ArrayList<GeneralPath>();
	private ArrayList<Point2D> positiveStartPoint = new ArrayList<Point2D>(); 
	private ArrayList<Point2D> positiveEndPoint = new ArrayList<Point2D>(); 
	private ArrayList<GeneralPath> backPaths = new ArrayList<GeneralPath>();
	private ArrayList<Point2D> backStartPoint = new ArrayList<Point2D>(); 
	private ArrayList<Point2D> backEndPoint = new ArrayList<Point2D>(); 

	
	public FoldLine3D() {
	}
	
	public FoldLine3D(float z, float deep) {
		setZ(z);
		setDeep(deep);
	}
	
	public FoldLine3D(double z, double deep) {
		// The double overload narrows both values to float before storing them.
		setZ((float)z);
		setDeep((float)deep);
	}
	
	
	public void moveTo(float x,float y) {
		getType_list().add(MOVE_TO);
		getPoint_list().add(new Point2D.Float(x,y));
	}
	
	public void lineTo(float x,float y) {
		getType_list().add(LINE_TO);
		getPoint_list().add(new Point2D.Float(x,y));
	}
	
	public void setTopSize(int topSize){
		this.topSize = topSize;
	}
	
	public void setIsFirst(boolean first){
		this.isFirst = first;
	}
	
	public void closePath() {		
		int i;
		// Walks back over trailing LINE_TO entries to the most recent MOVE_TO, then repeats that
		// point as a LINE_TO to close the subpath. Example: types [M, L, L] stop at i = 0, so
		// point 0 is appended; with no MOVE_TO, i ends at -1 and nothing is added.
		for(i = getType_list().size() - 1; i >= 0 && ComparatorUtils.equals(getType_list().get(i), LINE_TO); i--);
		if(i >= 0){
			getType_list().add(LINE_TO);
			getPoint_list().add(getPoint_list().get(i));
		}
	}

	public void draw(Graphics g, int resolution) {
		Graphics2D g2d = (Graphics2D) g;
		
		// calculatePaths must run first because the flat, positive and back painters read the
		// caches it fills; each later fill covers earlier ones where they overlap, so the front
		// face goes last.
		calculatePaths();
		paintLeftRight(g);
		paintFlat(g);
		paintPositive(g);
		paintBack(g);
		if(isFirst){
			paintBottom(g);
		}
		
		paintFront(g);
	}
	
	private void paintBottom(Graphics g){
		Graphics2D g2d = (Graphics2D) g;
		// Each painter saves the current Paint and restores it at the end, so the Graphics keeps
		// the caller's paint even when nothing is filled.
		Paint oldPaint = g2d.getPaint();
		Color color = null;
		if (getColorInfo() != null && getColorInfo().getSeriesAttrColor().getSeriesColor() != null) {
            color = getColorInfo().getSeriesAttrColor().getSeriesColor();
        }
		if(color != null){
			// The bottom face joins the second-to-last point to the point at topSize, projected at
			// z and at z - deep; it needs at least two points and a topSize below the point count.
			double x1 = ((Point2D)point_list.get(point_list.size()-2)).getX();
			double y1 = ((Point2D)point_list.get(point_list.size()-2)).getY();
			double x2 = ((Point2D)point_list.get(topSize)).getX();
			double y2 = ((Point2D)point_list.get(topSize)).getY();		
			
			Point2D p_1 = projection.projectee(x1, y1, z); 
			Point2D p_2 = projection.projectee(x2, y2, z); 
			Point2D p_3 = projection.projectee(x2, y2, z - deep);
			Point2D p_4 = projection.projectee(x1, y1, z - deep);
			
			GeneralPath area = new GeneralPath(); 
			area.moveTo((float) p_1.getX(), (float) p_1.getY());
			area.lineTo((float) p_2.getX(), (float) p_2.getY());
			area.lineTo((float) p_3.getX(), (float) p_3.getY());
			area.lineTo((float) p_4.getX(), (float) p_4.getY());
			area.closePath(); 
			
			g2d.setPaint(color);
			g2d.fill(area);
		}
		g2d.setPaint(oldPaint);
	}
	
	private void paintBack(Graphics g){
		Graphics2D g2d = (Graphics2D) g;
		Paint    oldPaint = g2d.getPaint();
		Color color = null;
        if (getColorInfo() != null && getColorInfo().getSeriesAttrColor().getSeriesColor() != null) {
            color = getColorInfo().getSeriesAttrColor().getSeriesColor();
        }
        if(color != null){
    		// Faces whose y rises along the segment use a gradient between two colors derived from
    		// the series color. The gradient runs from each segment's start point to its end
    		// point, and these are the unprojected points rather than the projected face corners.
    		Color startColor = ChartUtils.getColorFromBaseColor(color, 0, -0.05, 0.1);
    		Color endColor = ChartUtils.getColorFromBaseColor(color, 0, -0.2, 0.25);
    		int len = backPaths.size();
    		for (int i = 0; i < len; i++) {
    			GeneralPath path = backPaths.get(i);
    			GradientPaint grd = new GradientPaint(backStartPoint.get(i), startColor, backEndPoint.get(i), endColor);
    			g2d.setPaint(grd);
    			g2d.fill(path);
    		}
        }
        g2d.setPaint(oldPaint);
	}
	
	private void paintPositive(Graphics g){
		Graphics2D g2d = (Graphics2D) g;
		Paint    oldPaint = g2d.getPaint();
		Color color = null;
        if (getColorInfo() != null && getColorInfo().getSeriesAttrColor().getSeriesColor() != null) {
            color = getColorInfo().getSeriesAttrColor().getSeriesColor();
        }
        if(color != null){
    		// Faces whose y falls start from the series color itself and shade toward a derived
    		// end color along the same unprojected segment points.
    		Color endColor = ChartUtils.getColorFromBaseColor(color, 0, -0.2, 0.35);
    		int len = positivePaths.size();
    		for (int i = 0; i < len; i++) {
    			GeneralPath path = positivePaths.get(i);
    			GradientPaint grd = new GradientPaint(positiveStartPoint.get(i), color, positiveEndPoint.get(i), endColor);
    			g2d.setPaint(grd);
    			g2d.fill(path);
    		}
        }
        g2d.setPaint(oldPaint);
	}
	
	public void paintFlat(Graphics g){
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		Color color = null;
        if (getColorInfo() != null && getColorInfo().getSeriesAttrColor().getSeriesColor() != null) {
            color = getColorInfo().getSeriesAttrColor().getSeriesColor();
        }
        if(color != null){
    		// Each flat run is merged into one path and filled with the plain series color, so
    		// adjacent flat faces become a single area.
    		int len = flatPathArray.size();
    		for(int i = 0; i < len; i++){
    			ArrayList<GeneralPath> flatPaths = flatPathArray.get(i);
    			g2d.setPaint(color);
    			g2d.fill(getLineShape(flatPaths));
    		}
        }
        g2d.setPaint(oldPaint);
	}
	
	private GeneralPath getLineShape(ArrayList<GeneralPath> paths){
		// Appends each path with connect set to false, so every face stays its own subpath instead
		// of being linked by a line to the previous one.
		GeneralPath path = new GeneralPath();
		int len = paths.size();
		for(int i = 0; i < len; i++){
			path.append(paths.get(i), false);
		}
		return path;
	}
	
	private void paintLeftRight(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		Color color = null;
        if (getColorInfo() != null && getColorInfo().getSeriesAttrColor().getSeriesColor() != null) {
            color = getColorInfo().getSeriesAttrColor().getSeriesColor();
        }
        if(color != null){
            // With one unbroken subpath, face topSize - 1 is the segment leaving the last top
            // point and the last face is the final segment. Example: topSize 3 with points 0 to 5
            // gives faces 0 to 4, so point 2 to 3 and point 4 to 5 are filled.
            GeneralPath[] allPaths = getGeneralPaths();
        	GeneralPath leftPath = allPaths[allPaths.length - 1];
        	GeneralPath rightPath = allPaths[topSize - 1];
        	Color paintColor = ChartUtils.getColorFromBaseColor(color, 0, 0.1, -0.1);
    		g2d.setPaint(paintColor);
        	g2d.fill(leftPath);
        	g2d.fill(rightPath);
        }
        g2d.setPaint(oldPaint);
	}
	
	
	protected void paintFront(Graphics g) {
		Color oldColor = null;
		// The series color in the shared ColorInfo is swapped for a brighter one only while the
		// front polygon paints, then put back, so other faces and later draws still see the
		// original color.
		if (getColorInfo() != null && getColorInfo().getSeriesAttrColor().getSeriesColor() != null) {
           oldColor = getColorInfo().getSeriesAttrColor().getSeriesColor();
           getColorInfo().getSeriesAttrColor().setSeriesColor(oldColor.brighter()); 
        }
		getColorInfo().paint(g, getFrontArea());
		if(oldColor != null){
			getColorInfo().getSeriesAttrColor().setSeriesColor(oldColor);
		}
	}
	
	private void calculatePaths() {
		// Clearing first keeps faces from an earlier draw from piling up, since draw calls this
		// method every time.
		flatPathArray.clear();
		positivePaths.clear();
		positiveStartPoint.clear();
		positiveEndPoint.clear();
		backPaths.clear();
		backStartPoint.clear();
		backEndPoint.clear();
		ArrayList<GeneralPath> flatPath = new ArrayList<GeneralPath>();
		int lastIndex = -1;
		// Only segments between the first topSize points are classified; a segment ending at a
		// MOVE_TO is a gap between subpaths and gets no face.
		for(int i = 0; i < topSize - 1; i++){
			if (!ComparatorUtils.equals(getType_list().get(i + 1), MOVE_TO)) {
				double x1 = ((Point2D)getPoint_list().get(i)).getX();
				double y1 = ((Point2D)getPoint_list().get(i)).getY();
				double x2 = ((Point2D)getPoint_list().get(i + 1)).getX();
				double y2 = ((Point2D)getPoint_list().get(i + 1)).getY();		
				
				Point2D p_1 = getProjection().projectee(x1, y1, getZ()); 
				Point2D p_2 = getProjection().projectee(x2, y2, getZ()); 
				Point2D p_3 = getProjection().projectee(x2, y2, getZ() - getDeep());
				Point2D p_4 = getProjection().projectee(x1, y1, getZ() - getDeep());
				
				GeneralPath area = new GeneralPath(); 
				area.moveTo((float) p_1.getX(), (float) p_1.getY());
				area.lineTo((float) p_2.getX(), (float) p_2.getY());
				area.lineTo((float) p_3.getX(), (float) p_3.getY());
				area.lineTo((float) p_4.getX(), (float) p_4.getY());
				area.closePath(); 
				// Faces split on the direction of y: y1 > y2 goes to the positive list, y1 < y2 to
				// the back list, and equal y to the flat runs below.
				if(y1 > y2){
					positivePaths.add(area);
					positiveStartPoint.add((Point2D)getPoint_list().get(i));
					positiveEndPoint.add((Point2D)getPoint_list().get(i+1));
				}else if(y1 < y2){
					backPaths.add(area);
					backStartPoint.add((Point2D)getPoint_list().get(i));
					backEndPoint.add((Point2D)getPoint_list().get(i+1));
				}else{
					// lastIndex is the index of the previous flat segment, or -1 before the first
					// one. Adjacent flat segments gather in flatPath, and the run is stored once
					// it reaches the last top segment (i == topSize - 2) or the loop ends. A flat segment that
					// follows a gap stores the earlier run.
					if(lastIndex == i - 1){
						flatPath.add(area);
						if(i == topSize - 2){
							flatPathArray.add(flatPath);
							flatPath = new ArrayList<GeneralPath>();
						}
						lastIndex = i;
						continue;
					}else if(lastIndex == -1){
						flatPath.add(area);
						lastIndex = i;
						continue;
					}else{
						// Example: with topSize 5 and flat segments 0, 1 and 3, segments 0 and 1
						// form a run; segment 3 finds lastIndex 1, stores [0, 1] here and starts
						// [3], which the check after the loop stores.
						flatPathArray.add(flatPath);
						flatPath = new ArrayList<GeneralPath>();
						flatPath.add(area);
						lastIndex = i;
					}
				}
			}
		}
		// Runs started by the first-flat or gap branch are never stored inside the loop, so they
		// are stored here; a run already stored at i == topSize - 2 has left flatPath empty.
		if(!flatPath.isEmpty()){
			flatPathArray.add(flatPath);
		}
	}
	
	public Shape getShape() {
		// The front polygon plus every side face, each kept as a separate subpath.
		GeneralPath frontArea = getFrontArea();
		frontArea.append(getLineShape(), false);	
		return frontArea;
	}

	public Shape getLineShape() {
		GeneralPath generalPath = new GeneralPath();
		GeneralPath[] generalPaths = getGeneralPaths(); //涉及到实际坐标计算 性能！！
		for (int i=0; i < generalPaths.length; i++) {
			generalPath.append(generalPaths[i], false);
		}
		return generalPath;
	}

	private GeneralPath[] getGeneralPaths() {
		List pathList = new ArrayList();
		// Builds the same quadrilaterals as calculatePaths, but over the whole point list and
		// without grouping. Example: types [M, L, L, M, L] give faces for segments 0-1, 1-2 and
		// 3-4, while 2-3 is skipped because point 3 is a MOVE_TO.
		for (int i = 0; i < getPoint_list().size() - 1; i++) {
				if (!ComparatorUtils.equals(getType_list().get(i + 1), MOVE_TO)) {
					double x1 = ((Point2D)getPoint_list().get(i)).getX();
					double y1 = ((Point2D)getPoint_list().get(i)).getY();
					double x2 = ((Point2D)getPoint_list().get(i + 1)).getX();
					double y2 = ((Point2D)getPoint_list().get(i + 1)).getY();		
					
					Point2D p_1 = getProjection().projectee(x1, y1, getZ()); 
					Point2D p_2 = getProjection().projectee(x2, y2, getZ()); 
					Point2D p_3 = getProjection().projectee(x2, y2, getZ() - getDeep());
					Point2D p_4 = getProjection().projectee(x1, y1, getZ() - getDeep());
					
					GeneralPath area = new GeneralPath(); 
					area.moveTo((float) p_1.getX(), (float) p_1.getY());
					area.lineTo((float) p_2.getX(), (float) p_2.getY());
					area.lineTo((float) p_3.getX(), (float) p_3.getY());
					area.lineTo((float) p_4.getX(), (float) p_4.getY());
					area.closePath(); 
			
					pathList.add(area);
				}
		}
		return (GeneralPath[])pathList.toArray(new GeneralPath[pathList.size()]);
	}

	
	private GeneralPath getFrontArea() {
		GeneralPath areaPaths = new GeneralPath();
		// type_list is ignored here: every point, even a MOVE_TO inside the list, is joined by
		// lineTo into one polygon at depth z, and closePath links the last point back to the
		// first.
		for (int i = 0; i < getPoint_list().size(); i++) {
			Point2D p = getProjection().projectee(((Point2D)getPoint_list().get(i)).getX(), ((Point2D)getPoint_list().get(i)).getY(),  getZ());
			
			if(i == 0){
				areaPaths.moveTo((float) p.getX(), (float) p.getY());
			}else{
				areaPaths.lineTo((float) p.getX(), (float) p.getY());
			}
		}
		
		areaPaths.closePath();
		
		return areaPaths;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public float getZ() {
		return z;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setDeep(float deep) {
		this.deep = deep;
	}

	public float getDeep() {
		return deep;
	}

	public void setPoint_list(List point_list) {
		this.point_list = point_list;
	}

	public List getPoint_list() {
		return point_list;
	}

	public void setType_list(List type_list) {
		this.type_list = type_list;
	}

	public List getType_list() {
		return type_list;
	}
	
	public void setColorInfo(ColorInfo colorInfo) {
		this.colorInfo = colorInfo;
	}

	public ColorInfo getColorInfo() {
		return colorInfo;
	}

	/**
	 * 等于几个元素
	 * @param ob 比较对象
	 * @return 等于, true; 否则false
	 */
    public boolean equals(Object ob){
        if (!(ob instanceof FoldLine3D)){
            return false;
        }
        FoldLine3D com = (FoldLine3D)ob;
        // Equality covers z, deep, projection, the points in order and the types; colorInfo,
        // topSize, isFirst and the cached faces play no part.
        if(com.getZ() != this.getZ()){
        	return false;
        }
        if(com.getDeep() != this.getDeep()){
        	return false;
        }
        if(!ComparatorUtils.equals(com.getProjection(), this.getProjection())){
        	return false;
        }
        if(com.getPoint_list().size() != this.getPoint_list().size()){
        	return false;
        }
        for(int i = 0; i < com.getPoint_list().size(); i++){
            if(!ComparatorUtils.equals(com.getPoint_list().get(i), this.getPoint_list().get(i))){
            	return false;
            }
        }
        for(int i = 0; i < com.getType_list().size(); i++){
            if(!ComparatorUtils.equals(com.getType_list().get(i), this.getType_list().get(i))){
            	return false;
            }
        }
        return true;
    }
    
    public JSONObject toJSONObject() throws JSONException{
    	JSONObject js = super.toJSONObject();
    	// point_list is put as the raw list, while projection and colorInfo are nested JSON when
    	// non-null; type_list, topSize and isFirst are not written.
    	js.put("deep", this.deep);
    	js.put("z", this.z);
    	js.put("point_list", this.point_list);
    	if(this.projection != null){
    		js.put("projection", this.projection.toJSONObject());
    	}
    	if(this.colorInfo != null){
    		js.put("colorInfo", this.colorInfo.toJSONObject());
    	}
    	return js;
    }
}
