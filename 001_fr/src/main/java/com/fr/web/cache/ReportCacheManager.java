/*
 * Keeps one process-wide instance that maps book paths to ReportEntry objects and creates an entry
 * on the first lookup. It also holds the prefix that ReportCacheIdGenerator puts in front of ids.
 */
package com.fr.web.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理缓存报表
 */
public class ReportCacheManager {

    private static ReportCacheManager template_Report_Cache_Manager;

    private Map reportCacheEntryMap = new HashMap(270);

    /**
     * With a blank prefix, ids are plain numbers.
     */
    private String idPrefix = "cache";

    public static synchronized ReportCacheManager getInstance() {
        if (template_Report_Cache_Manager == null) {
            template_Report_Cache_Manager = new ReportCacheManager();
        }
        return template_Report_Cache_Manager;
    }

    public ReportEntry getReportEntry(String bookPath) {
        // Locking the map makes get-or-create atomic, so concurrent lookups of one path share a
        // single entry.
        synchronized (reportCacheEntryMap) {
            ReportEntry reportEntry = (ReportEntry) reportCacheEntryMap.get(bookPath);
            if (reportEntry == null) {
                reportEntry = new ReportEntry(bookPath);
                reportCacheEntryMap.put(bookPath, reportEntry);
            }
            return reportEntry;
        }
    }

    public void setIdPrefix(String idPrefix) {
        this.idPrefix = idPrefix;
    }

    public String getIdPrefix() {
        return idPrefix;
    }


}
