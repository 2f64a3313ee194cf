/*
 * A single, eagerly created instance handles BI report entries; it supplies the entry class and
 * the type constant that EntryDAO needs, and saves through a fresh session on each call.
 */
package com.fr.fs.dao;

import com.fr.web.platform.entry.BIReportEntry;

public class BIReportEntryDAO extends EntryDAO {

    private static final BIReportEntryDAO SC = new BIReportEntryDAO();

    public static BIReportEntryDAO getInstance() {
        return SC;
    }

    private BIReportEntryDAO() {

    }

    public boolean saveOrUpdate(BIReportEntry entry) throws Exception {
        return createSession().saveOrUpdate(entry);
    }

    protected Class getEntryClass() {
        return BIReportEntry.class;
    }

    /**
     * 权限和收藏夹里BI报表节点的类型
     */
    protected int getEntryType() {
        return 7;
    }
}
