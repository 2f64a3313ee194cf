/*
 * Keeps named values in two parallel lists: index i of the name list belongs to index i of the
 * value list, so put order defines column order. The table model reads values by index, and the
 * typed getters read them by name, converting text where needed.
 */
package com.fr.web.platform.dataModel;

import java.util.ArrayList;

public class PlatFormData {
	/**
	 * Both lists must grow together, and every put adds to both.
	 */
	private ArrayList dataList = new ArrayList();
	private ArrayList nameList = new ArrayList();

	public PlatFormData() {
	}

	public String getNameIndex(int i) {
		// Only the upper bound is checked; a negative index reaches ArrayList.get and throws.
		if (i >= this.nameList.size()) {
			return null;
		}
		return (String) nameList.get(i);
	}

	/**
	 * Uses the first index of the name, so with a duplicate name the first value wins. An unknown
	 * name gives index -1, which ArrayList.get rejects with IndexOutOfBoundsException.
	 */
	public Object getData(String key) {
		return dataList.get(nameList.indexOf(key));
	}

	public String getDataIndex(int i) throws Exception {
		if (i >= this.nameList.size()) {
			return null;
		}
		Object o = dataList.get(i);
		return o == null ? null : o.toString();
	}

	public void setValueIndex(int i, Object value) {
		if (i >= this.nameList.size()) {
			return;
		}
		dataList.set(i, value);
	}

	public void put(String name, Object value) {
		nameList.add(name);
		dataList.add(value);
	}

	public void put(String name, int value) {
		nameList.add(name);
		dataList.add((new Integer(value)));
	}

	public int size() {
		return nameList.size();
	}

	public void put(String name, boolean value) {
		nameList.add(name);
		dataList.add((new Boolean(value)));
	}

	public void put(String name, long value) {
		nameList.add(name);
		dataList.add((new Long(value)));
	}

	public String getString(String key) throws Exception {
		Object data = getData(key);
		return data == null ? null : data.toString();
	}

	public boolean getBoolean(String key) throws Exception {
		Object data = getData(key);
		if (data == null) {
			return false;
		}
		// Accepts Boolean values or the strings true and false in any case. Null gives false, and
		// anything else, such as "yes" or 1, throws.
		if (data.equals(Boolean.FALSE) || data instanceof String && ((String) data).equalsIgnoreCase("false")) {
			return false;
		} else if (data.equals(Boolean.TRUE) || data instanceof String && ((String) data).equalsIgnoreCase("true")) {
			return true;
		} else {
			throw new Exception();
		}
	}

	public int getInt(String key) throws Exception {
		Object o = getData(key);
		// Numbers are truncated, and a String is parsed through Double, so "12.9" gives 12. A null
		// value or any other type fails.
		return o instanceof Number ? ((Number) o).intValue() : (int) Double.valueOf((String) o).doubleValue();
	}

	public long getLong(String key) throws Exception {
		Object o = getData(key);
		return o instanceof Number ? ((Number) o).longValue() : (long) Double.valueOf((String) o).doubleValue();
	}
}
