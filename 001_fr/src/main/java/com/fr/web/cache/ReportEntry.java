/*
 * Holds one template path and a list of result caches chosen by parameter maps. The template
 * itself is not cached: each getWorkBookTemplate call reads it again through the current
 * environment. getReportCache hands out one ReportCache per parameter set, creating and keeping
 * one the first time a set is seen.
 */
package com.fr.web.cache;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一个模板路径的缓存入口：读取模板，并按参数保存执行结果的缓存(ReportCache)
 */
public class ReportEntry {

    private String bookPath;
    /**
     * One ReportCache per distinct parameter map, found with MatchMapContainer.accept.
     */
    private List reportCacheList = new ArrayList();

    public ReportEntry(String bookPath) {
        this.bookPath = bookPath;
    }

    /**
     * @return 模板路径
     */
    public String getBookPath() {
        return bookPath;
    }

    /**
     * 从当前环境读取模板，每次都重新读取，模板修改后即时生效
     *
     * @return 模板，读取失败时返回null
     */
    public TemplateWorkBook getWorkBookTemplate() {
        try {
            return TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), bookPath);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 得到与参数匹配的结果缓存，没有时新建一个
     *
     * @param paraMap 参数
     * @return 结果缓存
     */
    public ReportCache getReportCache(Map paraMap) {
        // The whole search-or-add runs under the list's lock, so two threads asking for the same
        // new parameters get one shared cache, not two.
        synchronized (reportCacheList) {
            // This is a linear scan in insertion order, and the first cache whose accept returns
            // true wins.
            for (int i = 0; i < reportCacheList.size(); i++) {
                ReportCache cache = (ReportCache) reportCacheList.get(i);
                if (cache.accept(paraMap)) {
                    return cache;
                }
            }
            // The new cache receives this entry and the parameters, and later calls whose
            // parameters it accepts return it.
            ReportCache cache = new ReportCache(this, paraMap);
            reportCacheList.add(cache);
            return cache;
        }
    }
}
