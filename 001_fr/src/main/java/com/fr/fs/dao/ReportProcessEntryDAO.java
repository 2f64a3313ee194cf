/*
 * Shared-instance DAO for ReportProcessEntry rows. The inherited delete removes the row and, when
 * that succeeds, the privilege and favorite rows keyed by its id and entry type 8, all in one
 * transaction.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.web.platform.entry.ReportProcessEntry;

public class ReportProcessEntryDAO extends EntryDAO {
	private static final ReportProcessEntryDAO SC = new ReportProcessEntryDAO();

    public static ReportProcessEntryDAO getInstance() {
        return SC;
    }

    private ReportProcessEntryDAO() {

    }

    public void save(ReportProcessEntry entry) throws Exception {
        createSession().save(entry);
    }

    public boolean saveOrUpdate(ReportProcessEntry entry) throws Exception {
        return createSession().saveOrUpdate(entry);
    }

    /**
     * Negative ids are rejected with an exception. For other ids the boolean tells whether the
     * entry row was found and deleted.
     */
    public boolean delete(ReportProcessEntry entry) throws Exception {
        long id = entry.getId();

        if (id<0) {
            throw new DAOException("The object is not a persistent Object. Can not find a right id.");
        }

        return deleteByID(id);
    }

    public ReportProcessEntry findByID(long id) throws Exception {
        return (ReportProcessEntry)createSession().load(ReportProcessEntry.class, id);
    }

	protected Class getEntryClass() {
		return ReportProcessEntry.class;
	}

	protected int getEntryType() {
		return 8;
	}
}
