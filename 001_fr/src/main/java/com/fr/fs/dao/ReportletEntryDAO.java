/*
 * Stores, lists and deletes ReportletEntry rows through one shared instance, and finds them by the
 * webletPath field. Deleting goes through the inherited deleteByID, which removes the entry and,
 * when it existed, the role privileges and favorite nodes recorded with type 2 and its id.
 * findByPath and findByReportletPath run the same query on the same field.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.general.FRLogger;

import java.util.List;

public class ReportletEntryDAO extends EntryDAO {
    private static final String FIELD_REPORTLETPATH = "webletPath";
    private static final ReportletEntryDAO SC = new ReportletEntryDAO();

    public static ReportletEntryDAO getInstance() {
        return SC;
    }

    private ReportletEntryDAO() {
    }

    public void save(ReportletEntry entry) throws Exception {
        createSession().save(entry);
    }

    /**
     * Errors are logged by message and rethrown, and the session opened here is closed in the
     * finally block whether the list is returned or an exception escapes.
     */
    public List getReports() throws Exception {
        DAOSession session = createSession();
        try {
            session.beginTransaction();
            return createSession().list(ReportletEntry.class);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public boolean saveOrUpdate(ReportletEntry entry) throws Exception {
        return createSession().saveOrUpdate(entry);
    }

    /**
     * Negative ids mean the entry was never saved and raise a DAOException.
     */
    public boolean delete(ReportletEntry entry) throws Exception {
        long id = entry.getId();

        if (id < 0) {
            throw new DAOException("The object is not a persistent Object. Can not find a right id.");
        }

        return deleteByID(id);
    }

    /**
     * 处理Session
     *
     * @param session 内存Session
     * @param id      要删除的Entry的ID
     * @return 是否删除成功
     */
    public boolean dealSeasion(DAOSession session, long id) {
        // Delegates unchanged to the base implementation, which deleteByID calls inside its
        // transaction.
        return super.dealSeasion(session, id);
    }

    public ReportletEntry findByID(long id) throws Exception {
        return (ReportletEntry) createSession().load(ReportletEntry.class, id);
    }

    public List findByPath(String path) throws Exception {
        return createSession().listByFieldValue(ReportletEntry.class, FIELD_REPORTLETPATH, path);
    }

    public List findByReportletPath(String reportletPath) throws Exception {
        return createSession().listByFieldValue(ReportletEntry.class, FIELD_REPORTLETPATH, reportletPath);
    }
    
	protected Class getEntryClass() {
		return ReportletEntry.class;
	}

	protected int getEntryType() {
		return 2;
	}
}
