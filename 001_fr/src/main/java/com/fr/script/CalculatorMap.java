/*
 * Map whose keys are stored as the upper-case form of their toString(), so lookups ignore case:
 * after put("name", 1), both get("NAME") and containsKey("Name") find 1. Every key-taking method
 * converts its key through getCalculatorKey. Value, entry and view methods delegate to the wrapped
 * map unchanged, so keySet shows only the converted strings.
 */
package com.fr.script;

import com.fr.stable.ParameterProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CalculatorMap implements Map {
	private Map parsedMap;

	public static CalculatorMap createEmptyMap(){
		return new CalculatorMap(new HashMap());
	}

	public static CalculatorMap create(ParameterProvider[] ps) {
		Map parameterMap = new HashMap();
		if(ps == null) {
			return new CalculatorMap(parameterMap);
		}

		for (int i=0;i<ps.length;i++) {
			// Names that differ only in case collapse to one key, and the later array element
			// wins.
			parameterMap.put(ps[i].getName().toUpperCase(),ps[i].getValue());
		}

		return new CalculatorMap(parameterMap);
	}

	public static CalculatorMap create(Map map) {
		if(map == null){
			return createEmptyMap();
		}

		// An existing CalculatorMap is returned as the same instance, not copied.
		if(map instanceof CalculatorMap) {
			return (CalculatorMap)map;
		}

		Map parsedMap = new HashMap();
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Entry e = (Entry) it.next();
			Object key = e.getKey();
			// Null keys are dropped, since they cannot be converted.
			if(key == null) {
				continue;
			}

			Object value = e.getValue();
			parsedMap.put(key.toString().toUpperCase(),value);
		}

		return new CalculatorMap(parsedMap);
	}

	/**
	 * Wraps the given map as-is; the factories only pass maps whose keys are already converted.
	 */
	private CalculatorMap(Map map) {
		parsedMap = map;
	}

	public CalculatorMap(){
		parsedMap = new HashMap();
	}

	/**
	 * @see java.util.Map#clear()
	 */
	public void clear() {
		parsedMap.clear();
	}

	private Object getCalculatorKey(Object key){
		// A null key throws NullPointerException here, so every key-taking method rejects null.
		return key.toString().toUpperCase();
	}

	/**
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	public boolean containsKey(Object key) {
		return parsedMap.containsKey(getCalculatorKey(key));
	}

	/**
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	public boolean containsValue(Object value) {
		return parsedMap.containsValue(value);
	}

	/**
	 * @see java.util.Map#entrySet()
	 */
	public Set entrySet() {
		return parsedMap.entrySet();
	}

	/**
	 * @see java.util.Map#get(java.lang.Object)
	 */
	public Object get(Object key) {
		return parsedMap.get(getCalculatorKey(key));
	}

	/**
	 * @see java.util.Map#isEmpty()
	 */
	public boolean isEmpty() {
		return parsedMap.isEmpty();
	}

	/**
	 * @see java.util.Map#keySet()
	 */
	public Set keySet() {
		return parsedMap.keySet();
	}

	/**
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	public Object put(Object key, Object value) {
		return parsedMap.put(getCalculatorKey(key),value);
	}

	/**
	 * @see java.util.Map#putAll(java.util.Map)
	 */
	public void putAll(Map m) {
		Iterator i = m.entrySet().iterator();
		while(i.hasNext()) {
			Entry e = (Entry) i.next();
			// Goes through put so incoming keys are converted too; keys that collide after
			// conversion keep the last value seen.
			put(e.getKey(),e.getValue());
		}
	}

	/**
	 * @see java.util.Map#remove(java.lang.Object)
	 */
	public Object remove(Object key) {
		return parsedMap.remove(getCalculatorKey(key));
	}

	/**
	 * @see java.util.Map#size()
	 */
	public int size() {
		return parsedMap.size();
	}

	/**
	 * @see java.util.Map#values()
	 */
	public Collection values() {
		return parsedMap.values();
	}
}
