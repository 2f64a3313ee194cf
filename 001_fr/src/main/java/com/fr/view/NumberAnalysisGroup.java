/*
 * Splits a numeric range into equal-width groups, each holding a pair of conditions on the column
 * for its lower and upper bound. Display names use whole numbers when start, end and step are all
 * Integer, and decimals otherwise.
 */
package com.fr.view;

import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 数字比较逻辑
 *
 */
public class NumberAnalysisGroup extends StepAnalysisGroup{
	
	public NumberAnalysisGroup(JSONObject jo) throws Exception{
		parseJSON(jo);
	}
	protected int getType() {
        return AnalysisGroupContents.NUMBER;
    }
	protected void parse2Step(Object o) throws JSONException {
		Number step = (Number)o;
		// Written as not-greater-than-zero so that NaN is rejected along with zero and negatives.
		if (!(step.doubleValue() > 0)) {
			throw new JSONException("stepValue must be positive");
		}
		setStep(new NumberStep(step));
	}
	//数字步频类
	private class NumberStep extends Step{
		public NumberStep(Number step){
			super(step);
		}
		protected Object createJSON() throws JSONException {
			return getStep();
		}
	}
	
	public CustomGrouper parseGroup(String colName){
		CustomGrouper cg = new CustomGrouper();
		List conditionGroupList = new ArrayList();
		
		boolean isInteger = isInteger();
		double start = ((Number)getStartValue()).doubleValue();
		double end = ((Number)getEndValue()).doubleValue();
		double step = getStep().getStep().doubleValue();
		double tempEnd;
		
		// The second test ends the loop if adding step no longer changes start in double
		// precision. A start above end yields no groups.
		while (start <= end && start + step > start) {
		    tempEnd = start + step;
			String groupName;
			// Example: start 1, end 25 and step 10 give 1~10, 11~20 and 21~25; the last name is
			// cut at end.
			if(isInteger){
				//组名
				groupName = (int)start + AnalysisGroup.CONNECTOR + (start + step > end ? (int)end : ((int)tempEnd - 1));
			}else{
				groupName = start + AnalysisGroup.CONNECTOR
				+ tempEnd;
			}
			ConditionGroup cgp = new ConditionGroup();
			cgp.setDisplay(groupName);
			ListCondition lc = new ListCondition();

			CommonCondition ccA = new CommonCondition(colName, 3,
					new Double(start));

			lc.addCondition(ccA);

			// Only the last group, where start + step passes end, uses operator code 5 for its
			// upper bound; earlier groups use 4.
			CommonCondition ccB = new CommonCondition(colName, 
					(start + step > end ? 5 : 4), 
					new Double(tempEnd));

			lc.addCondition(ccB);
			cgp.setCondition(lc);
			conditionGroupList.add(cgp);
			start = tempEnd;
		}
		
		ConditionGroup[] cgs = new ConditionGroup[conditionGroupList.size()];
		Iterator iter = conditionGroupList.iterator();
		int i = 0;
		while (iter.hasNext()) {
			cgs[i] = (ConditionGroup) iter.next();
			i++;
		}
		cg.setConditionGroups(cgs);
		cg.setForce(true);
		cg.setOther(CustomGrouper.OTHER_MERGE);
		return cg;
	}
	
}
