/*
 * Splits a numeric range into fixed-width buckets for one column. The inherited parseJSON reads
 * the start, end and step, and parse2Step stores the raw step number. parseGroup then walks from
 * start in strides of step, making one condition group per bucket with a label and a pair of
 * bounds, and packs them into a CustomGrouper.
 */
package com.fr.adhoc.report.core;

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
 * 即席分析的数字自定义分组
 */
public class NumberAdhocGroup extends StepAdhocGroup {

	public NumberAdhocGroup(JSONObject jo) throws Exception {
		parseJSON(jo);
	}

	@Override
	protected int getType() {
		return 0;
	}
	
	@Override
	protected void parse2Step(Object o) throws JSONException {
		setStep(new NumberStep((Number) o));
	}

	private class NumberStep extends Step {

		public NumberStep(Number step) {
			super(step);
		}

		@Override
		protected Object createJSON() throws JSONException {
			return getStep();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public CustomGrouper parseGroup(String colName) {
		CustomGrouper cg = new CustomGrouper();
		List<ConditionGroup> conditionGroupList = new ArrayList<ConditionGroup>();
		boolean isInteger = isInteger();
		double start = ((Number) getStartValue()).doubleValue();
		double end = ((Number) getEndValue()).doubleValue();
		double step = getStep().getStep().doubleValue();
		// With integers 0 to 25 and step 10, this gives 0~9, 10~19 and 20~25. With end 20 it gives
		// 0~9, 10~19 and 20~20, because a bucket counts as last only when start + step passes end.
		while (start <= end) {
			double tempEnd = start + step;
			// Stops when adding the step fails to move start forward, as with a zero or negative
			// step, which would otherwise loop forever.
			if (tempEnd <= start) {
				break;
			}
			// The last bucket shows end itself, as its condition stops there, instead of tempEnd - 1 or tempEnd.
			String groupName = isInteger ? ((int) start + "~" + (start + step > end ? (int) end : (int) tempEnd - 1)) : (start + "~" + (start + step > end ? end : tempEnd));
			ConditionGroup cgp = new ConditionGroup();
			cgp.setDisplay(groupName);
			ListCondition lc = new ListCondition();
			CommonCondition ccA = new CommonCondition(colName, 3, new Double(start));
			lc.addCondition(ccA);
			// 最后一组包含结束值
			CommonCondition ccB = new CommonCondition(colName, start + step > end ? 5 : 4, new Double(start + step > end ? end : tempEnd));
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
