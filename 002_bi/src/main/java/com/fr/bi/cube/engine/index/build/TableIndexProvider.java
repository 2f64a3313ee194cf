package com.fr.bi.cube.engine.index.build;

import com.fr.bi.data.BITableDefine;

/**
 * 单表索引提供者
 */
public interface TableIndexProvider {
	/**
	 * 根据表定义得到表索引
	 * @param table
	 * @return 表索引
	 */
	public TableIndex getTableIndex(BITableDefine table);

	/**
	 * 关闭所有已经加载的索引
	 */
	public void releaseAll();

}
