/*
 * Persists AnalysisEntry records through one shared instance. Saving, updating and loading each go
 * through a session from createSession(), and deleting goes through the inherited deleteByID,
 * which also clears the role privileges and favorites recorded with entry type 4 and this id.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.web.platform.entry.AnalysisEntry;

public class AnalysisEntryDAO extends EntryDAO {
    private static final AnalysisEntryDAO SC = new AnalysisEntryDAO();

    public static AnalysisEntryDAO getInstance() {
        return SC;
    }

    private AnalysisEntryDAO() {

    }

    public void save(AnalysisEntry entry) throws Exception {
        createSession().save(entry);
    }

    public boolean saveOrUpdate(AnalysisEntry entry) throws Exception {
        return createSession().saveOrUpdate(entry);
    }

    public boolean delete(AnalysisEntry entry) throws Exception {
        long id = entry.getId();

        // A negative id marks an entry that was never stored, so it raises a DAOException here
        // instead of the false that deleteByID would return.
        if (id<0) {
            throw new DAOException("The object is not a persistent Object. Can not find a right id.");
        }

        return deleteByID(id);
    }

    public AnalysisEntry findByID(long id) throws Exception {
        return (AnalysisEntry)createSession().load(AnalysisEntry.class, id);
    }

	protected Class getEntryClass() {
		return AnalysisEntry.class;
	}

	protected int getEntryType() {
		return 4;
	}
}
