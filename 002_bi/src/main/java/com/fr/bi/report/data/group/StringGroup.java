/*
 * Maps string column values to named groups, each listing its member values, parsed from the
 * details array. When ungroup2Other is 1, values listed in no group and groups whose defaultGroup
 * is "0" are folded into one bucket named ungroup2OtherName. createGroupedMap merges per-value row
 * indexes into per-group indexes, getGroupName maps one value, and createFilterValueSet turns a
 * group name back into values. Each of these rebuilds the member sets from groups on every call
 * through createConfigGroupMap.
 */
package com.fr.bi.report.data.group;

import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.CubeTreeMap;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.data.BIConstant;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StringGroup implements Group {

	private static final long serialVersionUID = 2983906264587223247L;
	private GroupInfo[] groups;
	private int type;
	/**
	 * 1 turns on folding into the other bucket; the default 0 leaves unlisted values ungrouped.
	 */
	private int ungroup2Other = 0;
	private String ungroup2OtherName;
	
	@Override
	public boolean isNullGroup() {
		return this.groups == null || this.groups.length == 0;
	}

	public StringGroup() {
		super();
		// -2 remains when the JSON has no type key; type only feeds getType, equals and hashCode.
		this.type = -2;
	}

	/**
	 * Returns origin unchanged when no groups exist. Otherwise the result is keyed by group name
	 * in ascending string order. A value listed in several groups is merged into each of them.
	 */
	public CubeCollectionGetter createGroupedMap(CubeCollectionGetter origin) {
		if (this.isNullGroup()) {
			return origin;
		}
		CubeTreeMap result = new CubeTreeMap(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
        Set[] sets = createConfigGroupMap();
        Iterator iter = origin.entrySet().iterator();
        int len = groups.length;
    	while (iter.hasNext()) {
    		Map.Entry entry = (Map.Entry) iter.next();
    		Object key = entry.getKey();
    		GroupValueIndex bi = (GroupValueIndex) entry.getValue();
    		boolean isInUngroup = false;
    		for (int i=0; i<len; i++) {
    			// Member sets hold strings, so keys are compared through toString.
    			if (sets[i].contains(key.toString())) {
    				isInUngroup = true;
    				String defaultGroup = groups[i].defaultGroup;
	    			String groupName = groups[i].groupName;
					// A folded group feeds the other bucket instead of its own name; continue
					// moves on to the next group, not the next entry.
					if (this.ungroup2Other == 1 && ComparatorUtils.equals(defaultGroup, "0")) {
						GroupValueIndex oldBitSet = (GroupValueIndex)result.get(ungroup2OtherName);
						// A null index is stored only if the bucket is still empty, so it never
						// replaces an index already gathered.
						if(bi == null){
			    			if (oldBitSet == null) {
			    				result.put(ungroup2OtherName, bi);
			    			}
			    		} else {
			    			// OR merges this value's rows with whatever the bucket already holds.
			    			result.put(ungroup2OtherName, bi.OR(oldBitSet));
			    		}
						continue;
					}
					GroupValueIndex oldBitSet = (GroupValueIndex)result.get(groupName);
		    		if(bi == null){
		    			if (oldBitSet == null) {
		    				result.put(groupName, bi);
		    			}
		    		} else {
		    			result.put(groupName, bi.OR(oldBitSet));
		    		}
    			}
    		}
    		// Values in no group reach the result only through the other bucket. With folding off
    		// they are left out of the map entirely.
    		if (!isInUngroup && this.ungroup2Other == 1) {
				GroupValueIndex oldBitSet = (GroupValueIndex)result.get(ungroup2OtherName);
	    		if(bi != null){
	    			result.put(ungroup2OtherName, bi.OR(oldBitSet));
	    		}
			}
		}
        return result;
	}
	
	/**
	 * Returns one set per group at the same index as groups, so sets[i] belongs to groups[i].
	 */
	private Set[] createConfigGroupMap() {
		int len = groups.length;
		Set[] sets = new Set[len];
		for (int i=0; i<len; i++) {
			sets[i] = groups[i].createValueSet();
		}
		return sets;
	}

	/**
	 * Only keys that are present overwrite fields, but details replaces the whole groups array.
	 */
	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		if (jo.has("type")) {
			this.type = jo.getInt("type");
		}
		if(jo.has("ungroup2Other")) {
			this.ungroup2Other = jo.getInt("ungroup2Other");
		}
		if(jo.has("ungroup2OtherName")) {
			this.ungroup2OtherName = jo.getString("ungroup2OtherName"); 
		}
		if (jo.has("details")) {
			JSONArray ja = jo.getJSONArray("details");
			int len = ja.length();
			groups = new GroupInfo[len];
			for (int i=0; i<len; i++) {
				groups[i] = new GroupInfo();
				groups[i].parseJSON(ja.getJSONObject(i));
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + IndexUtils.hashCodeOfObjects(groups);
		result = prime * result + type;
		result = prime * result + ungroup2Other;
		result = prime * result + ((ungroup2OtherName == null) ? 0 : ungroup2OtherName.hashCode());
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
		StringGroup other = (StringGroup) obj;
		if (!ComparatorUtils.equals(groups, other.groups))
			return false;
		if (!ComparatorUtils.equals(type, other.type))
			return false;
		if(!ComparatorUtils.equals(ungroup2Other,other.ungroup2Other)) {
			return false;
		}
		if(!ComparatorUtils.equals(ungroup2OtherName,other.ungroup2OtherName)) {
			return false;
		}
		return true;
	}

	/**
	 * The first group in array order that lists the key wins. Example: with A=[x,y] and B=[z]
	 * where B has defaultGroup "0" and folding is on under the name "Other", x gives A, while z
	 * and w give Other. With folding off, z gives B and w stays w.
	 */
	public String getGroupName(String key) {
		if(this.isNullGroup()){
			return key;
		}
		int len = groups.length;
		Set[] sets = createConfigGroupMap();
        boolean isInUngroup = false;
		for (int i=0; i<len; i++) {
			if (sets[i].contains(key)) {
			    isInUngroup = true;
				String defaultGroup = groups[i].defaultGroup;
				if(this.ungroup2Other == 1 && ComparatorUtils.equals(defaultGroup, "0")) {
					return ungroup2OtherName;
				}
				return groups[i].groupName;
			}
		}
		
		if (!isInUngroup && this.ungroup2Other == 1) {
	        return ungroup2OtherName;
	    }
		
		for(int i=0; i<groups.length; i++) {
			for(int j=0; j<groups[i].groupValue.length; j++) {
				if(ComparatorUtils.equals(groups[i].groupValue[j],key)) {
					return groups[i].groupName;
				}
			}
		}
		return key;
	}

	/**
	 * Expects groups to have been parsed. A configured group name yields its own values, unless that
	 * group is folded into the other bucket; any other name is treated as the other bucket and yields
	 * every column value that belongs to no group or to a folded default group.
	 */
	public Set createFilterValueSet(String groupName, StringColumnKey key) {
		int len = groups.length;
		for (int i=0; i<len; i++) {
			if (ComparatorUtils.equals(groupName, groups[i].groupName)
					&& !(this.ungroup2Other == 1 && ComparatorUtils.equals(groups[i].defaultGroup, "0"))) {
				return groups[i].createValueSet();
			}
		}
		// Loads every value of the column so that values belonging to no group can be collected.
		CubeCollectionGetter collection =  CubeQueryEngine.getInstance().loadGroup2(key, key.createKey());
		Set returnSet = new HashSet();
	    Iterator it = collection.entrySet().iterator();
	    Set[] sets = createConfigGroupMap();
	    int groupLen = groups.length;
	    while(it.hasNext()){
	    	Map.Entry<Object,GroupValueIndex> entry = (Map.Entry<Object, GroupValueIndex>) it.next();
	    	Object o = entry.getKey();
	    	boolean isInUngroup = false;
	    	for (int i=0; i<groupLen; i++) {
	    		if (sets[i].contains(o)) {
	    			isInUngroup = true;
	    			// A value in a folded group counts as part of the other bucket, so the scan
	    			// stops and the value is kept.
	    			if (this.ungroup2Other == 1 && ComparatorUtils.equals(groups[i].defaultGroup, "0")) {
	    				isInUngroup = false;
	    				break;
	    			}
	    		}
	    	}
	    	if (!isInUngroup) {
	    		returnSet.add(o);
	    	} 
	    }
	    return returnSet;
	}
	
	public Object clone() {
		try {
			StringGroup group = (StringGroup) super.clone();
			group.type = type;
			// Each GroupInfo is cloned into a new array, so the copy can be changed without
			// affecting this instance.
			if(groups != null){
				group.groups = new GroupInfo[groups.length];
				for (int i=0, len=groups.length; i<len; i++) {
					group.groups[i] = (GroupInfo) groups[i].clone();
				}
			}
			return group;
		} catch (CloneNotSupportedException e) {
			return this;
		}
	}
	
	public int getType() {
		return this.type;
	}

	/**
	 * One named group: its member values and defaultGroup, where "0", the default, marks the group
	 * as foldable into the other bucket.
	 */
	private static class GroupInfo implements JSONParser, Cloneable, Serializable {
		private static final long serialVersionUID = 403105911284163156L;
		private String groupName;
		private String[] groupValue;
		private String defaultGroup = "0";

		@Override
		public void parseJSON(JSONObject jo) throws Exception {
			if (jo.has("group_name")) {
				groupName = jo.getString("group_name");
			}
			if (jo.has("group_details")) {
				JSONArray ja = jo.getJSONArray("group_details");
				int len = ja.length();
				groupValue = new String[len];
				for (int i=0; i<len; i++) {
					groupValue[i] = ja.getString(i);
				}
			}
			if(jo.has("defaultGroup")) {
				defaultGroup = jo.getString("defaultGroup");
			}
		}

		/**
		 * Requires group_details to have been parsed. Duplicate values collapse into one set
		 * member.
		 */
		public Set createValueSet() {
			Set set = new HashSet();
			int len = groupValue.length;
			for (int i=0; i<len; i++) {
				set.add(groupValue[i]);
			}
			return set;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((groupName == null) ? 0 : groupName.hashCode());
			result = prime * result + IndexUtils.hashCodeOfObjects(groupValue);
			result = prime * result + ((defaultGroup == null) ? 0 : defaultGroup.hashCode());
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
			if (groupName == null) {
				if (other.groupName != null)
					return false;
			} else if (!ComparatorUtils.equals(groupName, other.groupName))
				return false;
			if (!ComparatorUtils.equals(groupValue, other.groupValue))
				return false;
			if (defaultGroup == null) {
				if (other.defaultGroup != null)
					return false;
			} else if (!ComparatorUtils.equals(defaultGroup, other.defaultGroup))
				return false;
			return true;
		}

		public Object clone() throws CloneNotSupportedException{
			GroupInfo g = (GroupInfo) super.clone();
			g.groupName = this.groupName;
			// The value array is copied so that a clone does not share members with its source.
			if(groupValue != null){
				g.groupValue = new String[groupValue.length];
				System.arraycopy(groupValue, 0, g.groupValue, 0, groupValue.length);
			}
			g.defaultGroup = defaultGroup;
			return g;
		}

	}
}
