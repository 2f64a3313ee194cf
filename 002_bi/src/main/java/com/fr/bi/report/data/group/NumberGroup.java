/*
 * Assigns numeric values to named ranges held in one GroupInfo array. parseJSON fills that array
 * in one of two ways: from explicit nodes when group_type is 2, with an optional trailing
 * catch-all entry and an optional reorder by name, or automatically from min and max when
 * group_type is 1, by rounding the interval and the start to a tidy step. createGroup repeats the
 * automatic split for given bounds. getGroupName scans the array for a value's range.
 * createGroupedMap passes the same array to a TableIndex, so the array order parsed here is the
 * order used there.
 */
package com.fr.bi.report.data.group;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Map;

public class NumberGroup implements Group {
	private static final long serialVersionUID = -6903398424024204502L;
	/**
	 * Holds the raw group_type from parseJSON: 2 builds explicit ranges, 1 automatic ones, and any
	 * other value leaves groups untouched.
	 */
	public int groupType;
	private GroupInfo[] groups;
	/**
	 * Set true only by the group_type 1 branch of parseJSON and false by the type 2 branch;
	 * createGroup does not touch it.
	 */
	private boolean isAutoGroup;
	public NumberGroup(GroupInfo[] groups){
		super();
		this.groups = groups;
	}
	
	public NumberGroup(){
		super();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only groups feeds the hash, matching equals, so groupType and isAutoGroup never make two
		// instances differ.
		result = prime * result + IndexUtils.hashCodeOfObjects(groups);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NumberGroup other = (NumberGroup) obj;
		if (!Arrays.equals(groups, other.groups))
			return false;
		return true;
	}

	/**
	 * Returns the value itself, boxed, when no ranges exist. Otherwise the first range in array
	 * order that contains it wins, and a value outside every range gets the last entry's name.
	 * Example: with [0,10) "a" and [10,20] "b", 5 gives "a" and 25 gives "b".
	 */
	public Object getGroupName(double value) {
		if(this.isNullGroup()){
			return value;
		}
		int length = groups.length;
		for(int i = 0; i< length; i++){
			if(groups[i].contains(value)){
				return groups[i].groupName;
			}
		}
		if(this.isNullGroup()){
			return value;
		}
		return groups[groups.length - 1].groupName;
	}

	public GroupInfo[] getGroups() {
		// Returns the live array, so changes made by a caller affect later lookups and grouped
		// maps.
		return groups;
	}
	
	public int getGroupType(){
		return groupType;
	}
	
	public void parseJSON(JSONObject jo) throws Exception {
		if (jo.has("group_type")) {
			groupType = jo.getInt("group_type");
			int type = jo.getInt("group_type");
			if (type == 2) {
				isAutoGroup = false;
				if (jo.has("group_nodes")) {
					JSONArray ja = jo.getJSONArray("group_nodes");
					int length = ja.length();
					// The catch-all entry takes the slot after the parsed nodes and is named by
					// the use_other string. It keeps the default bounds, so it matches values that
					// earlier ranges missed, because getGroupName tests it last.
					if(jo.has("use_other")){
						groups = new GroupInfo[length + 1]; 
						groups[length] = new OtherGroupInfo();
						groups[length].groupName = jo.getString("use_other");
					}else{
						groups = new GroupInfo[length];
					}
					for (int i = 0; i < length; i++) {
						JSONObject group = ja.getJSONObject(i);
						groups[i] = new GroupInfo();
						// A max that is not a JSON number is ignored together with closemax,
						// leaving Double.MAX_VALUE as an open upper bound. A missing min likewise
						// leaves -Double.MAX_VALUE.
						if (group.has("max") && group.get("max") instanceof Number) {
							groups[i].max = group.getDouble("max");
							groups[i].closemax = group.getBoolean("closemax");
						}
						if (group.has("min")) {
							groups[i].min = group.getDouble("min");
							groups[i].closemin = group.getBoolean("closemin");
						}
						groups[i].groupName = group.getString("group_name");
					}
					// Reordering happens after every node is built, because sortGroups matches
					// entries by name.
					if (jo.has("sort_group_nodes")) {
						JSONArray sortArray = jo.getJSONArray("sort_group_nodes");
						sortGroups(sortArray);
					}
				}
			} else if (type == 1) {
				isAutoGroup = true;
				double min = 0;
				double max = 0;
				boolean useCustomInterval = false;
				double interval = 0;
				double mindealed = 0;
				
				if (jo.has("max")) {
					max = jo.getDouble("max");
				}
				if (jo.has("min")) {
					min = jo.getDouble("min");
				}
				// Without group_interval the range is split into five equal parts before the
				// rounding below.
				if (jo.has("group_interval")) {
					useCustomInterval = true;
					interval = jo.getDouble("group_interval");
				}else{
					interval = (max-min)/5;
				}
				// Above 160 the computed interval is cut to whole hundreds and raised by 100 if it
				// fell short. Example: min 50, max 1000 gives 190, which becomes 100 and then 200;
				// the start 50 floors to 0, and 0 + 5*200 is not below 1000, so there are five
				// groups from 0到200 up to 800到1000.
				if(interval>160){
					if (!useCustomInterval) {
						int  integerPart= (int) interval;
						interval = integerPart / 100 * 100;
						if (interval < (max - min) / 5) {
							interval += 100;
						}
					}
					// The int cast truncates toward zero, so a negative start is first rounded up
					// and then pulled back down by one step: -150 becomes -100, then -200.
					mindealed = (int) min / 100 * 100;
					if(mindealed>min){
						mindealed -= 100;
					}
				}else if(interval>16){
					if (!useCustomInterval) {
						int  integerPart= (int) interval;
						interval = integerPart / 10 * 10;
						if (interval < (max - min) / 5) {
							interval += 10;
						}
					}
					mindealed = (int) min / 10 * 10;
					if(mindealed>min){
						mindealed -= 10;
					}
				} else if(interval>1.6){
					// A fractional interval gets 1 added rather than being truncated first.
					// Example: min 0, max 12 gives 2.4, which becomes 3.4, so the groups are
					// 0到3.4, 3.4到6.8 and so on.
					if (!useCustomInterval && (int)interval<interval) {
						interval += 1;
					}
					mindealed = (int) min;
					if(mindealed>min){
						mindealed -= 1;
					}
				} else{
					// Small intervals are scaled by ten until they exceed 1.6, with flag counting
					// the steps. A zero interval skips the loop and keeps flag at 0. Example: 0.2
					// becomes 2 after one step, which is already whole, so the interval stays 0.2.
					double tempInterval = interval;
					int flag = 0;
					while(tempInterval != 0 && Math.abs(tempInterval)<=1.6){
						tempInterval *= 10;
						flag++;
					}
					if (!useCustomInterval && (int)tempInterval!=(interval*Math.pow(10, flag))) {
						interval = ((int)tempInterval+1)/Math.pow(10, flag);
					}
					// The start is floored at the same decimal precision and then scaled back, so
					// min 0.35 with flag 1 gives 3, then 0.3.
					mindealed = (int) (min * Math.pow(10, flag));
					if(mindealed>min * Math.pow(10, flag)){
						mindealed -= 1;
					}
					mindealed = mindealed / Math.pow(10, flag);
				}
				
				// With a custom interval the count is rounded up, so a range of 25 with interval
				// 10 gives 3 groups. Without one the count is 5, or 6 when the start, moved down
				// to the step, leaves 5 groups short of max.
				int groupNum = (int) ((max - mindealed) / interval);
				if (useCustomInterval){
					groupNum = groupNum == (max - mindealed) / interval ? groupNum: groupNum + 1;
				}else {
					groupNum = mindealed + interval * 5 < max ? 6 : 5;
				}
				
				// Names join each bound, formatted with at most two decimals, by 到.
				DecimalFormat formatter = new DecimalFormat("#.##"); 
				groups = new GroupInfo[groupNum];
				// Ranges are contiguous and closed below and open above, so a boundary value
				// belongs to the higher range. The sixth group, when present, can extend past max.
				for (int i = 0; i < groups.length; i++) {
					groups[i] = new GroupInfo();
					groups[i].min = mindealed + interval * i;
					groups[i].max = mindealed + interval * (i + 1);
					groups[i].closemin = true;
					groups[i].closemax = false;
					groups[i].groupName = formatter.format(groups[i].min) + "到" + formatter.format(groups[i].max);
				}
				// Closing the last range keeps max itself inside the split.
				groups[groups.length - 1].closemax = true;
			}
		}
	}

	/**
	 * Builds a new array in the order of the names in ja. Where two entries share a name, the
	 * later one wins. A position whose name matches no entry stays null.
	 */
	private void sortGroups(JSONArray ja) throws JSONException {
		int length = groups.length;
		GroupInfo[] newGroups = new GroupInfo[length];
		for (int i=0; i<length; i++) {
			for (int j=0; j<length; j++) {
				if (ComparatorUtils.equals(groups[j].getName(),ja.getString(i))) {
					newGroups[i] = groups[j];
				}
			}
		}
		groups = newGroups;
	}
	
	/**
	 * Returns the first entry whose name matches, or null when nothing is parsed or nothing
	 * matches.
	 */
	public GroupInfo getGroupInfo(String groupName){
		if (this.groups == null){
			return null;
		}
		int len = groups.length;
		for (int i=0; i<len; i++) {
			if (ComparatorUtils.equals(groups[i].groupName, groupName)) {
				return groups[i];
			}
		}
		return null;
	}
	
	/**
	 * Same automatic split as group_type 1 without a custom interval: 5 groups, or 6 when the
	 * start leaves 5 short of max. groupType and isAutoGroup are left unchanged.
	 */
	public void createGroup(double max,double min){
		// The custom-interval flag is always false here, so only the automatic rounding and the
		// 5-or-6 count apply.
		boolean useCustomInterval = false;
		double interval = 0;
		double mindealed = 0;
		
		interval = (max-min)/5;
		if(interval>160){
			if (!useCustomInterval) {
				int  integerPart= (int) interval;
				interval = integerPart / 100 * 100;
				if (interval < (max - min) / 5) {
					interval += 100;
				}
			}
			mindealed = (int) min / 100 * 100;
			if(mindealed>min){
				mindealed -= 100;
			}
		}else if(interval>16){
			if (!useCustomInterval) {
				int  integerPart= (int) interval;
				interval = integerPart / 10 * 10;
				if (interval < (max - min) / 5) {
					interval += 10;
				}
			}
			mindealed = (int) min / 10 * 10;
			if(mindealed>min){
				mindealed -= 10;
			}
		} else if(interval>1.6){
			if (!useCustomInterval && (int)interval<interval) {
				interval += 1;
			}
			mindealed = (int) min;
			if(mindealed>min){
				mindealed -= 1;
			}
		} else{
			double tempInterval = interval;
			int flag = 0;
			while(tempInterval != 0 && Math.abs(tempInterval)<=1.6){
				tempInterval *= 10;
				flag++;
			}
			if (!useCustomInterval && (int)tempInterval!=(interval*Math.pow(10, flag))) {
				interval = ((int)tempInterval+1)/Math.pow(10, flag);
			}
			mindealed = (int) (min * Math.pow(10, flag));
			if(mindealed>min * Math.pow(10, flag)){
				mindealed -= 1;
			}
			mindealed = mindealed / Math.pow(10, flag);
		}
		
		// This quotient is overwritten below, because without a custom interval only the 5-or-6
		// rule sets the count.
		int groupNum = (int) ((max - min) / interval);
		if (useCustomInterval){
			groupNum = groupNum == (max - min) / interval ? groupNum: groupNum + 1;
		}else {
			groupNum = mindealed + interval * 5 < max ? 6 : 5;
		}
		
		DecimalFormat formatter = new DecimalFormat("#.##"); 
		groups = new GroupInfo[groupNum];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = new GroupInfo();
			groups[i].min = mindealed + interval * i;
			groups[i].max = mindealed + interval * (i + 1);
			groups[i].closemin = true;
			groups[i].closemax = false;
			groups[i].groupName = formatter.format(groups[i].min) + "到" + formatter.format(groups[i].max);
		}
		groups[groups.length - 1].closemax = true;
        
    }

	@Override
	public boolean isNullGroup() {
		return groups == null || groups.length == 0;
	}
	
	public boolean isAutoGroup() {
		return isAutoGroup;
	}
	
	public Map createGroupedMap(BITableRelation[] relations, int primaryIndex, TableIndex target, int viewRowSize){
		return target.createGroupedMap(relations, primaryIndex, groups, viewRowSize);
	}
	
	/**
	 * The copy shares the groups array with the original, because super.clone copies fields
	 * shallowly.
	 */
	public Object clone() {
		try {
			return (NumberGroup) super.clone();
		} catch (CloneNotSupportedException e) {
			return this;
		}
	}
	
	/**
	 * One range with per-side inclusion flags. An entry built without bounds spans from
	 * -Double.MAX_VALUE to Double.MAX_VALUE, open at both ends.
	 */
	public static class GroupInfo implements Serializable {
		private static final long serialVersionUID = -5100637398294318934L;
		private String groupName;
		private double max = Double.MAX_VALUE;
		private double min = -Double.MAX_VALUE;
		private boolean closemax;
		private boolean closemin;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (closemax ? 1231 : 1237);
			result = prime * result + (closemin ? 1231 : 1237);
			result = prime * result + ((groupName == null) ? 0 : groupName.hashCode());
			long temp;
			temp = Double.doubleToLongBits(max);
			result = prime * result + (int) (temp ^ (temp >>> 32));
			temp = Double.doubleToLongBits(min);
			result = prime * result + (int) (temp ^ (temp >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			GroupInfo other = (GroupInfo) obj;
			if (closemax != other.closemax)
				return false;
			if (closemin != other.closemin)
				return false;
			if (groupName == null) {
				if (other.groupName != null)
					return false;
			} else if (!groupName.equals(other.groupName))
				return false;
			if (Double.doubleToLongBits(max) != Double.doubleToLongBits(other.max))
				return false;
			if (Double.doubleToLongBits(min) != Double.doubleToLongBits(other.min))
				return false;
			return true;
		}

		private GroupInfo(){
		}
		
		/**
		 * Builds a closed range [v, v] with an empty name, which matches only v itself.
		 */
		public static GroupInfo createOneValueGroup(Number num){
			return new GroupInfo("",num.doubleValue(),true,num.doubleValue(),true);
		}
		
		/**
		 * Parameters come in min-first order but are reordered for the private constructor, which
		 * takes max first.
		 */
		public static GroupInfo createGroupInfo(double min,boolean closemin,double max,boolean closemax){
			return new GroupInfo("",max,closemax,min,closemin);
		}
		
		private GroupInfo(String groupName,double max,boolean closemax,double min,boolean closemin){
			this.groupName = groupName;
			this.max = max;
			this.closemax = closemax;
			this.min = min;
			this.closemin = closemin;
		}
		
		public boolean getCloseMax(){
			return closemax;
		}
		
		public boolean getCloseMin(){
			return closemin;
		}
		
		public double getMax(){
			return max;
		}
		
		public double getMin(){
			return min;
		}
		
		/**
		 * True when key lies below the lower bound, counting min itself as below when closemin is
		 * false.
		 */
		private boolean isSmallThanMin(double key){
			if(closemin){
				return key < min;
			}else {
				return key <= min;
			}
		}
		public boolean contains(double key){
			// Example: [0,10) contains 0 and 9.99 but not 10; with closemax set, 10 matches too.
			return (closemin ? key >= min : key > min) && (closemax ? key <= max : key < max);
		}

		private boolean isLargeThanMax(double key){
			return closemax ? key > max : key >= max;
		}
		
		public String getName(){
			return groupName;
		}
		
		public boolean isOtherGroup(){
			return false;
		}
	}
	
	/**
	 * Marks the use_other catch-all. It differs from a plain entry only in isOtherGroup.
	 */
	private class OtherGroupInfo extends GroupInfo{

		@Override
		public boolean isOtherGroup() {
			return true;
		}
		
	}
}
