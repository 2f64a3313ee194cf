/*
 * Persists ad hoc report nodes through sessions from the inherited createSession, offering save,
 * lookup by user or by id, and deletion. Deleting by node hands off to deleteByID. deleteByID
 * alone wraps its work in an explicit transaction, rolls it back on failure and closes the session
 * in every case.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.control.dao.ADHOCReportDAO;
import com.fr.fs.dao.FSDAO;

import java.util.List;

public class HSQLADHOCReportDAO extends FSDAO implements ADHOCReportDAO {

    private static HSQLADHOCReportDAO SC = null;
    
    /**
     * Builds the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static HSQLADHOCReportDAO getInstance(){
        if(SC == null){
            SC = new HSQLADHOCReportDAO();
        }
        
        return SC;
    }
    
    public void save(ADHOCReportNode node) throws Exception {
        createSession().save(node);
    }

    public List findByUserID(long userid) throws Exception {
        // A negative user id returns null rather than an empty list, so callers must check for
        // null.
        if(userid < 0) return null;
        
        return createSession().listByFieldValue(ADHOCReportNode.class, "userId", new Long(userid));
    }

    public ADHOCReportNode findByID(long id) throws Exception {
        return (ADHOCReportNode) createSession().load(ADHOCReportNode.class, id);
    }

    public boolean delete(ADHOCReportNode node) throws Exception {
        if(node == null) return false;
        
        return deleteByID(node.getId());
    }

    public boolean deleteByID(long id) throws Exception {
        // Negative ids return false before any session is opened.
        if(id < 0) return false;
        
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            boolean success = session.deleteByPrimaryKey(ADHOCReportNode.class, id);
            session.commit();
            
            return success;
        } catch(Exception e){
            // Rolling back before rethrowing keeps a partly done delete from being committed, and
            // the caller still receives the original exception.
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

}
