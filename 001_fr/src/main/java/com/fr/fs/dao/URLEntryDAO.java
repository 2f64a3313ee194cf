/*
 * Singleton DAO for URL entries. Save, save-or-update and load each go through a session from the
 * inherited createSession. getEntryClass and getEntryType give the base class the entry class and
 * the type code 3.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.web.platform.entry.URLEntry;

/**
 * URLEntry DAO
 *
 * @see com.fr.web.platform.entry.URLEntry
 */


public class URLEntryDAO extends EntryDAO {
    private static final URLEntryDAO SC = new URLEntryDAO();

    public static URLEntryDAO getInstance() {
        return SC;
    }

    /**
     * 构造器
     */
    private URLEntryDAO() {
    }

    public void save(URLEntry entry) throws Exception {
        createSession().save(entry);
    }

    public boolean saveOrUpdate(URLEntry entry) throws Exception {
        return createSession().saveOrUpdate(entry);
    }

    public boolean delete(URLEntry entry) throws Exception {
        long id = entry.getId();
        // A negative id means the entry was never stored, so a DAOException is thrown. Otherwise
        // the inherited deleteByID removes it.
        if (id < 0) {
            throw new DAOException("The object is not a persistent Object. Can not find a right id.");
        }
        return deleteByID(id);
    }

    public URLEntry findByID(long id) throws Exception {
        return (URLEntry) createSession().load(URLEntry.class, id);
    }

    protected Class getEntryClass() {
        return URLEntry.class;
    }

    protected int getEntryType() {
        return 3;
    }
}
