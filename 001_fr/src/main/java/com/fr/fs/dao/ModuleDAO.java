/*
 * Persists Module rows through one shared instance. Deleting a module removes its own row and then
 * the modules whose parentId is its id, inside one transaction that is rolled back and rethrown on
 * error.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.Module;

import java.util.HashMap;
import java.util.List;

public class ModuleDAO extends FSDAO {
    private static final ModuleDAO SC = new ModuleDAO();

    public static ModuleDAO getInstance() {
        return SC;
    }

    private ModuleDAO() {

    }

    public void save(Module module) throws Exception {
        createSession().save(module);
    }

    /**
     * A null module returns false rather than throwing.
     */
    public boolean delete(Module module) throws Exception {
        if (module == null) {
            return false;
        }

        return deleteByID(module.getId());
    }

    public boolean deleteByID(long id) throws Exception {
        // Ids that RoleCheckUtils.isNotNormalID flags return false without opening a session.
        if (RoleCheckUtils.isNotNormalID(id)) {
            return false;
        }

        boolean success = false;

        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();

            //Step1: 删除自身
            success = createSession().deleteByPrimaryKey(Module.class, id);

            //Step2: 删除其下的子模块
            if (success) {
                // Only direct children match on parentId, so modules two levels down keep their
                // rows. Nothing else is deleted when the parent row was not removed.
                HashMap fieldValueMap = new HashMap(2);
                fieldValueMap.put("parentId", new Long(id));

                session.deleteByFields(Module.class, fieldValueMap);
            }

            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }

        return success;
    }

    public Module findByID(long id) throws Exception {
        return (Module) createSession().load(Module.class, id);
    }

    public List findAll() throws Exception {
        return createSession().list(Module.class);
    }

}
