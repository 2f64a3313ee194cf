/*
 * Holds three process-wide caches, each sized 64, for group results, paged providers and
 * cross-table results, all reached through one shared instance. Each getter returns the cached
 * value for its key or passes the given creator to the cache to build one. Lookups rely on the
 * keys' equals and hash, so a key must not change after it is used. release clears all three
 * caches together.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.base.LRUWithKHashMap;
import com.fr.bi.cube.engine.base.ValueCreater;
import com.fr.bi.cube.engine.group.GroupHolder;
import com.fr.bi.cube.engine.group.IndexWriter;

/**
 * 缓存分组结果、分页器和交叉表的计算结果
 */
public class GroupManager {

    private static final int CACHE_SIZE = 64;

    private static GroupManager manager = new GroupManager();

    private LRUWithKHashMap<GroupKey, GroupHolder> groups = new LRUWithKHashMap<GroupKey, GroupHolder>(CACHE_SIZE);

    private LRUWithKHashMap<PageGroupKey, PageProvider> pages = new LRUWithKHashMap<PageGroupKey, PageProvider>(CACHE_SIZE);

    private LRUWithKHashMap<CrossCalculatorKey, IndexWriter> crossCalculators = new LRUWithKHashMap<CrossCalculatorKey, IndexWriter>(CACHE_SIZE);

    public static GroupManager getGroupManager() {
        return manager;
    }

    private GroupManager() {
    }

    /**
     * @param targetKey 目标表
     * @param groupKeys 用户权限等过滤条件和各层维度
     * @param creater   没有缓存时创建
     */
    public GroupHolder getGroup(BITableKey targetKey, ColumnKey[] groupKeys, ValueCreater<GroupHolder> creater) {
        // A new GroupKey is built on every call, so repeated lookups match only through its
        // equality with the stored key.
        return groups.get(new GroupKey(targetKey, groupKeys), creater);
    }

    public PageProvider getGroupPages(PageGroupKey key, ValueCreater<PageProvider> creater) {
        return pages.get(key, creater);
    }

    public IndexWriter getCrossCalclator(CrossCalculatorKey key, ValueCreater<IndexWriter> creater) {
        return crossCalculators.get(key, creater);
    }

    /**
     * 清掉所有缓存
     */
    public void release() {
        groups.release();
        pages.release();
        crossCalculators.release();
    }
}
