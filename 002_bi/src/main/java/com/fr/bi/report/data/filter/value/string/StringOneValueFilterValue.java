/*
 * Base for filters driven by one string pattern. It stores the pattern from JSON, defines equality
 * and hash by type code and pattern, and supplies createBaseFilterIndex, which scans every group
 * key of a column in the cube and ORs together the row indexes of the keys that the subclass's
 * contains test accepts.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.SmallGroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

public abstract class StringOneValueFilterValue implements StringFilterValue {

	protected String value;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((value == null) ? 0 : value.hashCode());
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
		StringOneValueFilterValue other = (StringOneValueFilterValue) obj;
		if (getType() != other.getType()) {
			return false;
		}
		if (value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!value.equals(other.value)) {
			return false;
		}
		return true;
	}
	
	@Override
	public void parseJSON(JSONObject jo, long userID) throws Exception {
		if(jo.has("value")) {
			value = jo.getString("value");
		}
	}
	
	/**
	 * Per-key predicate for createBaseFilterIndex; when called from there, value is already known
	 * to be non-null and non-empty.
	 */
	protected abstract boolean contains(String key);
	
	protected GroupValueIndex createBaseFilterIndex(ColumnKey d, BITableKey key) {
		TableIndex tableIndex = CubeQueryEngine.getInstance().getTableIndex(key);
		// A null or empty pattern selects all visible rows without reading the column groups.
		if (value == null || value.length() == 0) {
			return tableIndex.getAllShowIndex();
		}
		CubeCollectionGetter coll = CubeQueryEngine.getInstance().loadGroup2(d, key);
		Iterator iter = coll.entrySet().iterator();
		long length = tableIndex.getRowCount();
		SmallGroupValueIndex gvi = null;
		// number of 64-bit words needed to hold one bit per row
		int k  = (int) (length%64L);
		int groupLength = (int) (length>>6);
		// Rounds up: 130 rows gives 130>>6 = 2 full words plus a remainder of 2, so 3 words.
		if(k != 0 ){
			groupLength ++;
		}
		gvi = new SmallGroupValueIndex(groupLength, length);
		// Each group whose key passes contains has its rows OR-ed in; keys that fail add nothing.
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key_ = entry.getKey().toString();
			if (contains(key_)) {
				gvi.ORINDEX((GroupValueIndex) entry.getValue());
			}
		}
		return gvi;
	}
}
