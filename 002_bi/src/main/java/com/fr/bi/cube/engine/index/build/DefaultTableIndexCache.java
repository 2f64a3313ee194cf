/*
 * Process-wide cache of table readers opened through the reader's four-argument constructor, which
 * is given no directory. At class load it registers an environment listener. That listener
 * releases the current instance and swaps in a new one, which later getInstance calls then return.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.base.ValueCreater;
import com.fr.bi.data.BITableDefine;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

public class DefaultTableIndexCache extends AbstractTableIndexCache {

	private static DefaultTableIndexCache instance;
	static {
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			@Override
			public void envChanged() {
				DefaultTableIndexCache.resetInstance();
			}
		});
	}

	public static synchronized DefaultTableIndexCache getInstance() {
		if (instance == null) {
			instance = DefaultTableIndexCache.InstanceHolder.instance;
		}
		return instance;
	}

	private static synchronized void resetInstance() {
		if (instance != null) {
			instance.releaseAll();
		}
		instance = null;
		DefaultTableIndexCache.InstanceHolder.instance = new DefaultTableIndexCache();
		
	}

	private static class InstanceHolder {
		private static DefaultTableIndexCache instance = new DefaultTableIndexCache();
	}

	@Override
	public synchronized TableIndex getTableIndex(final BITableDefine define) {
		return indexMap.get(define.createKey(), new ValueCreater<TableIndex>() {
			@Override
			public TableIndex createNewObject() {
				try {
					// Unlike CubeTableIndexCache, no temporary or published directory is chosen
					// here. A failure to open is logged and yields null.
					return new CubeTableReader(define.getDbName(), define.getSchema(), define.getTableName(), define.getDBLink());
				} catch (Exception e) {
					FRContext.getLogger().error("Cube存在问题，请查看日志检查数据连接等", e);
				}
				return null;
			}
		});
	}
}
