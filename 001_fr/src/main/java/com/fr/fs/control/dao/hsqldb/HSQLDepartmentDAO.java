/*
 * Persists departments. It looks them up by id, by name within a parent, or all at once, renames
 * them, and exposes the users and posts linked to a department. Deleting by object hands off to
 * deleteByID. deleteByID runs in its own transaction, rolling back on error and closing the
 * session afterwards. The other methods use a fresh session with no transaction handling in this
 * class.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.dao.FSDAO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HSQLDepartmentDAO extends FSDAO implements DepartmentDAO {

  
    private static HSQLDepartmentDAO SC = null;
    
    /**
     * Builds the single instance lazily; the private constructor leaves this as the only way to
     * obtain one.
     */
    public static HSQLDepartmentDAO getInstance(){
        if(SC == null){
            SC = new HSQLDepartmentDAO();
        }
        
        return SC;
    }
    
    
    private HSQLDepartmentDAO(){
        super();
    }
    
    public void save(Department ment) throws Exception {
        createSession().save(ment);
        
    }

    public boolean delete(Department ment) throws Exception {
        if(ment == null) return false;
        
        return deleteByID(ment.getId());
    }

    public boolean deleteByID(long id) throws Exception {
        // Negative ids return false before any session is opened.
        if(id < 0) return false;
        
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            boolean success = session.deleteByPrimaryKey(Department.class, id);
            session.commit();
            
            return success;
        } catch(Exception e){
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public Department findByID(long id) throws Exception {
        return (Department) createSession().load(Department.class, id);
    }

    public List findAll() throws Exception {
        return createSession().list(Department.class);
    }

    /**
     * Updates only the name field. A negative id returns false, and newName is passed on
     * unchanged.
     */
    public boolean updateDepartmentName(long id, String newName) throws Exception {
        if(id < 0) return false;
        
        Map fvMap = new HashMap();
        fvMap.put("name", newName);
        
        return createSession().update(Department.class, id, fvMap);
    }

    /**
     * Both name and pid must match, with pid autoboxed to Long. The first match is returned, or
     * null if none match. If duplicates exist under one parent, only one is ever seen.
     */
    public Department findByNameAndPid(String name, long pid)
            throws Exception {
        HashMap fvMap = new HashMap();
        fvMap.put("name", name);
        fvMap.put("pid", pid);
        
        List list = createSession().listByFieldValues(Department.class, fvMap);
        
        if(!list.isEmpty()){
            return (Department)list.get(0);
        }
        
        return null;
    }


    public Iterator getUserAndPostIterator(long id, boolean toObj)
            throws Exception {
        // A negative id yields null rather than an empty iterator.
        if(id < 0) return null;
        
        // The department's user-post relation is read through a DAOHashSet on a fresh session.
        // Only an iterator over the converted set is returned, so callers cannot query its size
        // directly.
        DAOHashSet set = new DAOHashSet(
                createSession(),
                EntityDAOConstants.DEPARTMENT.USER_POST_RELATION_MAPPER,
                Department.class,
                new Long(id)
        );
        
        return set.toSet(toObj).iterator();
    }


   
}
