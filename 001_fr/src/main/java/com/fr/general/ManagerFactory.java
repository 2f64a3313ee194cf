/*
 * Static entry point that hands out the server ConfigManager singleton and one process-wide
 * DataModelCache. The cache maps a connection, an SQL text and an in-memory row limit to one
 * AbstractDBDataModel. It builds the model on the first request for a key and returns that same
 * instance until clear() empties the map.
 */
package com.fr.general;

import com.fr.base.ConfigManager;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;

import java.util.HashMap;
import java.util.Map;

/**
 * 取得服务器配置和共享数据缓存的入口
 */
public class ManagerFactory {

    /**
     * Created once at class load, so every caller of getCacheProvider shares this one map.
     */
    private static final DataModelCache CACHE = new DataModelCache();

    private ManagerFactory() {
    }

    /**
     * 服务器的配置
     */
    public static ConfigManager getConfigProvider() {
        return ConfigManager.getInstance();
    }

    /**
     * 共享数据集的结果缓存
     */
    public static DataModelCache getCacheProvider() {
        return CACHE;
    }

    /**
     * 共享数据集的结果缓存: 同一个数据连接, 同一条sql和同样的内存行数共用一个结果
     */
    public static class DataModelCache {

        private final Map cache = new HashMap();

        public AbstractDBDataModel get(Connection database, String sql, int maxMemRowCount) {
            // A list from Arrays.asList bases equals and hashCode on its elements, so equal
            // arguments find the same entry. For example, (db, "select 1", 100) and (db, "select
            // 1", 200) are two separate entries.
            Object key = java.util.Arrays.asList(new Object[]{database, sql, Integer.valueOf(maxMemRowCount)});
            // The lock is held across the lookup, the creation and the put, so concurrent first
            // calls for one key build only one model.
            synchronized (cache) {
                AbstractDBDataModel model = (AbstractDBDataModel) cache.get(key);
                if (model == null) {
                    model = DBTableData.createCacheableDBResultSet(database, sql, maxMemRowCount);
                    cache.put(key, model);
                }
                return model;
            }
        }

        /**
         * 清空缓存
         */
        public void clear() {
            synchronized (cache) {
                cache.clear();
            }
        }
    }
}
