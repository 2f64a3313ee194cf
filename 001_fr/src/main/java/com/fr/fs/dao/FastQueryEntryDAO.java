/*
 * Stores, loads and deletes FastQueryEntry records through one shared instance. Deletion goes
 * through the inherited deleteByID, which also removes the role privileges and favorites whose
 * type field is 6.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.web.platform.entry.FastQueryEntry;

public class FastQueryEntryDAO extends EntryDAO {
	private static final FastQueryEntryDAO SC = new FastQueryEntryDAO();

    public static FastQueryEntryDAO getInstance() {
        return SC;
    }

    private FastQueryEntryDAO() {

    }

    public void save(FastQueryEntry entry) throws Exception {
        createSession().save(entry);
    }

    public boolean saveOrUpdate(FastQueryEntry entry) throws Exception {
        return createSession().saveOrUpdate(entry);
    }

    /**
     * Ids below zero mean the entry was never persisted, so an exception is thrown here, whereas
     * deleteByID itself would only return false for them.
     */
    public boolean delete(FastQueryEntry entry) throws Exception {
        long id = entry.getId();

        if (id<0) {
            throw new DAOException("The object is not a persistent Object. Can not find a right id.");
        }

        return deleteByID(id);
    }

    public FastQueryEntry findByID(long id) throws Exception {
        return (FastQueryEntry)createSession().load(FastQueryEntry.class, id);
    }

	protected Class getEntryClass() {
		return FastQueryEntry.class;
	}

	protected int getEntryType() {
		return 6;
	}
}
