/*
 * Shared-instance DAO for ProcessEntry rows. Deletion through the inherited deleteByID also clears
 * the role privileges and favorite nodes stored with type 5 and this entry's id.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.web.platform.entry.ProcessEntry;

public class ProcessEntryDAO extends EntryDAO{
	private static final ProcessEntryDAO SC = new ProcessEntryDAO();
	
    public static ProcessEntryDAO getInstance() {
        return SC;
    }

    private ProcessEntryDAO() {

    }

    public void save(ProcessEntry entry) throws Exception {
        createSession().save(entry);
    }

    public boolean saveOrUpdate(ProcessEntry entry) throws Exception {
        return createSession().saveOrUpdate(entry);
    }

    /**
     * An entry whose id is negative has not been saved, so it raises a DAOException here instead
     * of the false that deleteByID returns for such ids.
     */
    public boolean delete(ProcessEntry entry) throws Exception {
        long id = entry.getId();

        if (id<0) {
            throw new DAOException("The object is not a persistent Object. Can not find a right id.");
        }

        return deleteByID(id);
    }

    public ProcessEntry findByID(long id) throws Exception {
        return (ProcessEntry)createSession().load(ProcessEntry.class, id);
    }

	protected Class getEntryClass() {
		return ProcessEntry.class;
	}

	protected int getEntryType() {
		return 5;
	}
}
