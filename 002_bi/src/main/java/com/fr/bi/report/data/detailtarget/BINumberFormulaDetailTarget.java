/*
 * Computed detail column. parseJSON reads an expression of blocks, each either literal text or a
 * reference to another target by name. createDetailValue turns the blocks into a formula string
 * starting with "=", substitutes referenced values from the map of computed values and evaluates
 * it with the given Calculator. isReady4Calculate and createViewDimentions let a caller compute
 * referenced targets first and include them in the view.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.index.collection.CubeIndexGetter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.BIStyleTarget;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public class BINumberFormulaDetailTarget extends BIStyleTarget implements BIDetailTarget {

	public BINumberFormulaDetailTarget() {
		super();
	}

	/**
	 * Null until parseJSON sees "expression". createCalculatorFormula, createViewDimentions and
	 * isReady4Calculate all iterate it, so it must be parsed first.
	 */
	private BIFormulaCalculateTarget.Block[] expression;
	
	// sortType 0 升序 1 倒序 3 不排序
	private int sortType = 3;
	
	@Override
	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("expression")) {
			JSONArray ja = jo.getJSONArray("expression");
			int length = ja.length();
			this.expression = new BIFormulaCalculateTarget.Block[length];
			for (int i = 0; i < length; i++) {
				this.expression[i] = new BIFormulaCalculateTarget.Block();
				this.expression[i].parseJSON(ja.getJSONObject(i));
			}
		}
	}

	public boolean useGroup() {
		return false;
	}

	public void clearGroup() {

	}

	public ColumnKey createSumaryKey() {
		return null;
	}

	public Object createDetailValue(ColumnKey columnKey, Integer row, Map<String, Object> lastColumnData,
			Calculator calculator) {
		try {
			// columnKey and row play no part. An evaluation error is printed and yields null.
			return calculator.eval(this.createCalculatorFormula(lastColumnData));
		} catch (UtilEvalError e) {
			e.printStackTrace();
		}
		return null;
	}

	private String createCalculatorFormula(Map<String, Object> lastColumnData) {
		StringBuffer buffer = new StringBuffer("=");
		int length = this.expression.length;
		for (int i = 0; i < length; i++) {
			BIFormulaCalculateTarget.Block b = this.expression[i];
			if (b.isTarget()) {
				Object obj = lastColumnData.get(b.getValue());
				// Example: blocks "(", target "sales", "+", target "cost", ")" with sales=10 and
				// cost missing give "=(10.0+0)". Missing or non-numeric values become 0.
				if (obj instanceof Number) {
					buffer.append(((Number) obj).doubleValue());
				} else {
					buffer.append(0);
				}
			} else {
				buffer.append(b.getValue());
			}
		}
		return buffer.toString();
	}

	public void calculateUsedRelations(Set<ColumnFieldKey> ukSet) {

	}

	public int getSortType() {
		return sortType;
	}

	public Comparator createCompactor() {
		return null;
	}

	public BITableKey getTable() {
		return null;
	}

	public boolean isCalculateTarget() {
		return true;
	}

	public void createViewDimentions(ArrayList<String> dtList, BIDetailTarget[] allDims) {
		if (!dtList.contains(this.getName())) {
			dtList.add(this.getName());
		}
		// Walks into every referenced target so its name and its own dependencies join the list.
		// Names not found among allDims are skipped.
		for (int i = 0; i < this.expression.length; i++) {
			if (this.expression[i].isTarget()) {
				BIDetailTarget mydt = IndexUtils.findByName(this.expression[i].getValue(), allDims);
				if (mydt == null) {
					continue;
				}

				mydt.createViewDimentions(dtList, allDims);
			}
		}
	}

	public boolean isReady4Calculate(Map<String, Object> calculatedValueMap) {
		boolean flag = true;
		// The loop runs over every block without stopping early. Any referenced name with a null
		// value makes the result false, and an expression with no references is always ready.
		for (int i = 0; i < this.expression.length; i++) {
			if (this.expression[i].isTarget()) {
				Object obj = calculatedValueMap.get(expression[i].getValue());
				if (obj == null) {
					flag = false;
				}
			}

		}
		return flag;
	}
	
	public CubeIndexGetter createGroupValueMapGetter(BITableKey key){
		return null;
	}

	@Override
	public Object createShowValue(Map<String, Object> resultObjectMap) {
		return resultObjectMap.get(this.getName());
	}

}
