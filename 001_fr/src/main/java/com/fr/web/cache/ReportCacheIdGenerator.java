/*
 * Hands out ids from a shared counter, each joined to the cache manager's prefix with an
 * underscore, for example "cache_1".
 */
package com.fr.web.cache;

import com.fr.stable.StringUtils;

/**
 * id生成器
 */
public class ReportCacheIdGenerator {
    private static int id = 0;
    private static char separator = '_';

    public static String getId() {
        int i = 0;
        synchronized (ReportCacheIdGenerator.class) {
            // The counter wraps instead of overflowing: after Integer.MAX_VALUE the next id is 1.
            if (id == Integer.MAX_VALUE) {
                id = 0;
            }
            id++;
            i = id;
        }
        String idPrefix = ReportCacheManager.getInstance().getIdPrefix();
        if (StringUtils.isNotBlank(idPrefix)) {
            return idPrefix + separator + i;
        } else {
            return Integer.toString(i);
        }
    }
}
