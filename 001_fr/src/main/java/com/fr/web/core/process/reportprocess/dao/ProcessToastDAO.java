/*
 * Shares save, delete, lookup, listing and a flag update for toast records across subclasses. Each
 * subclass supplies the session through createSession and the stored type through getDBClass.
 * Every method here uses that pair, so all operations target the subclass's own type. Negative ids
 * return false before any session is requested.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOSession;
import com.fr.web.core.process.reportprocess.RemindToast;
import com.fr.web.platform.SystemToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ProcessToastDAO {

	protected abstract DAOSession createSession();
	protected abstract Class getDBClass();
	
	public long save(SystemToast remind) throws Exception {
            return createSession().save(remind);

	}
	
	public boolean delete(SystemToast remind) throws Exception {
		if (remind == null)
			return false;
		return deleteByID(remind.getId());

	}

	public boolean deleteByID(long id) throws Exception {
		if (id < 0)
			return false;
		return createSession().deleteByPrimaryKey(getDBClass(), id);

	}
        

	public SystemToast findByID(long id) throws Exception {
		// The loaded object is cast to RemindToast, so getDBClass must name RemindToast or a
		// subtype of it for this lookup to return normally.
		return (RemindToast) createSession().load(getDBClass(), id);
	}

	public List findAll() throws Exception {
            return  createSession().list(getDBClass());
	}
	
	public boolean updateToasted(long id)
		throws Exception {
                if (id < 0)
                        return false;
                Map fvMap = new HashMap();
                // Only ever sets toasted to true; nothing in this class sets it back to false.
                fvMap.put("toasted", true);
                return  createSession().update(getDBClass(), id, fvMap);
	}
	
	public List listByFieldValue(String fieldName, Object fieldValue)throws Exception{
	    return  createSession().listByFieldValue(getDBClass(),fieldName, fieldValue);
	}
    public List listByFieldValues(Map fvMap) throws Exception {
        return createSession().listByFieldValues(getDBClass(), fvMap);
    }
}
