/*
 * Shared base for the entry DAOs: each subclass names its persistent class and an integer entry
 * type, and this class uses both to list entries and to delete one together with its links.
 * deleteByID opens a session and a transaction. dealSeasion then removes the entry row by primary
 * key, followed by the custom-role and company-role privilege rows and favorite nodes whose
 * entryid and type match, before the commit.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.FavoriteNode;

import java.util.HashMap;
import java.util.List;

public abstract class EntryDAO extends FSDAO{
	public static final String FIELD_DISPLAYNAME = "displayName";
	public static final String FIELD_PARENTID = "parentId";
	
	protected abstract Class getEntryClass();
	
	protected abstract int getEntryType();
	
	/**
	 * Link rows are removed only when the primary-key delete reports success, so an id with no
	 * entry leaves related rows untouched. The map holds two keys, for example entryid 12 and type
	 * 2 when the subclass is ReportletEntryDAO.
	 */
	public boolean dealSeasion(DAOSession session, long id) {
        boolean sucess = session.deleteByPrimaryKey(getEntryClass(), id);
        if (sucess) {
            HashMap fieldValueMap = new HashMap(2);
            
            //和角色的关系
            fieldValueMap.put("entryid", new Long(id));
            fieldValueMap.put("type", new Integer(getEntryType()));
            session.deleteByFields(CustomRoleEntryPrivilege.class, fieldValueMap);
            session.deleteByFields(CompanyRoleEntryPrivilege.class, fieldValueMap);
            
            //和收藏夹的关系
            session.deleteByFields(FavoriteNode.class, fieldValueMap);
        }
        return sucess;
    }
	
	public boolean deleteByID(long id) throws Exception {
        if (id < 0) {
            return false;
        }
        boolean sucess = false;
        DAOSession session = null;
        session = createSession();

        session.beginTransaction();

        // Any exception from the deletes or the commit rolls back all the row removals together
        // and is rethrown, and the session is closed either way.
        try {
            sucess = dealSeasion(session, id);

            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
        return sucess;
    }
	
	public List findAll() throws Exception {
        return createSession().list(getEntryClass());
    }
    
    public List findByDisplayName(String displayname) throws Exception {
        return createSession().listByFieldValue(getEntryClass(), FIELD_DISPLAYNAME, displayname);
    }
    
    public List findByParentID(long parentId) throws Exception {
        return createSession().listByFieldValue(getEntryClass(), FIELD_PARENTID, new Long(parentId));
    }
}
