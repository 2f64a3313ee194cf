/*
 * Stores named custom roles and their user membership. The class also overrides HSQLRoleDAO hooks
 * to supply the custom-role entity classes, relation mappers and cache refresh. Role names are
 * matched on the rolename field. A duplicate on save is absorbed by setting the role's id to -1,
 * and findByRoleName returns the first match or null. Membership is read and changed through a
 * DAOHashSet built over the role's user relation. Adding and removing share one transactional
 * routine that checks the role exists, applies each element of the given set, then commits, or
 * rolls back on failure.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.UniqueViolationException;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleESPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.dao.CustomRoleDAO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 该类仅作为单例由FR底层自动控制,不应该由开发人员调用.
 */
public class HSQLCustomRoleDAO extends HSQLRoleDAO implements CustomRoleDAO{

    private static HSQLCustomRoleDAO SC = null;
    
    /**
     * Builds the single instance lazily; the private constructor leaves this as the only way to
     * obtain one.
     */
    public static HSQLCustomRoleDAO getInstance(){
        if(SC == null){
            SC = new HSQLCustomRoleDAO();
        }
        
        return SC;
    }

    private HSQLCustomRoleDAO(){
    }
    
    /**
     * The same field name is used by updateRoleName and findByRoleName, so renaming and looking up
     * by name stay keyed on one field.
     */
    public static final String FIELD_ROLENAME = "rolename";
    
    
    public void save(CustomRole role) throws Exception {
        try {
            // Only UniqueViolationException is swallowed; any other error from the session
            // propagates to the caller.
            createSession().save(role);
        } catch (UniqueViolationException e) {
            // 角色名已存在: 不保存, id为-1
            role.setId(-1);
        }
    }


    public boolean delete(CustomRole role) throws Exception {
        if(role == null) return false;
        
        return deleteByID(role.getId());
    }


    public boolean deleteByID(long id) throws Exception {
        // Negative ids, including the -1 set on a duplicate save, return false before a session is
        // opened.
        if(id < 0) return false;
        
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            boolean success = session.deleteByPrimaryKey(CustomRole.class, id);
            session.commit();
            
            return success;
        } catch(Exception e){
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }


    public CustomRole findByID(long id) throws Exception {
        return (CustomRole) createSession().load(CustomRole.class, id);
    }

    /**
     * Changes only the rolename field. A negative id returns false, and newName goes into the
     * update unchanged.
     */
    public boolean updateRoleName(long id, String newName) throws Exception {
        if(id < 0) return false;
        
        Map fvMap = new HashMap();
        fvMap.put(FIELD_ROLENAME, newName);
        
        return createSession().update(CustomRole.class, id, fvMap);
    }


	public List findAll() throws Exception {
        return createSession().list(CustomRole.class);
	}


	/**
	 * Returns the first role whose rolename equals the argument, or null when nothing matches. If
	 * several rows match, only element 0 is returned.
	 */
	public CustomRole findByRoleName(String roleName) throws Exception {
		List list = createSession().listByFieldValue(CustomRole.class, FIELD_ROLENAME, roleName);
	
		if(!list.isEmpty()){
			return (CustomRole)list.get(0);
		}
	    
		return null;
	}


    /**
     * A negative id returns null. Otherwise a DAOHashSet is built over the role's user relation on
     * a fresh session, and toObj is passed unchanged to toSet.
     */
    public Set getUserSet(long id, boolean toObj) throws Exception {
        if(id < 0) return null;
        
        DAOHashSet set = new DAOHashSet(
                createSession(),
                EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER,
                CustomRole.class,
                new Long(id)
        );
        
        return set.toSet(toObj);
    }


    /**
     * addUsers and removeUsers differ only in the flag they pass to addOrRemoveUsers.
     */
    public void addUsers(long id, Set userSet) throws Exception {
        addOrRemoveUsers(id, userSet, true);
    }


    public void removeUsers(long id, Set userSet) throws Exception {
        addOrRemoveUsers(id, userSet, false);
    }
    
    
    private void addOrRemoveUsers(long id, Set userSet, boolean add) throws Exception {
        // A negative id or a null set returns silently, with no exception and no result to check.
        if(id < 0 || userSet == null) return;
        
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            // Loading the role first means a missing role fails the whole call with a
            // RuntimeException. The catch block below rolls that back and rethrows it.
            CustomRole role = (CustomRole)session.load(CustomRole.class, id);
            if(role == null){
                throw new RuntimeException("The role don't exist!");
            }
            // Unlike getUserSet, this set is given the transaction's own session rather than a new
            // one.
            DAOHashSet set = new DAOHashSet(
                    session,
                    EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER,
                    CustomRole.class,
                    new Long(id)
            );
            // Elements are added or removed one at a time. If one fails partway, the catch rolls
            // back the transaction before the exception propagates, so nothing is committed.
            if(add){
                Iterator it = userSet.iterator();
                while(it.hasNext()){
                    set.add(it.next());
                }
            } else {
                Iterator it = userSet.iterator();
                while(it.hasNext()){
                    set.remove(it.next());
                }
            }
            session.commit();
        } catch(Exception e){
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    
    /**
     * Unlike the other relation hooks, the entry relation is the shared constant from
     * EntityDAOConstants rather than a freshly built mapper.
     */
    protected RelationFCMapper getEntryRelation(){
    	return EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_ENTRY;
    }
    
    protected RelationFCMapper getESRelation(){
    	return new OToMRelationFCMapper(
        		"ESPrivileges",
        		CustomRoleESPrivilege.class,
        		"roleid"
        );
    }
    
    protected RelationFCMapper getDepAndCroleRelation(){
    	return new OToMRelationFCMapper(
        		"depandcrolePrivileges",
        		CustomRoleDepAndCRolePrivilege.class,
        		"roleid"
        );
    }
    
    protected RelationFCMapper getModuleRelation(){
    	return new OToMRelationFCMapper(
        		"modulePrivileges",
        		CustomRoleModulePrivilege.class,
        		"roleid"
        );
    }
    
    protected RelationFCMapper getTemplateRelation(){
        return new OToMRelationFCMapper(
                "templatePrivileges",
                CustomRoleTemplatePrivilege.class,
                "roleId"
        );
    }
    
    protected RelationFCMapper getDataConnectionRelation(){
        return new OToMRelationFCMapper(
                "dataConnectionPrivileges",
                CustomRoleDataConnectionPrivilege.class,
                "roleId"
        );
    }
    
    /**
     * Plate-specific relations for custom roles come from the custom variant in PlateFactory.
     */
    protected RelationFCMapper getRelationFCMapperWithPlateName(String plateName){
    	return PlateFactory.getRelationFCMapper4Custom(plateName);
    }
    
    protected Class getRoleClass(){
    	return CustomRole.class;
    }
    
    protected Class getRoleEntryPrivilegeClass(){
    	return CustomRoleEntryPrivilege.class;
    }
    
    protected Class getRoleESPrivilegeClass(){
    	return CustomRoleESPrivilege.class;
    }
    
    protected Class getRoleDepAndCrolePrivilegeClass(){
    	return CustomRoleDepAndCRolePrivilege.class;
    }
    
    protected Class getRoleModulePrivilegeClass(){
    	return CustomRoleModulePrivilege.class;
    }
    
    protected Class getRoleTemplatePrivilegeClass(){
    	return CustomRoleTemplatePrivilege.class;
    }
    
    protected Class getRoleDataConnectionPrivilegeClass(){
        return CustomRoleDataConnectionPrivilege.class;
    }
    
    /**
     * Forwards the role id, entry type and old and new ids to CustomRoleCache, so its cached entry
     * privileges are refreshed after a sort.
     */
    protected void cache4Sort(long roleId, int entryType, long oldID, long newID){
    	CustomRoleCache.refreshEntryPrivileges(roleId, entryType, oldID, newID);
    }
}
