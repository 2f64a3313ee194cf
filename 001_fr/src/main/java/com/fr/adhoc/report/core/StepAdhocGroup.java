/*
 * Base for range groupings that step from a start value to an end value. parseJSON reads the base
 * fields first, then the flags and bounds, and last hands the raw step value to the subclass's
 * parse2Step, which is expected to call setStep. createJSON writes the same keys back and asks the
 * Step for its own JSON form.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 分步统计类型的自定义分组父类
 */
public abstract class StepAdhocGroup extends AdhocGroup {

	private boolean isStart;
	private boolean isEnd;
	private Object startValue;
	private Object endValue;
	private Step step;

	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		setStart(jo.getBoolean("sCheckBox"));
		setEnd(jo.getBoolean("dCheckBox"));
		setStartValue(jo.get("sValue"));
		setEndValue(jo.get("dValue"));
		parse2Step(jo.get("stepValue"));
	}

	public JSONObject createJSON() throws JSONException {
		JSONObject jo = super.createJSON();
		jo.put("sCheckBox", isStart())
				.put("dCheckBox", isEnd())
				.put("sValue", getStartValue())
				.put("dValue", getEndValue())
				.put("stepValue", getStep().createJSON());
		return jo;
	}
	
	protected abstract void parse2Step(Object o) throws JSONException;

	/**
	 * Integer mode needs all three values to be Integer objects; a start of 0 with an end of 25.5
	 * turns it off.
	 */
	protected boolean isInteger() {
		return startValue instanceof Integer && endValue instanceof Integer && step.getStep() instanceof Integer;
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
	 * 分步统计数据结构
	 */
	protected abstract class Step {
		/**
		 * The stride. Each subclass chooses how it is written to JSON through createJSON.
		 */
		private Number step;

		public Step(Number step) {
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
