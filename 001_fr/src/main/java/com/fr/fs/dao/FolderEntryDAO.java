/*
 * Shared-instance DAO for FolderEntry rows. Deletion runs through the base class, which uses entry
 * type 0 to clear the folder's role privileges and favorites in the same transaction.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.fs.schedule.entry.FolderEntry;

public class FolderEntryDAO extends EntryDAO {
	private static final FolderEntryDAO SC = new FolderEntryDAO();
	
    public static FolderEntryDAO getInstance() {
        return SC;
    }

    private FolderEntryDAO() {

    }

    public void save(FolderEntry entry) throws Exception {
        createSession().save(entry);
    }

    public boolean saveOrUpdate(FolderEntry entry) throws Exception {
        return createSession().saveOrUpdate(entry);
    }
    
    /**
     * A negative id throws rather than returning false, so callers learn the entry was never
     * stored. The delete removes only the folder row and its links, not other rows whose parentId
     * equals this id.
     */
    public boolean delete(FolderEntry entry) throws Exception {
        long id = entry.getId();

        if (id<0) {
            throw new DAOException("The object is not a persistent Object. Can not find a right id.");
        }

        return deleteByID(id);
    }

    public FolderEntry findByID(long id) throws Exception {
        return (FolderEntry)createSession().load(FolderEntry.class, id);
    }
    
	protected Class getEntryClass() {
		return FolderEntry.class;
	}

	protected void sortByID(long[] ids, DAOSession session) throws Exception {
    }

	protected int getEntryType() {
		return 0;
	}
}
