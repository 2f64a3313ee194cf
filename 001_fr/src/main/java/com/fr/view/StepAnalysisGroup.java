/*
 * Base for groups defined by a start value, an end value and a step. parseJSON reads the check
 * boxes and bounds first, then passes stepValue to the subclass's parse2Step, which validates it
 * and sets the Step. createJSON writes the same keys, using the Step's own JSON form for
 * stepValue.
 */
package com.fr.view;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 客户端分组,有相同意义的属性(步长)或方法,文本分组除外
 * 
 * 
 */
public abstract class StepAnalysisGroup extends AnalysisGroup{
	//开始和结束是否选中
	private boolean isStart, isEnd;
	//开始和结束值
	private Object startValue, endValue;
	//步频类
	private Step step;
	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		setStart(jo.getBoolean("sCheckBox"));
		setEnd(jo.getBoolean("dCheckBox"));
		setStartValue(jo.get("sValue"));
		setEndValue(jo.get("dValue"));
		// The step is parsed last, so a rejected step throws only after the bounds and check boxes
		// are already set.
		parse2Step(jo.get("stepValue"));
	}
	protected abstract void parse2Step(Object o) throws JSONException;
	  public JSONObject createJSON() throws JSONException {
	        JSONObject jo = super.createJSON();
	        jo.put("sCheckBox", isStart())
	          .put("dCheckBox", isEnd())
	          .put("sValue", getStartValue())
	          .put("dValue", getEndValue())
	          .put("stepValue", getStep().createJSON());
	        return jo;
	    }
	  protected boolean isInteger(){
		  // This returns true only when all three are Integer; a Long or Double in any of them
		  // gives false.
		  return startValue instanceof Integer
			&& endValue instanceof Integer
			&& step.getStep() instanceof Integer;
	  }
	  
	public boolean isStart() {
		return isStart;
	}
	private void setStart(boolean isStart) {
		this.isStart = isStart;
	}
	public boolean isEnd() {
		return isEnd;
	}
	private void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}
	public Object getStartValue() {
		return startValue;
	}
	private void setStartValue(Object startValue) {
		this.startValue = startValue;
	}
	public Object getEndValue() {
		return endValue;
	}
	private void setEndValue(Object endValue) {
		this.endValue = endValue;
	}
	public Step getStep() {
		return step;
	}
	protected void setStep(Step step) {
		this.step = step;
	}
	/**
	 * Subclasses pair the step size with their own JSON form: a bare number for numbers, or an
	 * object with date flags for dates.
	 */
	protected abstract class Step{
		private Number step; 
		public Step(Number step){
			setStep(step);
		}
		public Number getStep() {
			return step;
		}
		public void setStep(Number step) {
			this.step = step;
		}
		protected abstract Object createJSON() throws JSONException;
	}
}
