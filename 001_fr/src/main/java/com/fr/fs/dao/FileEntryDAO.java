/*
 * Shared-instance DAO for FileEntry rows, using type 1 when the inherited delete clears the
 * matching role privileges and favorites.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.web.platform.entry.FileEntry;

public class FileEntryDAO extends EntryDAO {
    private static final FileEntryDAO SC = new FileEntryDAO();


    private FileEntryDAO() {

    }

    public static FileEntryDAO getInstance() {
        return SC;
    }

    public void save(FileEntry entry) throws Exception {
        createSession().save(entry);
    }

    public boolean saveOrUpdate(FileEntry entry) throws Exception {
        return createSession().saveOrUpdate(entry);
    }

    /**
     * Negative ids throw a DAOException. A valid id is deleted in one transaction along with its
     * privilege and favorite rows, and the result reports whether the entry row itself was found
     * and removed.
     */
    public boolean delete(FileEntry entry) throws Exception {
        long id = entry.getId();

        if (id<0) {
            throw new DAOException("The object is not a persistent Object. Can not find a right id.");
        }

        return deleteByID(id);
    }

    public FileEntry findByID(long id) throws Exception {
        return (FileEntry)createSession().load(FileEntry.class, id);
    }

	protected Class getEntryClass() {
		return FileEntry.class;
	}

	protected int getEntryType() {
		return 1;
	}
}
