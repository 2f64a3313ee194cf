/*
 * Gantt chart data point holding a planned start and end, a real start and end, and a progress
 * value, plus one glyph for each of these. Progress and the plan glyph are not fields of this
 * class: they live in the superclass value and draw glyph. The point draws its four glyphs in a
 * fixed order, exposes category and series names as hyperlink parameters, and adds the four bounds
 * to the superclass JSON.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.chart.Glyph;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.NameSpace;

import java.awt.Graphics;

/**
 * 甘特图的数据点
 * 分为5中值：general value、plan value、 real start、real end、progress
 */
public class DataPoint4Gantt extends DataPoint {

	private static final long serialVersionUID = 2416466710846248402L;
	
    public static final int ALL_VALUE   = 0;
    public static final int PLAN_VALUE  = 1;
    public static final int REAL_START  = 2;
    public static final int REAL_END    = 3;
    public static final int PROGRESS    = 4;

	/**
	 * All four plan and real bounds start at -1, the same value the constructor gives progress, so
	 * a fresh point has -1 in all five numbers.
	 */
	private double planStart = -1;
    private double planEnd = -1;
    private double realStart = -1;
    private double realEnd = -1;

	private Glyph realStartImpl;
	private Glyph realEndImpl;
	private Glyph progressImpl;
	
	/**
	 * Constructor.
	 */
	public DataPoint4Gantt() {	
		// Progress goes into the value held by the superclass, so getValue and getProgress return
		// the same number.
		setProgress(-1);
	}

    public void setProgress(double progress) {
        setValue(progress);
    }

    public double getProgress() {
        return getValue();
    }

    public void setRealEnd(double realEnd){
        this.realEnd = realEnd;
    }

    public double getRealEnd(){
        return realEnd;
    }

    public void setRealStart(double realStart){
        this.realStart = realStart;
    }

    public double getRealStart(){
        return realStart;
    }

    public void setPlanEnd(double planEnd){
        this.planEnd = planEnd;
    }

    public double getPlanEnd() {
        return this.planEnd;
    }

    public void setPlanStart(double planStart) {
        this.planStart = planStart;
    }

    public double getPlanStart() {
        return this.planStart;
    }
    
    public void setProgressImpl(Glyph progressImpl) {
    	this.progressImpl = progressImpl;
    }
    
    public Glyph getProgressImpl() {
    	return progressImpl;			    	
    }

    public void setRealEndImpl(Glyph realEndImpl) {
    	this.realEndImpl = realEndImpl;
    }
    
    public Glyph getRealEndImpl() {
    	return realEndImpl;			    	
    }
    
    public void setRealStartImpl(Glyph realStartImpl) {
    	this.realStartImpl = realStartImpl;
    }

    public Glyph getRealStartImpl() {
    	return realStartImpl;					    	
    }
    
    /**
     * The plan glyph is the superclass draw glyph, so setPlanImpl and setDrawImpl change the same
     * slot.
     */
    public void setPlanImpl(Glyph planImpl) {
    	this.setDrawImpl(planImpl);
    }
    
    public Glyph getPlanImpl() {
    	return getDrawImpl();
    }

	/**
	 * STEP carries the category's original name and PROJECTID the series' original name.
	 */
	public NameSpace getParas4Hyperlink() {
		return ParameterMapNameSpace.create(new ParameterProvider[] { 
				new Parameter("STEP", this.getCategoryOriginalName()), 
				new Parameter("PROJECTID", this.getSeriesOriginalName()),		
		});
	}
	
	/**
	 * Glyphs are drawn in the order plan, progress, real start, real end, so each later glyph
	 * paints over earlier ones where they overlap; a glyph that is still null is skipped.
	 */
	public void draw(Graphics g, int resolution) {	
		if(this.getPlanImpl() != null) {
			this.getPlanImpl().draw(g, resolution);
		}
		if(this.getProgressImpl() != null) {
			this.getProgressImpl().draw(g, resolution);
		}
		if(this.getRealStartImpl() != null) {
			this.getRealStartImpl().draw(g, resolution);
		}
		if(this.getRealEndImpl() != null) {
			this.getRealEndImpl().draw(g, resolution);
		}
    }
	
	/*
	 * 对象比较
	 */
	public boolean equals(Object ob){
		
		// Doubles are compared with ==, so two points whose bounds are all -1 match, but a NaN
		// bound never matches, not even itself. The plan glyph and progress are not compared in
		// this method.
		return ob instanceof DataPoint4Gantt &&
			   this.realStart == ((DataPoint4Gantt)ob).realStart &&
			   this.planEnd == ((DataPoint4Gantt)ob).planEnd &&
	           this.realEnd == ((DataPoint4Gantt)ob).realEnd &&
		       this.planStart == ((DataPoint4Gantt)ob).planStart &&
               ComparatorUtils.equals(this.progressImpl, ((DataPoint4Gantt)ob).progressImpl) &&
	   		   ComparatorUtils.equals(this.realEndImpl, ((DataPoint4Gantt)ob).realEndImpl) &&
	   		   ComparatorUtils.equals(this.realStartImpl, ((DataPoint4Gantt)ob).realStartImpl) &&
	   		   super.equals(ob);
	}
	
	/**
	 * 克隆
	 * @throws CloneNotSupportedException 
	 */
	public Object clone() throws CloneNotSupportedException {
		// Each of the three extra glyphs that is set is replaced in the copy by its own clone, so
		// changing one of these glyphs on the copy leaves the original's glyph alone.
		DataPoint4Gantt newShapeKey = (DataPoint4Gantt)super.clone();
		if (this.progressImpl != null) {
			newShapeKey.progressImpl= (Glyph)this.progressImpl.clone();
		}
		if (this.realEndImpl != null) {
			newShapeKey.realEndImpl= (Glyph)this.realEndImpl.clone();
		}
		if (this.realStartImpl != null) {
			newShapeKey.realStartImpl= (Glyph)this.realStartImpl.clone();
		}
		return newShapeKey;		
		
	}

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // Writes the four plan and real bounds, -1 included, on top of the superclass JSON;
        // progress is not written here.
        JSONObject js = super.toJSONObject();
        js.put("planStart",planStart);
        js.put("planEnd",planEnd);
        js.put("realStart",realStart);
        js.put("realEnd",realEnd);
        return js;
    }

    @Override
    public String getType() {
        return "DataPoint4Gantt";
    }
}
