/*
 * Turns a date range and a date step into a CustomGrouper whose groups are formula conditions on
 * the column. parseGroup walks each day from start to end and builds a display key and a condition
 * from the enabled year, season, month and day parts. It collects these in a map so repeated keys
 * collapse, then sorts the groups and packs them into an array. DateStep holds which parts are on
 * and the day bucket size, and DateCategory splits a date into the numbers the keys use.
 */
package com.fr.view;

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
 * 
 * 日期比较逻辑
 *
 */
public class DateAnalysisGroup extends StepAnalysisGroup {
    
    public DateAnalysisGroup(JSONObject jo) throws Exception{
		parseJSON(jo);
	}

    
	/**
	 * The step must be a JSON object with the four part flags and days; anything else leaves the
	 * step unset. Days are checked only when the day part is on, since only then do they split the
	 * month.
	 */
	protected void parse2Step(Object o) throws JSONException {
		if(o instanceof JSONObject){
			if (((JSONObject)o).getBoolean("day") && ((JSONObject)o).getInt("days") <= 0) {
				throw new JSONException("days must be positive");
			}
			setStep(new DateStep(
				((JSONObject)o).getBoolean("year"),
				((JSONObject)o).getBoolean("season"),
				((JSONObject)o).getBoolean("month"),
				((JSONObject)o).getBoolean("day"),
				((JSONObject)o).getInt("days")
			));
		}
	}
	//日期步频类
	private class DateStep extends Step{
		//年月季日
		private boolean year, season, month, day;
		public DateStep(boolean y, boolean s, boolean m, boolean d, int days){
			super(new Integer(days));
			setYear(y);
			setSeason(s);
			setMonth(m);
			setDay(d);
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
		protected Object createJSON() throws JSONException {
			JSONObject jo = new JSONObject();
			jo.put("year", isYear());
			jo.put("season", isSeason());
			jo.put("month", isMonth());
			jo.put("day", isDay());
			jo.put("days", getStep());
			return jo;
		}
		//得到天的key的名称
		private String getKeyList(int day, StringBuffer sb, String colName) {
			String key = null;
			int days = 31;
			//当前步频
			int step = getStep().intValue();
			int i = 1;
			while (i <= days) {
				if (day < i) {
					//找下一段
				} else if (day >= i + step) {
					//下一段
				} else {
					int end = i + step - 1;
					end = Math.min(days, end);
					key = getDoubleDigit(i) + AnalysisGroup.CONNECTOR
							+ getDoubleDigit(end);
					sb.append(" && (day(").append(colName).append(") >=")
					.append(i).append(")");
					sb.append(" && (day(").append(colName).append(") ")
					.append("<=").append(end).append(")");
					//找到范围,结束循环
					break;
				}
				i += step;
			}
			return key;
		}
	}
	
	public CustomGrouper parseGroup(String colName){
		CustomGrouper cg = new CustomGrouper();
		List conditionGroupList = new ArrayList();

		// Both bounds must already be Date objects, or these casts throw ClassCastException.
		Date startValue = (Date)getStartValue();
		Date endValue = (Date) getEndValue();
		DateStep step = (DateStep) getStep();

		DateCategory dc;
		//年季月日的map
		Map dateGroupMap = new HashMap();
		// Walks one day at a time from start through end. Days with the same key overwrite one
		// map entry, so each distinct group appears once.
		while (startValue.getTime() <= endValue.getTime()) {
		    dc = new DateCategory(startValue);
		    //key和条件.主要是显示值
		    StringBuffer key = new StringBuffer();
		    // The always-true start lets every enabled part be appended with && alone. Example:
		    // year and month on, 5 March 2020 and column d give (1 == 1) && (year(d)=2020) &&
		    // (month(d)=3).
		    StringBuffer value = new StringBuffer().append("(1 == 1)");
		    if (step.isYear()) {
				key.append(dc.getYear()).append("\u5e74");
				value.append(" && (year(").append(colName).append(")=")
						.append(dc.getYear()).append(")");
			}
		    if (step.isSeason()) {
				key.append("\u7b2c")
						.append(dc.getSeason())
						.append("\u5b63\u5ea6");
				// ROUNDUP(month/3) matches the season from DateCategory: months 1 to 3 give 1, and
				// months 4 to 6 give 2.
				value.append(" && (ROUNDUP(month(").append(colName)
						.append(")/3)=").append(dc.getSeason()).append(")");
			}
		    if (step.isMonth()) {
				key.append(dc.getMonth()).append("\u6708\u4efd");
				value.append(" && (month(").append(colName).append(")=")
						.append(dc.getMonth()).append(")");
			}
		    if (step.day) {
				key.append(step.getKeyList(dc.getDay(), value, colName))
						.append("\u65e5");
			}
		    dateGroupMap.put(key.toString(), value.toString());
		    // The walk always advances one day, whatever days holds; the day bucket only shapes
		    // the keys.
		    startValue = DateUtils.datePlusInteger(startValue, 1);
		}
		ConditionGroup cgp;
	    for (Iterator iter2 = dateGroupMap.entrySet().iterator(); 
	    		iter2.hasNext();){
	    	Map.Entry entry  = (Map.Entry)iter2.next();
	    	cgp = new ConditionGroup();
			cgp.setDisplay((String)entry.getKey());
			cgp.setCondition(new FormulaCondition((String)entry.getValue()));
			conditionGroupList.add(cgp);
		}
	    
		// HashMap order is arbitrary, so groups are sorted by key length first and then by text,
		// with lone digits padded to two. This puts month 9 before 10 and a year before the next.
		Collections.sort(conditionGroupList, new Comparator(){
			public int compare(Object o1, Object o2) {
	    		if(o1 instanceof ConditionGroup && o2 instanceof ConditionGroup){
	    			// A digit with no digit beside it gets a leading zero, so a key part such as 3
	    			// becomes 03 before comparing.
	    			String o1Name = ((ConditionGroup)o1).getDisplay().replaceAll("(?<!\\d)(\\d)(?!\\d)", "0$1");
	    			String o2Name = ((ConditionGroup)o2).getDisplay().replaceAll("(?<!\\d)(\\d)(?!\\d)", "0$1");
	    			if(o1Name.length() != o2Name.length()){
	    				return o1Name.length() > o2Name.length() ? 1 : -1;
	    			}
	    			return ComparatorUtils.compare(o1Name, o2Name);
	    		}else {
	    			return 0;
	    		}
	    			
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
	
	private class DateCategory {
		private int year, month, season, day;

		public DateCategory(Date date) {
			// Date counts years from 1900 and months from 0, so both are shifted to calendar
			// numbers.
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

		public void setMonth(int month) {
			this.month = month + 1;
			// Season is derived from the 0-based argument: 0 to 2 give 1, 3 to 5 give 2, and so on
			// up to 9 to 11, which give 4.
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
	
	private StringBuffer getDoubleDigit(int number){
		// Example: 5 becomes 05 and 12 stays 12.
		return new StringBuffer().append(number < 10 ? "0" : "").append(number);
	}


    protected int getType() {
        return AnalysisGroup.AnalysisGroupContents.DATE;
    }
}
