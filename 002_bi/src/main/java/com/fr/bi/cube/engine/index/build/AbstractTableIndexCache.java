/*
 * Shared base for table index caches: holds table indexes by table key in an LRU-style map created
 * with capacity 128, and releaseAll empties it under the instance lock.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.bi.cube.engine.base.LRUWithKHashMap;
import com.fr.bi.cube.engine.store.BITableKey;

public abstract class AbstractTableIndexCache implements TableIndexProvider {

	private final static int CACHE_CAPACITY = 128;
	protected LRUWithKHashMap<BITableKey, TableIndex> indexMap = new LRUWithKHashMap<BITableKey, TableIndex>(CACHE_CAPACITY);

	@Override
	public synchronized void releaseAll() {
		indexMap.release();
	}
}
