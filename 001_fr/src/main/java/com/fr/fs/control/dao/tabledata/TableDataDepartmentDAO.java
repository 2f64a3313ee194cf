/*
 * Gives read-only access to departments. Lookups by id, by name with parent id, and the full list
 * all forward to the shared TableDataSyncDB instance. save, delete, deleteByID and
 * updateDepartmentName throw UnsupportedOperationException, so callers cannot change departments
 * through this implementation.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.base.entity.Department;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.DepartmentDAO;

import java.util.Iterator;
import java.util.List;

public class TableDataDepartmentDAO implements DepartmentDAO {
    private static TableDataDepartmentDAO tdd;

    public static TableDataDepartmentDAO getInstance(){
        if (tdd == null) {
            tdd = new TableDataDepartmentDAO();
        }
        return tdd;
    }

    public TableDataDepartmentDAO() {
    }

    /**
     * Each write operation here throws UnsupportedOperationException, and none of them writes any
     * configuration.
     */
    public void save(Department ment) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean delete(Department ment) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean deleteByID(long id) throws Exception {
        throw new UnsupportedOperationException();
    }

    public Department findByID(long id) throws Exception {
        return TableDataSyncDB.getInstance().findDepartmentByID(id);
    }

    public boolean updateDepartmentName(long id, String newName) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * The department is matched on both name and parent id, so the same name under two different
     * parents gives two separate lookups.
     */
    public Department findByNameAndPid(String name, long pid) throws Exception {
        return TableDataSyncDB.getInstance().findDepartmentByDPNameAndPid(name, pid);
    }

    /**
     * The toObj flag goes unchanged to the store's iterator query.
     */
    public Iterator getUserAndPostIterator(long id, boolean toObj) throws Exception {
       return TableDataSyncDB.getInstance().findUserAndPostIterator(id, toObj);
    }

    public List findAll() throws Exception {
        return TableDataSyncDB.getInstance().findAllDepartment();
    }
}
