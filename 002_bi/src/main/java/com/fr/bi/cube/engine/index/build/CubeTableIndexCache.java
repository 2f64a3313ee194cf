/*
 * Process-wide cache that opens a table's cube reader when it is first requested and keeps it in
 * the inherited map. A listener registered when the class loads replaces the singleton on every
 * environment change. It releases the old instance's readers so that later lookups reopen files
 * from the new environment.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.base.ValueCreater;
import com.fr.bi.data.BITableDefine;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

import java.io.File;

public class CubeTableIndexCache extends AbstractTableIndexCache {

	protected static CubeTableIndexCache instance;
	static {
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			@Override
	        public void envChanged() {
				CubeTableIndexCache.resetInstance();
			}
		});
	}

	/**
	 * Returns the holder's instance, which after a reset is the fresh one that resetInstance
	 * placed there.
	 */
	public static synchronized CubeTableIndexCache getInstance() {
		if (instance == null) {
			instance = CubeTableIndexCache.InstanceHolder.instance;
		}
		return instance;
	}

	private static synchronized void resetInstance() {
		if (instance != null) {
			instance.releaseAll();
		}
		// Clearing the field makes the next getInstance pick up the replacement created on the
		// following line.
		instance = null;
		CubeTableIndexCache.InstanceHolder.instance = new CubeTableIndexCache();
	}

	private static class InstanceHolder {
		private static CubeTableIndexCache instance = new CubeTableIndexCache();
	}

	//临时目录没有cube版本文件时读取正式cube目录
	@Override
	public synchronized TableIndex getTableIndex(final BITableDefine define) {
		// Any exception while choosing the directory or opening the reader is logged, and the
		// creator then returns null.
		return indexMap.get(define.createKey(), new ValueCreater<TableIndex>() {
			@Override
			public TableIndex createNewObject() {
				CubeTableReader reader = null;
				try {
					String tmpDir = IndexUtils.getTempTablePath(define.getDbName(), define.getSchema(), define.getTableName(), define.getDBLink());
					if(!new File(tmpDir,"version_cube.fcube").exists()){
						tmpDir = IndexUtils.getCubeTablePath(define.getDbName(), define.getSchema(), define.getTableName(), define.getDBLink());
					}
					reader = new CubeTableReader(tmpDir,define.getDbName(), define.getSchema(), define.getTableName(), define.getDBLink());
				} catch (Exception e) {
					FRContext.getLogger().error("Cube存在问题，请查看日志检查数据连接等", e);
				}
				return reader;
			}
		});
	}
}
