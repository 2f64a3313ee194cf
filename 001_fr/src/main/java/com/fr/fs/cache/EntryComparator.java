/*
 * Orders EntryTypeAndID keys by type first, using the ordering in compareType, and then by id
 * ascending; the private constructor makes getInstance's object the only instance.
 */
package com.fr.fs.cache;

import java.util.Comparator;

/**
 * EntryTypeAndID 比较器
 * 
 *
 */
public class EntryComparator implements Comparator {
	
	/**
	 * 单例 比较器
	 */
	private static EntryComparator SC = new EntryComparator();
	
	private EntryComparator() {
	}
	
	/**
	 * 获取实例
	 * @return EntryComparator
	 */
	public static EntryComparator getInstance(){
		return SC;
	}

	/**
	 * 比较
	 */
	public int compare(Object o1, Object o2) {
		EntryTypeAndID e1 = (EntryTypeAndID) o1;
		EntryTypeAndID e2 = (EntryTypeAndID) o2;
		
		int result = compareType(e1.getType(), e2.getType());
		if (result == 0) {
			// Only the sign of the id difference is used: ids 5 and 9 give -4, so the result is
			// -1.
			long v = e1.getId() - e2.getId();
			if (v > 0) {
				return 1;
			} else if (v == 0) {
				return 0;
			} else {
				return -1;
			}
		} else {
			return result;
		}
	}
	
	// 类型 2 排在类型 1 之前，其余按类型值升序
	private int compareType(int type1, int type2) {
		// For example, compareType(2, 1) gives 1, which is flipped to -1 so type 2 comes first,
		// while compareType(3, 1) stays 2.
		int result = type1 - type2;
		
		if(result > 0) {
			 if ( type1 == 2 && type2 == 1) {
				return -result;
			}
		} else if(result < 0) {
			if ( type2 == 2 && type1 == 1) {
				return -result;
			}
		}		
		return result;
	}
}
