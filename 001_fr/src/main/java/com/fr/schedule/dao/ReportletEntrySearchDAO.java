/*
 * Holds a single shared instance that lists the ReportletEntry records whose webletPath field
 * equals a given path, opening a new SearchDAOManager session on each call.
 */
package com.fr.schedule.dao;

import com.fr.fs.schedule.entry.ReportletEntry;

import java.util.List;

public class ReportletEntrySearchDAO {

    /**
     * Entity field that findByReportletPath filters on, so the path argument is compared with this
     * field.
     */
    private static final String FIELD_REPORTLETPATH = "webletPath";

    private static final ReportletEntrySearchDAO SC = new ReportletEntrySearchDAO();

    public static ReportletEntrySearchDAO getInstance() {
        return SC;
    }

    private ReportletEntrySearchDAO() {

    }

    public List findByReportletPath(String reportletPath) throws Exception {
        return SearchDAOManager.createSession()
                .listByFieldValue(ReportletEntry.class, FIELD_REPORTLETPATH, reportletPath);
    }

}
