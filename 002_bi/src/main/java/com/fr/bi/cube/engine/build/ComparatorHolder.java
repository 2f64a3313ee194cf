/*
 * Holds one shared, serializable comparator that hands every comparison to
 * ComparatorUtils.compare; DateIndexReader uses it to order the keys of its grouping maps.
 */
package com.fr.bi.cube.engine.build;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;
import java.util.Comparator;

public class ComparatorHolder {
	private static class NaturalComparator implements Comparator, Serializable{

		private static final long serialVersionUID = -2049844145598456538L;

		@Override
		public int compare(Object o1, Object o2) {
			return ComparatorUtils.compare(o1, o2);
		}
				
	}
	
	public static final Comparator COMPARATOR = new NaturalComparator();
}
