/*
 * Turns a JSON date range and date step into a custom grouping for one column. The inherited
 * parseJSON fills the start, end and step, calling parse2Step here to build a DateStep whose flags
 * pick the parts of each group: year, season, month and day range. parseGroup walks every day of
 * the range, builds a label and a formula condition from those parts, keeps one entry per label,
 * then sorts the groups and wraps them in a CustomGrouper. The step must be set before parseGroup
 * runs, because parseGroup reads its flags without a check.
 */
package com.fr.adhoc.report.core;

import com.fr.data.condition.FormulaCondition;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 即席分析的时间自定义分组
 */
public class DateAdhocGroup extends StepAdhocGroup {

	public DateAdhocGroup(JSONObject jo) throws Exception {
		// Delegates all field setup to the inherited parser, which ends by calling parse2Step
		// below.
		parseJSON(jo);
	}

	@Override
	protected int getType() {
		return 1;
	}

	@Override
	protected void parse2Step(Object o) throws JSONException {
		// The step value must be an object holding the four part flags and the day stride under
		// "days"; any other value leaves the step unset.
		if (o instanceof JSONObject)
		setStep(new DateStep(((JSONObject) o).getBoolean("year"), ((JSONObject) o).getBoolean("season"), ((JSONObject) o).getBoolean("month"),
				((JSONObject) o).getBoolean("day"), ((JSONObject) o).getInt("days")));
	}

	private class DateStep extends Step {
		private boolean year;
		private boolean season;
		private boolean month;
		private boolean day;

		public DateStep(boolean year, boolean season, boolean month, boolean day, int step) {
			super(new Integer(step));
			setYear(year);
			setSeason(season);
			setMonth(month);
			setDay(day);
		}

		private boolean isYear() {
			return year;
		}

		private void setYear(boolean year) {
			this.year = year;
		}

		private boolean isSeason() {
			return season;
		}

		private void setSeason(boolean season) {
			this.season = season;
		}

		private boolean isMonth() {
			return month;
		}

		private void setMonth(boolean month) {
			this.month = month;
		}

		private boolean isDay() {
			return day;
		}

		private void setDay(boolean day) {
			this.day = day;
		}

		@Override
		protected Object createJSON() throws JSONException {
			JSONObject jo = new JSONObject();
			jo.put("year", isYear());
			jo.put("season", isSeason());
			jo.put("month", isMonth());
			jo.put("day", isDay());
			jo.put("days", getStep());
			return jo;
		}

		/**
		 * Finds the day-of-month bucket that holds day, returns its label and appends its bounds
		 * to sb. With step 5 and day 12 the buckets start at 1, 6 and 11, so it returns "11~15"
		 * and adds day >= 11 and day <= 15. With step 7 and day 31 the bucket 29~35 is cut to
		 * "29~31". A step of zero or less skips the loop, so it returns null and appends nothing.
		 */
		private String getKeyList(int day, StringBuffer sb, String colName) {
			String key = null;
			int days = 31;
			int step = getStep().intValue();
			// 默认每月31天
			for (int i = 1; step > 0 && i <= days; i = i + step) {
				if (day >= i && i + step > day) {
					int end = i + step - 1;
					end = Math.min(days, end);
					key = getDoubleDigit(i) + "~" + getDoubleDigit(end);
					sb.append(" && (day(").append(colName).append(") >=").append(i).append(")");
					sb.append(" && (day(").append(colName).append(") ").append("<=").append(end).append(")");
					break;
				}
			}
			return key;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public CustomGrouper parseGroup(String colName) {
		CustomGrouper cg = new CustomGrouper();
		List<ConditionGroup> conditionGroupList = new ArrayList<ConditionGroup>();
		Date startValue = (Date) getStartValue();
		Date endValue = (Date) getEndValue();
		DateStep step = (DateStep) getStep();
		Map<String, String> dateGroupMap = new HashMap<String, String>();
		// Visits each day from the start date through the end date. Days with the same
		// label fall into one map entry, so each group appears once.
		for (; startValue.getTime() <= endValue.getTime(); startValue = DateUtils.datePlusInteger(startValue, 1)) {
			DateCategory dc = new DateCategory(startValue);
			StringBuffer key = new StringBuffer();
			// Seeding the formula with an always-true term lets each chosen part be added with a
			// leading &&. With no flags set, the key is empty and the single group's formula is
			// just this term.
			StringBuffer value = new StringBuffer().append("(1 == 1)");
			if (step.isYear()) {
				key.append(dc.getYear()).append("年");
				value.append(" && (year(").append(colName).append(")=").append(dc.getYear()).append(")");
			}
			if (step.isSeason()) {
				key.append("第").append(dc.getSeason()).append("季度");
				// The formula rebuilds the season from the month: for May, ROUNDUP(5/3) is 2, the
				// same value DateCategory computes.
				value.append(" && (ROUNDUP(month(").append(colName).append(")/3)=").append(dc.getSeason()).append(")");
			}
			if (step.isMonth()) {
				key.append(dc.getMonth()).append("月份");
				value.append(" && (month(").append(colName).append(")=").append(dc.getMonth()).append(")");
			}
			if (step.isDay()) {
				key.append(step.getKeyList(dc.getDay(), value, colName)).append("日");
			}
			// A later day with the same label writes the same condition, so overwriting the entry
			// loses nothing.
			dateGroupMap.put(key.toString(), value.toString());
		}
		// HashMap order is arbitrary, which is why the groups are sorted after this copy.
		Iterator iter2 = dateGroupMap.entrySet().iterator();

		while (iter2.hasNext()) {
			Map.Entry entry = (Map.Entry) iter2.next();
			ConditionGroup cgp = new ConditionGroup();
			cgp.setDisplay((String) entry.getKey());
			cgp.setCondition(new FormulaCondition((String) entry.getValue()));
			conditionGroupList.add(cgp);
		}
		// Shorter labels sort first, so "9月份" comes before "10月份", which plain string order would
		// reverse. Lone digits are padded to two, so a year's months also come before the next year's.
		Collections.sort(conditionGroupList, new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {
				if (o1 instanceof ConditionGroup && o2 instanceof ConditionGroup) {
					String o1Name = ((ConditionGroup) o1).getDisplay().replaceAll("(?<!\\d)(\\d)(?!\\d)", "0$1");
					String o2Name = ((ConditionGroup) o2).getDisplay().replaceAll("(?<!\\d)(\\d)(?!\\d)", "0$1");
					if (o1Name.length() != o2Name.length()) {
						return o1Name.length() > o2Name.length() ? 1 : -1;
					}
					return ComparatorUtils.compare(o1Name, o2Name);
				}
				return 0;
			}
		});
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

	/**
	 * Splits a Date into calendar numbers with the Date getters: the year is offset by 1900, the
	 * month is moved from zero-based to 1 to 12, and the day is the day of the month.
	 */
	private class DateCategory {
		private int year;
		private int month;
		private int season;
		private int day;

		public DateCategory(Date date) {
			setYear(date.getYear() + 1900);
			setMonth(date.getMonth());
			setDay(date.getDate());
		}

		public int getYear() {
			return year;
		}

		public void setYear(int year) {
			this.year = year;
		}

		public int getMonth() {
			return month;
		}

		/**
		 * Expects the zero-based month from Date.getMonth. The season comes from that value, so
		 * March (2) gives season 1 and April (3) gives season 2.
		 */
		public void setMonth(int month) {
			this.month = month + 1;
			season = month / 3 + 1;
		}

		public int getDay() {
			return day;
		}

		public void setDay(int day) {
			this.day = day;
		}

		public int getSeason() {
			return season;
		}
	}

	/**
	 * Pads one-digit numbers with a leading zero, so 5 becomes "05" and 12 stays "12", keeping day
	 * range labels the same width.
	 */
	private StringBuffer getDoubleDigit(int number) {
		return new StringBuffer().append(number < 10 ? "0" : "").append(number);
	}
}
