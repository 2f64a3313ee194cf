/*
 * Reads and updates a role's privilege rows of several kinds, with the entity classes and relation
 * mappers supplied by subclasses through the abstract getters. Reads build a DAOHashSet for the
 * role from a relation mapper and close the session afterwards. Each update opens a session,
 * begins a transaction, checks that the role exists, applies the remove and add lists and commits;
 * any exception rolls back, closes and rethrows, and inserts that raise UniqueViolationException
 * are skipped. sortByEntryID rotates entry-privilege rows along a list of entry ids on a caller's
 * session and reports each moved chain to the subclass through cache4Sort.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.UniqueViolationException;
import com.fr.fs.PlateFactory;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.dao.RoleDAO;
import com.fr.fs.dao.FSDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class HSQLRoleDAO extends FSDAO implements RoleDAO {

    /* (non-Javadoc)
     * @see com.fr.fs.control.dao.RoleDAO#getEntryPrivileges(long)
     */
    @Override
    public Set getEntryPrivileges(long id) throws Exception {
        return this.getPrivileges(id, this.getEntryRelation());
    }

    /* (non-Javadoc)
     * @see com.fr.fs.control.dao.RoleDAO#getDepAndCrolePrivileges(long)
     */
    @Override
    public Set getDepAndCrolePrivileges(long id) throws Exception {
        return this.getPrivileges(id, this.getDepAndCroleRelation());
    }

    /* (non-Javadoc)
     * @see com.fr.fs.control.dao.RoleDAO#getESPrivileges(long)
     */
    @Override
    public Set getESPrivileges(long id) throws Exception {
        return this.getPrivileges(id, this.getESRelation());
    }


    /* (non-Javadoc)
     * @see com.fr.fs.control.dao.RoleDAO#getModulePrivileges(long)
     */
    @Override
    public Set getModulePrivileges(long id) throws Exception {
        return this.getPrivileges(id, this.getModuleRelation());
    }

    /* (non-Javadoc)
     * @see com.fr.fs.control.dao.RoleDAO#getPrivilegesWithPlateName(long, java.lang.String)
     */
    @Override
    public Set getPrivilegesWithPlateName(long id, String plateName) throws Exception {
        return this.getPrivileges(id, this.getRelationFCMapperWithPlateName(plateName));
    }

    /* (non-Javadoc)
     * @see com.fr.fs.control.dao.RoleDAO#getTemplatePrivileges(long)
     */
    @Override
    public Set getTemplatePrivileges(long id) throws Exception {
        return this.getPrivileges(id, this.getTemplateRelation());
    }

    @Override
    public Set getDataConnectionPrivileges(long id) throws Exception {
        return this.getPrivileges(id, this.getDataConnectionRelation());
    }
    
    /**
     * Subclasses supply, for each privilege kind, the relation mapper that the read methods pass
     * to DAOHashSet, and further down, the entity classes that the update methods instantiate and
     * delete from.
     */
    protected abstract RelationFCMapper getEntryRelation(); 

    protected abstract RelationFCMapper getESRelation(); 

    protected abstract RelationFCMapper getModuleRelation();

    protected abstract RelationFCMapper getTemplateRelation();

    protected abstract RelationFCMapper getDataConnectionRelation();

    protected abstract RelationFCMapper getDepAndCroleRelation();

    protected abstract RelationFCMapper getRelationFCMapperWithPlateName(String plateName);

    /**
     * Every update loads this class by the role id before changing anything, and a missing role
     * aborts the whole transaction with a DAOException.
     */
    protected abstract Class getRoleClass();
    
    protected abstract Class getRoleEntryPrivilegeClass(); 

    protected abstract Class getRoleESPrivilegeClass(); 

    protected abstract Class getRoleDepAndCrolePrivilegeClass();
    
    protected abstract Class getRoleModulePrivilegeClass();
    
    protected abstract Class getRoleTemplatePrivilegeClass();

    protected abstract Class getRoleDataConnectionPrivilegeClass();

    private Set getPrivileges(long id, RelationFCMapper mapper) throws Exception {
        // A negative id gives null rather than an empty set, so callers must test for null.
        if (id < 0) {
            return null;
        }

        DAOSession session = this.createSession();
        try {
            DAOHashSet set = new DAOHashSet(session, mapper, this.getRoleClass(), new Long(id));
            // toSet is called inside the try, so it runs while the session is still open; the
            // finally closes the session on success and on error alike.
            return set.toSet();
        } finally {
            this.closeSession(session);
        }
    }

    /* (non-Javadoc)
     * @see com.fr.fs.control.dao.RoleDAO#updateDepAndCrolePrivilege(long, java.util.List, java.util.List)
     */
    @Override
    public void updateDepAndCrolePrivilege(long id, List addList, List removeList) throws Exception {
        // A negative id returns silently: nothing is written and no error is raised.
        if (id < 0){
            return;
        }
        DAOSession session = null;
        try {
            session = this.createSession();
            session.beginTransaction();

            Object role = session.load(this.getRoleClass(), id);
            if (role == null) {
                throw new DAOException("The Role is not existed!");
            }

            // Removals run before additions in the same transaction, so an id present in both
            // lists ends up saved.
            this.removeDepAndCRolePrivilege(id, removeList, session);
            this.addDepAndCRolePrivilege(id, addList, session);

            session.commit();
        } catch (Exception e) {
            this.rollbackSession(session);
            throw e;
        } finally {
            this.closeSession(session);
        }
    }

    /* (non-Javadoc)
     * @see com.fr.fs.control.dao.RoleDAO#updateEntryPrivileges(long, java.util.List, java.util.List)
     */
    @Override
    public void updateEntryPrivileges(long id, List addList, List removeList) throws Exception {
        if (id < 0){
            return; 
        }

        DAOSession session = null;
        try {
            session = this.createSession();
            session.beginTransaction();

            Object role = session.load(this.getRoleClass(), id);
            if (role == null) {
                throw new DAOException("The Role is not existed!");
            }

            // Each removal deletes every row matching this role, type and entry id, whatever its
            // view, edit and authorized flags; since additions follow, an entry in both lists is
            // rewritten with the new flags.
            if (removeList != null) {
                int len = removeList.size();
                for (int i = 0; i < len; i++) {
                    EntryTypeAndID etai = (EntryTypeAndID) removeList.get(i);
                    HashMap map = new HashMap(4);
                    map.put("roleId", new Long(id));
                    map.put("type", new Integer(etai.getType()));
                    map.put("entryid", new Long(etai.getId()));
                    session.deleteByFields(this.getRoleEntryPrivilegeClass(), map);
                }
            }
            if (addList != null) {
                int len = addList.size();
                for (int i = 0; i < len; i++) {
                    EntryTypeAndID etai = (EntryTypeAndID) addList.get(i);
                    // The row object comes from the subclass's entry-privilege class, which needs
                    // an accessible no-argument constructor and must extend RoleEntryPrivilege; an
                    // instantiation or cast failure rolls the whole update back.
                    RoleEntryPrivilege rep = (RoleEntryPrivilege) this.getRoleEntryPrivilegeClass().newInstance();
                    rep.setRoleId(id);
                    rep.setType(etai.getType());
                    rep.setEntryid(etai.getId());
                    rep.setView(etai.getView());
                    rep.setEdit(etai.getEdit());
                    rep.setAuthorized(etai.getAuthorized());

                    // A row that already exists raises UniqueViolationException; it is ignored so
                    // the remaining rows are still saved and the transaction commits.
                    try {
                        session.save(rep);
                    } catch (UniqueViolationException e) {

                    }
                }
            }

            session.commit();
        } catch (Exception e) {
            this.rollbackSession(session);
            throw e;
        } finally {
            this.closeSession(session);
        }
    }

    /* (non-Javadoc)
     * @see com.fr.fs.control.dao.RoleDAO#updateESPrivileges(long, java.util.List, java.util.List)
     */
    @Override
    public void updateESPrivileges(long id, List addList, List removeList) throws Exception {
        if (id < 0){
            return; 
        }
        DAOSession session = null;
        try {
            session = this.createSession();
            session.beginTransaction();

            Object role = session.load(this.getRoleClass(), id);
            if (role == null) {
                throw new DAOException("The Role is not existed!");
            }

            // Same remove-then-add steps as for entries, but these rows store only role, type and
            // entry id, with no view or edit flags.
            if (removeList != null) {
                int len = removeList.size();
                for (int i = 0; i < len; i++) {
                    EntryTypeAndID etai = (EntryTypeAndID) removeList.get(i);
                    HashMap map = new HashMap(4);
                    map.put("roleId", new Long(id));
                    map.put("type", new Integer(etai.getType()));
                    map.put("entryid", new Long(etai.getId()));
                    session.deleteByFields(this.getRoleESPrivilegeClass(), map);
                }
            }
            if (addList != null) {
                int len = addList.size();
                for (int i = 0; i < len; i++) {
                    EntryTypeAndID etai = (EntryTypeAndID) addList.get(i);
                    RoleESPrivilege rep = (RoleESPrivilege) this.getRoleESPrivilegeClass().newInstance();
                    rep.setRoleId(id);
                    rep.setType(etai.getType());
                    rep.setEntryid(etai.getId());

                    try {
                        session.save(rep);
                    } catch (UniqueViolationException e) {

                    }
                }
            }

            session.commit();
        } catch (Exception e) {
            this.rollbackSession(session);
            throw e;
        } finally {
            this.closeSession(session);
        }
    }

    @Override
    public void updateDataConnectionPrivileges(long id, List addList, List removeList) throws Exception {
        if (id < 0){
            return;
        }

        DAOSession session = null;
        try {
            session = this.createSession();
            session.beginTransaction();

            Object role = session.load(this.getRoleClass(), id);
            if (role == null) {
                throw new DAOException("The Role is not existed!");
            }

            if (removeList != null) {
                int len = removeList.size();
                for (int i = 0; i < len; i++) {
                    // String.valueOf turns each list element into a connection name, so the lists
                    // may hold any objects whose string form is the name.
                    String removeConnectionName = String.valueOf(removeList.get(i));
                    HashMap map = new HashMap(4);
                    map.put("roleId", id);
                    map.put("name", removeConnectionName);
                    // Only rows with view 1 are deleted, the single value that additions below
                    // write.
                    map.put("view", 1);
                    session.deleteByFields(this.getRoleDataConnectionPrivilegeClass(), map);
                }
            }
			if (addList != null) {
				int len = addList.size();
				for (int i = 0; i < len; i++) {
					String connectionName = String.valueOf(addList.get(i));
					RoleDataConnectionPrivilege saverdp = (RoleDataConnectionPrivilege) this.getRoleDataConnectionPrivilegeClass().newInstance();
					saverdp.setRoleId(id);
					saverdp.setName(connectionName);
					saverdp.setView(1L);
					try {
						session.save(saverdp);
					} catch (UniqueViolationException e) {
						
					}
				}
			}
            session.commit();
        } catch (Exception e) {
            this.rollbackSession(session);
            throw e;
        } finally {
            this.closeSession(session);
        }
    }

    /* (non-Javadoc)
     * @see com.fr.fs.control.dao.RoleDAO#updateTemplatePrivileges(long, java.util.List, java.util.List)
     */
    @Override
    public void updateTemplatePrivileges(long id, List addList, List removeList) throws Exception {
        // Delegates with the template relation; the private overload does the work in one
        // transaction.
        this.updateTemplatePrivileges(id, this.getTemplateRelation(), addList, removeList);    	
    }

    /* (non-Javadoc)
     * @see com.fr.fs.control.dao.RoleDAO#updateModulePrivileges(long, java.util.List, java.util.List)
     */
    @Override
    public void updateModulePrivileges(long id, List addList, List removeList) throws Exception {
        this.updateModulePrivileges(id, this.getModuleRelation(), addList, removeList);
    }

    /* (non-Javadoc)
     * @see com.fr.fs.control.dao.RoleDAO#updatePlatePrivileges(long, java.util.List, java.util.List, java.lang.String)
     */
    @Override
    public void updatePlatePrivileges(long id, List addList, List removeList, String plateName) throws Exception {
        this.updatePrivilegesWithPlateName(id, this.getRelationFCMapperWithPlateName(plateName), addList, removeList, plateName);
    }

    private void updateTemplatePrivileges(long id, RelationFCMapper mapper, List addList, List removeList) throws Exception{
        // createDAOSession returns null for ids RoleCheckUtils rejects, making the update a no-op;
        // otherwise the session comes back with an open transaction and the role already checked,
        // and this method must commit, roll back and close it.
        DAOSession session = this.createDAOSession(id);
        if (session == null){
            return;
        }
        try {
        if (removeList != null) {
            int len = removeList.size();
            for (int i = 0; i < len; i++) {
                RoleTemplatePrivilege rtp = (RoleTemplatePrivilege) removeList.get(i);
                HashMap map = new HashMap(4);
                // A row is deleted only if path, page, write and design all equal the given
                // object's, so removing a template whose flags have changed needs the old values.
                map.put("roleId", id);
                map.put("path", rtp.getPath());
                map.put("page", rtp.getPage());
                map.put("write", rtp.getWrite());
                map.put("design", rtp.getDesign());
                session.deleteByFields(this.getRoleTemplatePrivilegeClass(), map);
            }
        }
        if (addList != null) {
            int len = addList.size();
            for (int i = 0; i < len; i++) {
            	RoleTemplatePrivilege rtp = (RoleTemplatePrivilege) addList.get(i);
                // A fresh instance of the subclass's template class is filled from the given
                // object and stamped with this role id, rather than saving the passed object
                // itself.
                RoleTemplatePrivilege savertp = (RoleTemplatePrivilege) this.getRoleTemplatePrivilegeClass().newInstance();
                savertp.setRoleId(id);
                savertp.setPath(rtp.getPath());
                savertp.setPage(rtp.getPage());
                savertp.setWrite(rtp.getWrite());
                savertp.setDesign(rtp.getDesign());
                try {
                    session.save(savertp);
                } catch (UniqueViolationException e) {
                }
            }
        }
        session.commit();
        } catch (Exception e) {
            this.rollbackSession(session);
            throw e;
        } finally {
            this.closeSession(session);
        }
    }

    private void updateModulePrivileges(long id, RelationFCMapper mapper, List addList, List removeList) throws Exception{
        DAOSession session = this.createDAOSession(id);
        if (session == null){
            return;
        }
        try {
        if (removeList != null) {
            int len = removeList.size();
            for (int i = 0; i < len; i++) {
                RoleModulePrivilege rmp = (RoleModulePrivilege) removeList.get(i);
                HashMap map = new HashMap(4);
                // Module rows are deleted only when module id, view and authorized all match the
                // given object.
                map.put("roleid", new Long(id));
                map.put("moduleid", new Long(rmp.getModuleid()));
                map.put("view", new Long(rmp.getView()));
                map.put("authorized", new Long(rmp.getAuthorized()));
                
                session.deleteByFields(this.getRoleModulePrivilegeClass(), map);
            }
        }
        if (addList != null) {
        	
            int len = addList.size();
            for (int i = 0; i < len; i++) {
            	RoleModulePrivilege rmp = (RoleModulePrivilege) addList.get(i);
            	RoleModulePrivilege savermp = 
                    (RoleModulePrivilege) this.getRoleModulePrivilegeClass().newInstance();
                savermp.setRoleId(id);
                savermp.setModuleid(rmp.getModuleid());
                savermp.setView(rmp.getView());
                savermp.setAuthorized(rmp.getAuthorized());
                
                try {
                    session.save(savermp);
                } catch (UniqueViolationException e) {
                }
            }
        }
        session.commit();
        } catch (Exception e) {
            this.rollbackSession(session);
            throw e;
        } finally {
            this.closeSession(session);
        }
    }

    private void updatePrivilegesWithPlateName(long id, RelationFCMapper mapper, List addList, List removeList, String plateName) throws Exception{
        DAOSession session = this.createDAOSession(id);
        if (session == null){
            return;
        }
        try {
        // Additions and removals go through a DAOHashSet bound to this role, mapper and session,
        // and the transaction is committed afterwards.
        DAOHashSet set = new DAOHashSet(session, mapper, this.getRoleClass(), new Long(id));
        if (addList != null) {
            int len = addList.size();
            for (int i = 0; i < len; i++) {
                // Each element must be a Long id; PlateFactory turns it and the plate name into
                // the privilege object for that plate. A non-Long element throws
                // ClassCastException and rolls back.
                set.add(PlateFactory.createPrivilegeObject4Plate(
                    (Long) addList.get(i), plateName));
            }
        }

        // Removals run after additions here, the reverse of the other update methods, so an id in
        // both lists is removed last.
        if (removeList != null) {
            int len = removeList.size();
            for (int i = 0; i < len; i++) {
                set.remove(PlateFactory.createPrivilegeObject4Plate(
                    (Long) removeList.get(i), plateName));
            }
        }
        session.commit();
        } catch (Exception e) {
            this.rollbackSession(session);
            throw e;
        } finally {
            this.closeSession(session);
        }
    }

    private DAOSession createDAOSession(long id) throws Exception {
        // Ids that RoleCheckUtils.isNotNormalID rejects give null before any session is opened.
        if (RoleCheckUtils.isNotNormalID(id)){
            return null;
        }

        DAOSession session = null;
        try {
            session = this.createSession();
            session.beginTransaction();

            Object role = session.load(this.getRoleClass(), id);
            if (role == null) {
                throw new DAOException("The Role is not existed!");
            }

            // Returned with its transaction still open; ownership passes to the caller.
            return session;
        } catch (Exception e) {
            // On failure the caller never receives the session, so it is rolled back and closed
            // here before rethrowing.
            rollbackSession(session);
            closeSession(session);
            throw e;
        }
    }
    
    /**
     * Called once per sorted chain whose writes saveOrUpdate all reports, with the role, the entry
     * type, the old entry id of the chain's first record and the new entry id of its last.
     */
    protected abstract void cache4Sort(long roleId, int entryType, long oldID, long newID);
	
	/**
	 * Rotates the entry-privilege records of one entry type along ids: records on ids[i] move to
	 * ids[i+1] and those on the last id wrap to ids[0]. With ids {5, 7, 9}, records on 5 go to 7,
	 * on 7 to 9, and on 9 to 5. It works on the caller's session and neither begins nor commits a
	 * transaction.
	 */
	public void sortByEntryID(int entryType, long[] ids, DAOSession session) throws Exception{
		// Fewer than two ids, including an empty array, leave nothing to rotate.
		if (ids.length < 2){
			return;
		}
		Map map = new HashMap();
		for (int i = 0; i < ids.length - 1; i++){
			List crs = this.findByEntryTypeAndID(entryType, ids[i], session);
			// A null list is treated as no records on that entry.
			if (crs == null){
				continue;
			}
			for (int j = 0; j < crs.size(); j++){
				RoleEntryPrivilege cr = (RoleEntryPrivilege)crs.get(j);
				// The key is role, type and current entry id, so a second record with the same
				// three values replaces the first in the map.
				map.put(new RE(cr), new CRN(cr, ids[i + 1]));
			}
		}
		
		// The last id is handled apart so its records wrap round to ids[0].
		List crs = this.findByEntryTypeAndID(entryType, ids[ids.length - 1], session);
		if (crs != null){
			for (int j = 0; j < crs.size(); j++){
				RoleEntryPrivilege cr = (RoleEntryPrivilege)crs.get(j);
				map.put(new RE(cr), new CRN(cr, ids[0]));
			}
		}
		
		this.doSortByEntryID(map, session, entryType);
	}
	
	/**
	 * Applies the moves built by sortByEntryID. For each unused key it follows the chain of
	 * records: from a record to its new entry id, then to the record that sits on that entry. Each
	 * key is marked used as it is passed. The chain stops when no record sits on the next entry,
	 * or the next key is already used. Each record in the chain then takes its new entry id and
	 * the row id of the record after it, the last taking the row id of the chain's first record,
	 * and is saved. Keys used by an earlier chain are skipped.
	 * Which key starts a chain depends on HashMap iteration order.
	 */
	private void doSortByEntryID(Map map, DAOSession session, int entryType){
		Set set = map.entrySet();
		Iterator it = set.iterator();
		// Keys already placed in a chain; List.contains makes each check a linear scan.
		List removeList = new ArrayList();
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry)it.next();
			if (removeList.contains(entry.getKey())){
				continue;
			}
			
			List chain = new ArrayList();
			CRN crn = null;
			//遍历ID的交换值
			CRN rcrn = (CRN)entry.getValue();
			while (rcrn != null){
				crn = rcrn;
				chain.add(crn);
				//该键值的直接值已用过，不再使用
				removeList.add(new RE(crn.rp));
				// The next key keeps this record's role and type but uses the entry it is moving
				// to, which finds the record currently sitting there.
				RE rre = new RE(crn.rp);
				rre.entryid = crn.newID;
				rcrn = (CRN)map.get(rre);
				//找到下一个值，而且这个值已用过，则标记遍历结束
				if (rcrn != null && removeList.contains(rre)){
					rcrn = null;
				}
			}
			
			//重新置原值
			rcrn = (CRN)entry.getValue();
			//原entryid，用于更新缓存
			long oldID = rcrn.rp.getEntryid();
			long firstRowId = rcrn.rp.getId();
			boolean saved = true;
			for (int k = 0; k < chain.size(); k++){
				crn = (CRN)chain.get(k);
				crn.rp.setEntryid(crn.newID);
				// Example: record A on 5 moving to 7, record B on 7 moving to 9, nothing on 9. A
				// takes entry 7 and B's row id; B takes entry 9 and A's row id. B's row stays on 7
				// with A's data, and A's row moves from 5 to 9, which is the oldID 5 to newID 9
				// move reported below.
				crn.rp.setId(k + 1 < chain.size() ? ((CRN)chain.get(k + 1)).rp.getId() : firstRowId);
				if (!session.saveOrUpdate(crn.rp)){
					saved = false;
				}
			}
			
			// The cache is updated only when saveOrUpdate reports every write of the chain. Inside
			// the chain each entry keeps a record, so the cache moves the first record's old entry
			// id to the last record's new one.
			if (saved){
				// After the loop crn is the chain's last record; a chain always holds at least its
				// starting record.
				this.cache4Sort(crn.rp.getRoleId(), entryType, oldID, crn.newID);
			}
		}		
	}
	
	private void removeDepAndCRolePrivilege(long id, List removeList, DAOSession session){
		if (removeList != null) {
            int len = removeList.size();
            for (int i = 0; i < len; i++) {
                HashMap map = new HashMap(4);
                // did stays 0 when the string starts with neither 1 nor 2, and then no type is put
                // in the match map.
                long did = 0;
                String didstr = String.valueOf(removeList.get(i));

                // The first character is a type tag: 15 gives type 1, id 5; 23 gives type 2, id 3;
                // 2-3 gives type 2, id -3. A remainder that is not a number throws
                // NumberFormatException, which the caller turns into a rollback.
                if (didstr.startsWith("1")) {
                    map.put("type", new Long(1));
                    did = (new Long(didstr.substring(1))).longValue();
                } else if (didstr.startsWith("2")) {
                    map.put("type", new Long(2));
                    if (didstr.substring(1).startsWith("-")) {
                        did = 0 - (new Long(didstr.substring(2)).longValue());
                    } else {
                        did = (new Long(didstr.substring(1))).longValue();
                    }
                }
                map.put("roleid", new Long(id));
                map.put("deporcroleid", new Long(did));
                session.deleteByFields(this.getRoleDepAndCrolePrivilegeClass(), map);
            }
        }
	}

	private void addDepAndCRolePrivilege(long id, List addList, DAOSession session)
			throws InstantiationException, IllegalAccessException {
		if (addList != null) {
            int len = addList.size();
            for (int i = 0; i < len; i++) {
                RoleDepAndCRolePrivilege rdp = (RoleDepAndCRolePrivilege) this.getRoleDepAndCrolePrivilegeClass().newInstance();
                String didstr = addList.get(i).toString();
                rdp.setRoleid(id);
                long depid = 0;
                // Same tag rules as removal, except that a string starting with neither 1 nor 2 is
                // parsed whole as the id and no type is set, so 42 gives id 42.
                if (didstr.startsWith("1")) {
                    rdp.setType(1);
                    depid = Long.parseLong(didstr.substring(1));
                } else if (didstr.startsWith("2")) {
                    rdp.setType(2);
                    if (didstr.substring(1).startsWith("-")) {
                        depid = 0 - (new Long(didstr.substring(2)).longValue());
                    } else {
                        depid = (new Long(didstr.substring(1))).longValue();
                    }
                } else {
                    depid = Long.parseLong(didstr);
                }
                rdp.setDeporcroleid(depid);
                // Duplicate rows are ignored so the rest of the list is still saved.
                try {
                    session.save(rdp);
                } catch (UniqueViolationException e) {
                }
            }
        }
	}
	
	/**
	 * Map key for sorting: equality and hash use role id, type and entry id only.
	 */
	protected static class RE {
		private long roleid;

		private int type;

		private long entryid;

		protected RE(RoleEntryPrivilege rp) {
			this.roleid = rp.getRoleId();
			this.type = rp.getType();
			this.entryid = rp.getEntryid();
		}

		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Each long is folded to an int by xoring its two halves, then mixed with the prime
			// 31.
			result = prime * result + (int) (this.entryid ^ (this.entryid >>> 32));
			result = prime * result + (int) (this.roleid ^ (this.roleid >>> 32));
			result = prime * result + type;
			return result;
		}

		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// The getClass comparison means a subclass instance never equals a plain RE.
			if (getClass() != obj.getClass())
				return false;
			final RE other = (RE) obj;
			if (this.entryid != other.entryid)
				return false;
			if (this.roleid != other.roleid)
				return false;
			if (this.type != other.type)
				return false;
			return true;
		}
	}
	
	/**
	 * Pairs a record with the entry id it is to move to; doSortByEntryID writes that id into the
	 * record.
	 */
	protected static class CRN {
		private RoleEntryPrivilege rp;
		
		private long newID;
		
		protected CRN(RoleEntryPrivilege rp, long newID){
			this.rp = rp;
			this.newID = newID;
		}
	}
	
	/**
	 * Returns the records of every role for this type and entry, read through the caller's session
	 * without a transaction of its own.
	 */
	protected List findByEntryTypeAndID(int entryType, long id, DAOSession session){
	    HashMap map = new HashMap(2);
        map.put("entryid", new Long(id));
        map.put("type", new Integer(entryType));
        return session.listByFieldValues(this.getRoleEntryPrivilegeClass(), map);
	}

}
