/*
 * Keeps one reference-counted lock object per name. generateNameLock creates the entry or raises
 * its count and returns the shared object; removeNameLock lowers the count and drops the entry at
 * zero, so each generate needs a matching remove.
 */
package com.fr.process.web.services;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成锁，以防数据库的冲突。
 * 
 */
public class NameLock {
	public static synchronized Object generateNameLock(String name) {
		if (map.get(name) == null) {
			map.put(name, new MARK(1));
		} else {
			MARK mk = (MARK) map.get(name);
			mk.i++;
		}
		return map.get(name);
	}

	public static synchronized void removeNameLock(String name) {
		if (map.get(name) != null) {
			MARK mk = (MARK) map.get(name);
			mk.i--;
			if (mk.i == 0) {
				map.remove(name);
			}
		}
	}

	private static Map map = new HashMap();

	private static class MARK {
		private int i = 0;

		private MARK(int i) {
			this.i = i;
		}
	}
	
}
