/*
 * Base for set-membership string filters. parseJSON fills valueSet from a JSON array whose entries
 * are plain values, or objects naming the login user or a field of the login user's info.
 * createFilterIndex ORs the cube row indexes of all set members into one index, or returns null
 * when the set is empty or no member is found, leaving subclasses to decide what null means.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.SmallGroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public abstract class StringRangeFilterValue implements StringFilterValue {

	/**
	 * parseJSON adds to this set without clearing it, so parsing twice accumulates values from
	 * both calls.
	 */
	protected Set<String> valueSet = new HashSet<String>();

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((valueSet == null) ? 0 : valueSet.hashCode());
		result = prime * result + getType();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		StringRangeFilterValue other = (StringRangeFilterValue) obj;
		if (getType() != other.getType()) {
			return false;
		}
		if (valueSet == null) {
			if (other.valueSet != null) {
				return false;
			}
		} else if (!valueSet.equals(other.valueSet)) {
			return false;
		}
		return true;
	}

	@Override
	public void parseJSON(JSONObject jo, long userID) throws Exception {
		// A missing value key leaves the set as it is.
		if (jo.has("value")) {
			JSONArray ja = jo.getJSONArray("value");
			int length = ja.length();
			for (int i = 0; i < length; i++) {
				Object val = ja.get(i);
				if (val instanceof JSONObject) {
					JSONObject fjo = (JSONObject) val;
					// A login_user marker resolves to the username of the user identified by
					// userID.
					if (fjo.has("login_user")) {
						User currentUser = UserControl.getInstance().getUser(userID);
						valueSet.add(currentUser.getUsername());
					} else {
						// value taken from a field of the current login user's info
						BIDataColumn column = new BIDataColumn();
						column.parseJSON(fjo);
						// If login user info is not available, the entry is skipped; a null field
						// value is skipped too.
						if (column != null && BIConnectionManager.getInstance().analysisUseGetLoginUserInfo() != null) {
							User currentUser = UserControl.getInstance().getUser(userID);
							Object obj = BIConnectionManager.getInstance().analysisUseGetLoginUserInfo()
									.getFieldValue(currentUser.getUsername(), column.createColumnKey());
							if (obj != null) {
								valueSet.add(obj.toString());
							}
						}
					}
				} else {
					// Null entries are skipped; others are stored by toString, so the number 3
					// becomes "3".
					if (val != null) {
						valueSet.add(val.toString());
					}
				}
			}
		}
	}

	@Override
	public GroupValueIndex createFilterIndex(ColumnKey d, BITableKey key) {
		if (valueSet == null || valueSet.size() == 0) {
			return null;
		}
		CubeQueryEngine instance = CubeQueryEngine.getInstance();
		CubeCollectionGetter coll = instance.loadGroup2(d, key);
		long rowsCount = CubeQueryEngine.getInstance().getTableIndex(key).getRowCount();
		// All keys are looked up in one get call; null entries in the returned array are skipped
		// below.
		String[] keys = valueSet.toArray(new String[valueSet.size()]);
		SmallGroupValueIndex valueIndex = new SmallGroupValueIndex(rowsCount);
		boolean hasData = false;
		GroupValueIndex[] childrenIndex = (GroupValueIndex[]) coll.get(keys);
		for (GroupValueIndex child : childrenIndex) {
			if (child != null) {
				hasData = true;
				valueIndex.ORINDEX(child);
			}
		}
		// Returns null when no key matched, the same result as for an empty set.
		return hasData ? valueIndex : null;
	}
}
