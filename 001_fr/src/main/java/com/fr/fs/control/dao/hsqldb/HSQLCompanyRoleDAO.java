/*
 * Stores company roles, each tying a department to a post. The class also overrides protected
 * hooks from HSQLRoleDAO to supply the company-role entity classes, privilege relation mappers and
 * cache refresh. Plain writes and lookups go straight to a fresh session. deleteByID runs inside a
 * transaction that is rolled back on error and closed afterwards. Saving a duplicate role does not
 * throw. Instead the role's id is set to -1, so callers detect the clash by checking the id after
 * save.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.UniqueViolationException;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CompanyRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CompanyRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CompanyRoleESPrivilege;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CompanyRoleModulePrivilege;
import com.fr.fs.base.entity.CompanyRoleTemplatePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.control.dao.CompanyRoleDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该类仅作为单例由FR底层自动控制,不应该由开发人员调用.
 */
public class HSQLCompanyRoleDAO extends HSQLRoleDAO implements CompanyRoleDAO{

    private static HSQLCompanyRoleDAO SC = null;
    
    /**
     * Builds the single instance lazily. Because the constructor is private, this method is the
     * only way to obtain one.
     */
    public static HSQLCompanyRoleDAO getInstance(){
        if(SC == null){
            SC = new HSQLCompanyRoleDAO();
        }
        
        return SC;
    }

    private HSQLCompanyRoleDAO(){
    }


    public void save(CompanyRole role) throws Exception {
        try {
            // Only UniqueViolationException is absorbed here; any other failure from the session
            // reaches the caller.
            createSession().save(role);
        } catch (UniqueViolationException e) {
            // 这个部门下的这个岗位已有岗位角色: 不保存, id为-1
            role.setId(-1);
        }
    }


    public boolean delete(CompanyRole role) throws Exception {
        if(role == null) return false;
        
        return deleteByID(role.getId());
    }


    /**
     * Negative ids are rejected with false before a session is opened. This includes the -1 that
     * save assigns on a duplicate, so deleting an unsaved duplicate returns false.
     */
    public boolean deleteByID(long id) throws Exception {
    	if(id < 0) return false;
        
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            boolean success = session.deleteByPrimaryKey(CompanyRole.class, id);
            session.commit();
            
            return success;
        } catch(Exception e){
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }
    
    /**
     * Rewrites only the departmentId and postId fields of the role with the given id, taking both
     * ids from the passed objects. A negative id or a null department or post returns false
     * without touching storage.
     */
    public boolean update(long id, Department department, Post post) throws Exception {
        if(id < 0 || department == null || post == null) return false;
        
        Map fvMap = new HashMap();
        fvMap.put("departmentId", new Long(department.getId()));
        fvMap.put("postId", new Long(post.getId()));
        
        return createSession().update(CompanyRole.class, id, fvMap);
    }


	public CompanyRole findByID(long id) throws Exception {
		return (CompanyRole) createSession().load(CompanyRole.class, id);
	}


	public List findAll() throws Exception {
        return createSession().list(CompanyRole.class);
	}

	public List findByPost(Post post) throws Exception {
		// A null post yields null rather than an empty list.
		if(post == null) return null;
		
		return createSession().listByFieldValue(CompanyRole.class, "postId", new Long(post.getId()));
	}

	public List findByDepartMent(Long mentid) throws Exception {
		// The boxed department id is used directly as the field value, so a null id returns null
		// before any query.
		if(mentid == null) return null;
		
		return createSession().listByFieldValue(CompanyRole.class, "departmentId", mentid);
	}

	/**
	 * Returns null if either argument is null. Otherwise the single post id is wrapped in a
	 * one-element array, so that both fields reach the multi-value filter in the same array form.
	 * For example, postId 5 becomes {5}, and it is passed alongside the caller's department id
	 * array.
	 */
	public List findByPostAndDepartment(Long postId, Long[] mentIds)
			throws Exception {
		if(postId == null || mentIds == null) 
			return null;
		
		Long[] postIds = {postId};
		Map fvMap = new HashMap();
		fvMap.put("postId", postIds);
		fvMap.put("departmentId", mentIds);
		return createSession().listByFieldValues4MVFilter(CompanyRole.class, fvMap);
	}
    
    /**
     * Each relation hook builds a new mapper naming a privilege collection property and its
     * privilege entity class, plus the role key field in the spelling that hook gives it. The
     * entry, ES, department-and-role and module hooks use roleid, while the template and
     * data-connection hooks use roleId.
     */
    protected RelationFCMapper getEntryRelation(){
    	return new OToMRelationFCMapper(
        		"entryPrivileges",
        		CompanyRoleEntryPrivilege.class,
        		"roleid"
        );
    }
    
    protected RelationFCMapper getESRelation(){
    	return new OToMRelationFCMapper(
        		"ESPrivileges",
        		CompanyRoleESPrivilege.class,
        		"roleid"
        );
    }
     
    protected RelationFCMapper getDepAndCroleRelation(){
    	return new OToMRelationFCMapper(
        		"depandcrolePrivileges",
        		CompanyRoleDepAndCRolePrivilege.class,
        		"roleid"
        );
    }
     
    protected RelationFCMapper getModuleRelation(){
    	return new OToMRelationFCMapper(
        		"modulePrivileges",
        		CompanyRoleModulePrivilege.class,
        		"roleid"
        );
    }
    
    protected RelationFCMapper getTemplateRelation(){
        return new OToMRelationFCMapper(
                "templatePrivileges",
                CompanyRoleTemplatePrivilege.class,
                "roleId"
        );
    }
    
    protected RelationFCMapper getDataConnectionRelation(){
        return new OToMRelationFCMapper(
                "dataConnectionPrivileges",
                CompanyRoleDataConnectionPrivilege.class,
                "roleId"
        );
    }
    
    /**
     * Plate-specific relations for company roles come from the company variant in PlateFactory;
     * the custom-role DAO uses the custom variant instead.
     */
    protected RelationFCMapper getRelationFCMapperWithPlateName(String plateName){
    	return PlateFactory.getRelationFCMapper4Company(plateName);
    }
    
    /**
     * These class hooks name the company-role entity types, matching one to one the privilege
     * relations returned by the hooks above.
     */
    protected Class getRoleClass(){
    	return CompanyRole.class;
    }
    
    protected Class getRoleEntryPrivilegeClass(){
    	return CompanyRoleEntryPrivilege.class;
    }
    
    protected Class getRoleESPrivilegeClass(){
    	return CompanyRoleESPrivilege.class;
    }
    
    protected Class getRoleDepAndCrolePrivilegeClass(){
    	return CompanyRoleDepAndCRolePrivilege.class;
    }
    
    protected Class getRoleModulePrivilegeClass(){
    	return CompanyRoleModulePrivilege.class;
    }
    
    protected Class getRoleTemplatePrivilegeClass(){
    	return CompanyRoleTemplatePrivilege.class;
    }
    
    protected Class getRoleDataConnectionPrivilegeClass(){
        return CompanyRoleDataConnectionPrivilege.class;
    }
    
    /**
     * Forwards the role id, entry type and old and new ids to CompanyRoleCache, so that its cached
     * entry privileges are refreshed after a sort.
     */
    protected void cache4Sort(long roleId, int entryType, long oldID, long newID){
    	CompanyRoleCache.refreshEntryPrivileges(roleId, entryType, oldID, newID);
    }
}
