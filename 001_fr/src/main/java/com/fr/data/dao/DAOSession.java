/*
 * Maps objects to table rows through the manager's ObjectTableMapper for each class, and runs JDBC
 * inserts, updates, deletes and selects built with the dml helpers, plus reads and writes of
 * many-to-many relation tables. Nearly every public method gets a connection from connection(),
 * which returns the open transaction connection if beginTransaction was called, and hands it back
 * through release(), which closes it unless it is the transaction's. Writes convert field values
 * to column values and may save referenced objects first; reads build objects with the no-arg
 * constructor and load referenced objects by id. New ids come from nextId, which combines the
 * table's MAX id with a static per-process record and is serialized per table. SQLExceptions are
 * turned into DAOException through toDAOException.
 */
package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 持久化会话: 按类的映射保存, 更新, 删除和查询对象, 读写对象之间的关系.
 * 在beginTransaction和commit(或rollback)之间的操作用同一个连接, 一起提交;
 * 不在事务中时每个操作用自己的连接, 立即提交.
 * 数据库出错时抛出DAOException, 违反唯一约束时抛出UniqueViolationException.
 */
public class DAOSession {
    /**
     * Maps an upper-cased table name to the monitor nextId holds while computing that table's next
     * id; the plain HashMap is read and written only inside synchronized (ID_LOCKS), so one lock
     * object exists per table name.
     */
    private static final Map ID_LOCKS = new HashMap();
    /**
     * 每个数据库中每张表最后分出的id.
     */
    private static final Map LAST_IDS = java.util.Collections.synchronizedMap(new HashMap());

    private DAOManager manager;
    /**
     * Non-null exactly while a transaction is open; connection() returns it to every operation and
     * release() leaves it open, so operations inside the transaction share it.
     */
    private Connection transactionConnection;

    public DAOSession(DAOManager manager) {
        this.manager = manager;
    }

    public DAOManager getManager() {
        return manager;
    }

    // ---------------------------------------------------------------- 事务

    public void beginTransaction() {
        // A second call while a transaction is open reuses that transaction rather than nesting,
        // so the first commit or rollback ends the whole transaction.
        if (transactionConnection != null) {
            return;
        }
        // If setAutoCommit fails, the fresh connection is closed and the field is cleared, so the
        // session is left outside a transaction.
        try {
            transactionConnection = manager.createConnection();
            transactionConnection.setAutoCommit(false);
        } catch (Exception e) {
            DBUtils.closeConnection(transactionConnection);
            transactionConnection = null;
            throw toDAOException(e);
        }
    }

    /**
     * 提交并结束事务.
     */
    public void commit() {
        if (transactionConnection == null) {
            return;
        }
        // The finally block runs closeTransaction even when commit throws, so the session leaves
        // transaction mode either way and the connection is closed.
        try {
            transactionConnection.commit();
        } catch (SQLException e) {
            throw toDAOException(e);
        } finally {
            closeTransaction();
        }
    }

    /**
     * 回滚并结束事务.
     */
    public void rollback() {
        if (transactionConnection == null) {
            return;
        }
        try {
            transactionConnection.rollback();
        } catch (SQLException e) {
            throw toDAOException(e);
        } finally {
            closeTransaction();
        }
    }

    /**
     * 结束事务, 关闭连接; 没有提交的改动被丢弃.
     */
    public void closeTransaction() {
        if (transactionConnection == null) {
            return;
        }
        // The field is cleared before any cleanup call so that, even if rollback or close fails,
        // isInTransaction reports false and later operations get fresh connections.
        Connection conn = transactionConnection;
        transactionConnection = null;
        try {
            // After a successful commit this rollback finds nothing pending; auto-commit is
            // switched back on before the connection is closed.
            if (!conn.isClosed() && !conn.getAutoCommit()) {
                conn.rollback();
                conn.setAutoCommit(true);
            }
        } catch (SQLException e) {
            // 连接要关闭了
        }
        DBUtils.closeConnection(conn);
    }

    public boolean isInTransaction() {
        return transactionConnection != null;
    }

    /**
     * Every caller must pair this with release(conn) in a finally block; outside a transaction
     * each call opens a new connection.
     */
    private Connection connection() {
        if (transactionConnection != null) {
            return transactionConnection;
        }
        try {
            return manager.createConnection();
        } catch (Exception e) {
            throw toDAOException(e);
        }
    }

    /**
     * Compares by identity, so the shared transaction connection stays open and any per-call
     * connection is closed.
     */
    private void release(Connection conn) {
        if (conn != transactionConnection) {
            DBUtils.closeConnection(conn);
        }
    }

    private static DAOException toDAOException(Exception e) {
        // DAOExceptions, including ones raised by nested calls, come back unchanged so they are
        // not wrapped twice.
        if (e instanceof DAOException) {
            return (DAOException) e;
        }
        // 23505: 违反唯一约束(23502等其他完整性约束, 如非空, 不是); MySQL用23000和错误码1062
        if (e instanceof SQLException && ("23505".equals(((SQLException) e).getSQLState())
                || ((SQLException) e).getErrorCode() == 1062)) {
            // Lets callers tell a duplicate-key failure apart from other database errors by
            // catching UniqueViolationException.
            return new UniqueViolationException(e.getMessage(), e);
        }
        return new DAOException(e.getMessage(), e);
    }

    private ObjectTableMapper mapper(Class cls) {
        ObjectTableMapper mapper = manager.getObjectTableMapper(cls);
        // Throws DAOException instead of returning null when the manager has no mapping for the
        // class, so callers can use the mapper directly.
        if (mapper == null) {
            throw new DAOException("No table mapper for " + cls.getName());
        }
        return mapper;
    }

    // ---------------------------------------------------------------- 保存和更新

    /**
     * 保存一个新对象, 返回它的id. 对象的id不大于0时先分配一个新id并写回对象.
     */
    public long save(Object obj) {
        ObjectTableMapper mapper = mapper(obj.getClass());
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        Connection conn = connection();
        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            // Stays -1 and is returned as -1 when the class maps no primary key.
            long id = -1;
            if (pk != null) {
                id = toLong(DAOUtils.getFieldValue(obj, pk.getFieldName()));
                // toLong gives -1 for a null field, so both null and non-positive ids get a new
                // id; for example, a table whose max id is 7 yields 8, which is written back into
                // the object before the insert.
                if (id <= 0) {
                    id = nextId(conn, dialect, mapper, pk);
                    DAOUtils.setFieldValue(obj, pk.getFieldName(), new Long(id));
                }
            }
            // Runs before the INSERT so a duplicate in a unique field group raises
            // UniqueViolationException with no row written; updating is false, so a group made
            // only of the primary key treats any existing row with this id as a duplicate.
            checkUnique(conn, dialect, mapper, obj, id, false);
            Insert insert = new Insert(mapper.getTable(), dialect);
            FieldColumnMapper[] columns = mapper.getColumnMappers();
            // Every mapped column, the primary key included, goes into the INSERT; a reference
            // column may cause the referenced object to be saved first through columnValue.
            for (int i = 0; i < columns.length; i++) {
                insert.addColumn(columns[i].getColumnName(), columns[i].getColumnType(), columnValue(obj, columns[i]));
            }
            insert.execute(conn);
            return id;
        } catch (SQLException e) {
            throw toDAOException(e);
        } finally {
            release(conn);
        }
    }

    /**
     * 按id更新已保存的对象的各列, 返回是否有行被更新.
     */
    public boolean update(Object obj) {
        ObjectTableMapper mapper = mapper(obj.getClass());
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        if (pk == null) {
            throw new DAOException("No primary key for " + obj.getClass().getName());
        }
        // A missing id becomes -1, which matches no row, so the method then returns false.
        long id = toLong(DAOUtils.getFieldValue(obj, pk.getFieldName()));
        Connection conn = connection();
        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            // updating is true, so the object's own row is not reported as its duplicate.
            checkUnique(conn, dialect, mapper, obj, id, true);
            Update update = new Update(mapper.getTable(), dialect);
            FieldColumnMapper[] columns = mapper.getColumnMappers();
            for (int i = 0; i < columns.length; i++) {
                // The key column is used only in the WHERE clause and is never rewritten.
                if (!columns[i].isPrimaryKey()) {
                    update.addColumn(columns[i].getColumnName(), columns[i].getColumnType(), columnValue(obj, columns[i]));
                }
            }
            // With no non-key columns there is nothing to SET, so the result falls back to whether
            // a row with that id exists.
            if (update.getColumnCount() == 0) {
                return exists(conn, dialect, mapper, id);
            }
            update.setWhere(idWhere(pk, id));
            return update.execute(conn) > 0;
        } catch (SQLException e) {
            throw toDAOException(e);
        } finally {
            release(conn);
        }
    }

    /**
     * 已保存(有这个id的行)时更新, 否则保存.
     */
    public boolean saveOrUpdate(Object obj) {
        ObjectTableMapper mapper = mapper(obj.getClass());
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        if (pk != null) {
            long id = toLong(DAOUtils.getFieldValue(obj, pk.getFieldName()));
            // The existence check is a separate query, made on its own connection when no
            // transaction is open; a class without a primary key is always saved, and the result
            // is update's outcome for existing rows or true after a save.
            if (id > 0 && exists(mapper, id)) {
                return update(obj);
            }
        }
        save(obj);
        return true;
    }

    /**
     * 按id更新几个字段, fieldValueMap的键为字段名. 返回是否有行被更新.
     */
    public boolean update(Class cls, long id, Map fieldValueMap) {
        ObjectTableMapper mapper = mapper(cls);
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        Connection conn = connection();
        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            Update update = new Update(mapper.getTable(), dialect);
            // Each key must name a column field, or columnMapper throws DAOException; values pass
            // through toColumnValue, so a reference given as an object is saved and stored as its
            // id. Unlike update(Object), no unique check runs here.
            Iterator it = fieldValueMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                FieldColumnMapper fcm = columnMapper(mapper, (String) entry.getKey());
                update.addColumn(fcm.getColumnName(), fcm.getColumnType(), toColumnValue(fcm, entry.getValue()));
            }
            // An empty map issues no UPDATE and only reports whether the id exists.
            if (update.getColumnCount() == 0) {
                return exists(conn, dialect, mapper, id);
            }
            update.setWhere(idWhere(pk, id));
            return update.execute(conn) > 0;
        } catch (SQLException e) {
            throw toDAOException(e);
        } finally {
            release(conn);
        }
    }

    // ---------------------------------------------------------------- 删除

    /**
     * 按id删除对象, 以及它的多对多关系和级联删除的引用它的对象. 返回是否删除了对象.
     */
    public boolean deleteByPrimaryKey(Class cls, long id) {
        ObjectTableMapper mapper = mapper(cls);
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        Connection conn = connection();
        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            // The row is deleted first, and dependents are touched only when a row really was
            // deleted, so deleting an unknown id leaves relations and referencing objects alone.
            boolean deleted = new Delete(mapper.getTable(), idWhere(pk, id), dialect).execute(conn) > 0;
            if (deleted) {
                // Relation rows are deleted on this connection, while cascaded objects are found
                // and deleted through the public methods, which open their own connections outside
                // a transaction.
                deleteDependents(conn, dialect, mapper, id);
            }
            return deleted;
        } catch (SQLException e) {
            throw toDAOException(e);
        } finally {
            release(conn);
        }
    }

    /**
     * 删除已保存的对象. obj为类时删除该类的表中所有的对象(连同它们的关系和级联删除的对象),
     * 返回是否删除了对象.
     */
    public boolean delete(Object obj) {
        // Passing a Class instead of an instance deletes the rows of that class's table.
        if (obj instanceof Class) {
            return deleteAll((Class) obj);
        }
        ObjectTableMapper mapper = mapper(obj.getClass());
        // The object's primary key field is read and converted with toLong, so a missing id
        // becomes -1.
        return deleteByPrimaryKey(obj.getClass(), toLong(DAOUtils.getFieldValue(obj, mapper.getPrimaryKeyMapper().getFieldName())));
    }

    private boolean deleteAll(Class cls) {
        ObjectTableMapper mapper = mapper(cls);
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        // With a primary key, rows are removed one at a time so each goes through
        // deleteDependents; the call sits left of || so it still runs for every object after
        // deleted becomes true.
        if (pk != null) {
            List list = list(cls);
            boolean deleted = false;
            for (int i = 0; i < list.size(); i++) {
                deleted = deleteByPrimaryKey(cls, toLong(DAOUtils.getFieldValue(list.get(i), pk.getFieldName()))) || deleted;
            }
            return deleted;
        }
        // Without a primary key, one DELETE with no WHERE clause clears the table and no
        // dependents are handled.
        Connection conn = connection();
        try {
            return new Delete(mapper.getTable(), DialectFactory.generateDialect(conn)).execute(conn) > 0;
        } catch (SQLException e) {
            throw toDAOException(e);
        } finally {
            release(conn);
        }
    }

    /**
     * 删除各字段都等于给定值的对象, 返回是否删除了对象.
     */
    public boolean deleteByFields(Class cls, Map fieldValueMap) {
        List list = listByFieldValues(cls, fieldValueMap);
        boolean deleted = false;
        for (int i = 0; i < list.size(); i++) {
            // As in deleteAll, delete(...) is evaluated before || so no match is skipped once one
            // deletion has succeeded.
            deleted = delete(list.get(i)) || deleted;
        }
        return deleted;
    }

    /**
     * 删掉对象后: 删掉涉及它的多对多关系行, 以及设了级联删除的引用它的对象.
     */
    private void deleteDependents(Connection conn, Dialect dialect, ObjectTableMapper mapper, long id) throws SQLException {
        Class cls = mapper.getObjectClass();
        // Holds the upper-cased names of relation tables already cleared in this call, so a table
        // reached through several mappers or class columns receives at most one DELETE.
        java.util.Set doneTables = new java.util.HashSet();
        ObjectTableMapper[] all = manager.getAllObjTableMappers();
        for (int i = 0; i < all.length; i++) {
            // Null slots in the manager's mapper array are skipped.
            if (all[i] == null) {
                continue;
            }
            FieldColumnMapper[] fcms = all[i].getFieldColumnMappers();
            for (int j = 0; j < fcms.length; j++) {
                // A one-to-one foreign field with cascade delete, whose foreign class is cls or a
                // supertype of it, can point at the deleted object; each object holding this id
                // there is deleted in turn, recursing through its own dependents.
                if (fcms[j] instanceof OToOForeignFCMapper && ((OToOForeignFCMapper) fcms[j]).isCascadeDelete()
                        && ((OToOForeignFCMapper) fcms[j]).getForeignClass().isAssignableFrom(cls)) {
                    Map map = new HashMap();
                    map.put(fcms[j].getFieldName(), new Long(id));
                    List refs = listByFieldValues(all[i].getObjectClass(), map);
                    for (int k = 0; k < refs.size(); k++) {
                        delete(refs.get(k));
                    }
                }
                if (fcms[j] instanceof MToMRelationFCMapper) {
                    MToMRelationFCMapper relation = (MToMRelationFCMapper) fcms[j];
                    // getAllClasses gives the relation table's class columns for that owner; a
                    // column whose class is cls or a supertype holds ids of the deleted object.
                    Class[] classes = relation.getAllClasses(all[i].getObjectClass());
                    Table table = all[i].getRelationTable(relation);
                    for (int k = 0; k < classes.length; k++) {
                        if (classes[k].isAssignableFrom(cls) && doneTables.add(table.toString().toUpperCase())) {
                            // Relation columns are named by the simple class name and hold BIGINT
                            // ids, so rows with the deleted id in that column are removed.
                            Where where = new Where();
                            where.addColumn(DAOUtils.getClassNameWithOutPath(classes[k]), Types.BIGINT, new Long(id));
                            new Delete(table, where, dialect).execute(conn);
                        }
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- 查询

    /**
     * 按id载入对象, 没有时为null.
     */
    public Object load(Class cls, long id) {
        ObjectTableMapper mapper = mapper(cls);
        Map map = new HashMap();
        // Queries by the primary key field name, so the class needs a primary key; the first
        // returned row is used.
        map.put(mapper.getPrimaryKeyMapper().getFieldName(), new Long(id));
        List list = query(mapper, map, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public List list(Class cls) {
        // When the class has a primary key, results come back ordered by it ascending (see query).
        return query(mapper(cls), (Where) null, null);
    }

    public List list(Class cls, SortInfo sortInfo) {
        return query(mapper(cls), (Where) null, sortInfo);
    }

    public List listByFieldValue(Class cls, String fieldName, Object value) {
        Map map = new HashMap();
        // The value goes through toColumnValue like a stored value, so a reference object may be
        // saved before the query runs.
        map.put(fieldName, value);
        return query(mapper(cls), map, null);
    }

    /**
     * 字段与值按比较方式(Compare中的常量)比较的对象.
     */
    public List listByFieldValue(Class cls, String fieldName, Object value, int compareType) {
        // Wraps the single condition in one-element arrays and asks for no sorting.
        return listByFieldsAndSort(cls, new String[]{fieldName}, new Object[]{value}, new int[]{compareType}, null, true);
    }

    public List listByFieldValues(Class cls, Map fieldValueMap) {
        return query(mapper(cls), fieldValueMap, null);
    }

    /**
     * 按几个字段的比较条件(Compare中的常量)查询(没有字段时查全部), 按sortBy字段排序(为空时不排序).
     */
    public List listByFieldsAndSort(Class cls, String[] fieldNames, Object[] fieldValues, int[] compareTypes, String sortBy, boolean asc) {
        ObjectTableMapper mapper = mapper(cls);
        Where where = new Where();
        // fieldNames, fieldValues and compareTypes are parallel arrays read at the same index, so
        // the latter two need at least as many entries; a null fieldNames gives an empty Where.
        for (int i = 0; fieldNames != null && i < fieldNames.length; i++) {
            FieldColumnMapper fcm = columnMapper(mapper, fieldNames[i]);
            where.addColumn(fcm.getColumnName(), fcm.getColumnType(), compareTypes[i], toColumnValue(fcm, fieldValues[i]));
        }
        SortInfo sortInfo = null;
        // An empty or null sortBy leaves sortInfo null, which makes query order by the primary
        // key.
        if (sortBy != null && sortBy.length() > 0) {
            sortInfo = new SortInfo();
            sortInfo.addSortInfo(sortBy, asc);
        }
        return query(mapper, where, sortInfo);
    }

    /**
     * 字段的值在给定的几个值之中的对象, fieldValuesMap的值为数组.
     */
    public List listByFieldValues4MVFilter(Class cls, Map fieldValuesMap) {
        ObjectTableMapper mapper = mapper(cls);
        Where where = new Where();
        Iterator it = fieldValuesMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            FieldColumnMapper fcm = columnMapper(mapper, (String) entry.getKey());
            Object values = entry.getValue();
            // Array.getLength and Array.get accept primitive arrays too, for example a long[] of
            // ids; a null value yields an empty IN list, and a non-array value makes
            // Array.getLength throw IllegalArgumentException.
            Object[] columnValues = new Object[values == null ? 0 : java.lang.reflect.Array.getLength(values)];
            for (int i = 0; i < columnValues.length; i++) {
                columnValues[i] = toColumnValue(fcm, java.lang.reflect.Array.get(values, i));
            }
            where.addColumn(fcm.getColumnName(), fcm.getColumnType(), com.fr.data.core.Compare.IN, columnValues);
        }
        return query(mapper, where, null);
    }

    /**
     * 所有对象的一个字段的值.
     */
    public List listFieldValue(Class cls, String fieldName) {
        // Loads full objects and reads the field from each by reflection, so it costs a full-table
        // query plus any reference loads.
        List objects = list(cls);
        List values = new ArrayList(objects.size());
        for (int i = 0; i < objects.size(); i++) {
            values.add(DAOUtils.getFieldValue(objects.get(i), fieldName));
        }
        return values;
    }

    private List query(ObjectTableMapper mapper, Map fieldValueMap, SortInfo sortInfo) {
        Where where = null;
        // A null or empty map leaves where null, which selects the whole table.
        if (fieldValueMap != null && !fieldValueMap.isEmpty()) {
            where = new Where();
            Iterator it = fieldValueMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // Keys must be column fields; values are converted as stored values are, so the
                // comparison matches what is in the column.
                FieldColumnMapper fcm = columnMapper(mapper, (String) entry.getKey());
                where.addColumn(fcm.getColumnName(), fcm.getColumnType(), toColumnValue(fcm, entry.getValue()));
            }
        }
        return query(mapper, where, sortInfo);
    }

    private List query(ObjectTableMapper mapper, Where where, SortInfo sortInfo) {
        Connection conn = connection();
        List result = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            // The SELECT lists columns in getColumnMappers order, so result column i+1 lines up
            // with columns[i] when rows are read.
            FieldColumnMapper[] columns = mapper.getColumnMappers();
            Select select = new Select(mapper.getTable(), dialect);
            for (int i = 0; i < columns.length; i++) {
                select.addColumnName(columns[i].getColumnName());
            }
            select.setWhere(where);
            // Sort fields are resolved through columnMapper, so sorting by a non-column field
            // throws DAOException.
            for (int i = 0; sortInfo != null && i < sortInfo.size(); i++) {
                select.addOrderBy(columnMapper(mapper, sortInfo.getFieldName(i)).getColumnName(), sortInfo.isAsc(i));
            }
            // 没有指定排序时按主键排序, 结果的顺序就是保存的顺序
            if ((sortInfo == null || sortInfo.size() == 0) && mapper.getPrimaryKeyMapper() != null) {
                select.addOrderBy(mapper.getPrimaryKeyMapper().getColumnName(), true);
            }
            ps = select.createPreparedStatement(conn);
            rs = ps.executeQuery();
            // Rows are copied into arrays, and the result set and statement are closed, before any
            // object is built, because toObject may call load for reference fields and inside a
            // transaction that load reuses this same connection.
            List rows = new ArrayList();
            while (rs.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            // Clearing the variables keeps the finally block from closing them a second time.
            DBUtils.closeResultSet(rs);
            rs = null;
            DBUtils.closeStatement(ps);
            ps = null;
            for (int r = 0; r < rows.size(); r++) {
                result.add(toObject(mapper, columns, (Object[]) rows.get(r)));
            }
            return result;
        } catch (SQLException e) {
            throw toDAOException(e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
            release(conn);
        }
    }

    private Object toObject(ObjectTableMapper mapper, FieldColumnMapper[] columns, Object[] row) {
        Object obj;
        try {
            // The no-arg constructor may be private since setAccessible is called; a class without
            // one fails with DAOException.
            java.lang.reflect.Constructor c = mapper.getObjectClass().getDeclaredConstructor(new Class[0]);
            c.setAccessible(true);
            obj = c.newInstance(new Object[0]);
        } catch (Exception e) {
            throw new DAOException("Cannot create " + mapper.getObjectClass().getName(), e);
        }
        for (int i = 0; i < columns.length; i++) {
            // Mapped fields that DAOUtils.findField does not find on the class are skipped rather
            // than failing.
            if (DAOUtils.findField(obj.getClass(), columns[i].getFieldName()) != null) {
                DAOUtils.setFieldValue(obj, columns[i].getFieldName(), toFieldValue(columns[i], row[i]));
            }
        }
        return obj;
    }

    // ---------------------------------------------------------------- 值的转换

    private Object columnValue(Object obj, FieldColumnMapper fcm) {
        // Reads the field by reflection and applies the same conversion used for query parameters.
        return toColumnValue(fcm, DAOUtils.getFieldValue(obj, fcm.getFieldName()));
    }

    private Object toColumnValue(FieldColumnMapper fcm, Object fieldValue) {
        // A reference column with no value mapper stores the referenced object's id: null and
        // Number values pass through, and any other object is saved or updated first (recursively,
        // on its own connection outside a transaction) before its id is stored.
        if (fcm instanceof CompatiableIDFCMapper && fcm.getValueMapper() == null) {
            if (fieldValue == null || fieldValue instanceof Number) {
                return fieldValue;
            }
            saveOrUpdate(fieldValue);
            return new Long(DAOUtils.getId(fieldValue));
        }
        // Other columns convert through the mapper's own field2Value.
        return fcm.field2Value(fieldValue);
    }

    private Object toFieldValue(FieldColumnMapper fcm, Object value) {
        // Reverses toColumnValue: the stored id is converted to long and, if positive, the
        // referenced object is loaded with one extra query; 0 or a negative id becomes null.
        if (fcm instanceof CompatiableIDFCMapper && fcm.getValueMapper() == null) {
            if (value == null) {
                return null;
            }
            long id = ((Number) DAOUtils.convert(value, Long.class)).longValue();
            return id <= 0 ? null : load(((CompatiableIDFCMapper) fcm).getReferenceClass(), id);
        }
        // A Clob is turned into a String before value2Field sees it, so mappers get text rather
        // than a driver object.
        if (value instanceof java.sql.Clob) {
            value = DAOUtils.convert(value, String.class);
        }
        return fcm.value2Field(value);
    }

    private static FieldColumnMapper columnMapper(ObjectTableMapper mapper, String fieldName) {
        FieldColumnMapper fcm = mapper.getFieldColumnMapper(fieldName);
        // Rejects unknown names as well as mapped fields whose isColumn is false.
        if (fcm == null || !fcm.isColumn()) {
            throw new DAOException("No column for field " + fieldName + " of " + mapper.getObjectClass().getName());
        }
        return fcm;
    }

    private static long toLong(Object value) {
        // -1 marks a missing id: save assigns a new one, while update and delete target id -1.
        return value == null ? -1 : ((Number) DAOUtils.convert(value, Long.class)).longValue();
    }

    private static Where idWhere(PrimaryKeyFCMapper pk, long id) {
        Where where = new Where();
        where.addColumn(pk.getColumnName(), pk.getColumnType(), new Long(id));
        return where;
    }

    private boolean exists(ObjectTableMapper mapper, long id) {
        Connection conn = connection();
        try {
            return exists(conn, DialectFactory.generateDialect(conn), mapper, id);
        } catch (SQLException e) {
            throw toDAOException(e);
        } finally {
            release(conn);
        }
    }

    /**
     * Reports only whether a first row exists; closing the statement in finally also closes its
     * result set, as JDBC specifies.
     */
    private boolean exists(Connection conn, Dialect dialect, ObjectTableMapper mapper, long id) throws SQLException {
        Select select = new Select(mapper.getTable(), idWhere(mapper.getPrimaryKeyMapper(), id), dialect);
        PreparedStatement ps = select.createPreparedStatement(conn);
        try {
            ResultSet rs = ps.executeQuery();
            return rs.next();
        } finally {
            ps.close();
        }
    }

    /**
     * 表中最大的id加1, 表为空时为1. 同一张表的分配依次进行; 本进程已分给别的对象(还没插入或已删除)的id不再分出.
     */
    private static long nextId(Connection conn, Dialect dialect, ObjectTableMapper mapper, FieldColumnMapper pk) throws SQLException {
        Object lock;
        // The map lock is held only to fetch or create the per-table monitor, so id allocation for
        // different tables does not serialize.
        synchronized (ID_LOCKS) {
            lock = ID_LOCKS.get(mapper.getTable().toString().toUpperCase());
            if (lock == null) {
                lock = new Object();
                ID_LOCKS.put(mapper.getTable().toString().toUpperCase(), lock);
            }
        }
        // Holding the table monitor across MAX, the comparison and the LAST_IDS update keeps two
        // threads in this process from computing the same id for that table; the monitor is keyed
        // by table name alone, while LAST_IDS also includes the URL.
        synchronized (lock) {
            PreparedStatement ps = conn.prepareStatement("SELECT MAX(" + dialect.column2SQL(pk.getColumnName()) + ") FROM "
                    + dialect.table2SQL(mapper.getTable()));
            try {
                ResultSet rs = ps.executeQuery();
                // On an empty table MAX returns SQL NULL, which getLong reads as 0, giving id 1;
                // Math.max keeps negative ids from lowering the start.
                long max = rs.next() ? rs.getLong(1) : 0;
                long id = Math.max(max, 0) + 1;
                String key = conn.getMetaData().getURL() + "|" + mapper.getTable().toString().toUpperCase();
                Long last = (Long) LAST_IDS.get(key);
                // LAST_IDS covers ids already handed out but not yet inserted, or since deleted:
                // with MAX 5 and last 8 the result is 9, and with MAX 12 and last 8 it is 13.
                if (last != null && last.longValue() >= id) {
                    id = last.longValue() + 1;
                }
                LAST_IDS.put(key, new Long(id));
                return id;
            } finally {
                ps.close();
            }
        }
    }

    private static long nextId(Connection conn, Dialect dialect, Table table) throws SQLException {
        // Relation tables have no mapper, so a throwaway one with a BIGINT primary key column
        // named "id" lets them use the same allocation and LAST_IDS entry for their table.
        ObjectTableMapper m = new ObjectTableMapper(null, table, new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, null)});
        return nextId(conn, dialect, m, m.getPrimaryKeyMapper());
    }

    /**
     * 映射的每组唯一字段, 若已有别的对象(id不同)的这些字段都与obj相同, 抛出UniqueViolationException.
     * 更新时(updating)obj自己的行不算.
     */
    private void checkUnique(Connection conn, Dialect dialect, ObjectTableMapper mapper, Object obj, long id, boolean updating) throws SQLException {
        String[][] uniqueKeys = mapper.getUniqueKeys();
        // Null means the mapper declares no unique groups, so nothing is queried.
        if (uniqueKeys == null) {
            return;
        }
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        for (int i = 0; i < uniqueKeys.length; i++) {
            Where where = new Where();
            boolean onlyKey = true;
            for (int j = 0; j < uniqueKeys[i].length; j++) {
                FieldColumnMapper fcm = columnMapper(mapper, uniqueKeys[i][j]);
                onlyKey = onlyKey && fcm.isPrimaryKey();
                // Primary key members take the id argument instead of reading the field; other
                // members go through columnValue, which may save a referenced object.
                Object value = fcm.isPrimaryKey() ? new Long(id) : columnValue(obj, fcm);
                where.addColumn(fcm.getColumnName(), fcm.getColumnType(), value);
            }
            Select select = new Select(mapper.getTable(), where, dialect);
            // Selecting only the primary key lets each matching row's id be read from column 1 and
            // compared with id.
            if (pk != null) {
                select.addColumnName(pk.getColumnName());
            }
            PreparedStatement ps = select.createPreparedStatement(conn);
            try {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // A matching row counts as a duplicate when the group is only the key and the
                    // object is being saved, when there is no key to compare, or when the row's id
                    // differs; for example, saving id 4 with unique {name} while row 3 has the
                    // same name throws, but updating row 3 with its own name does not.
                    if ((onlyKey && !updating) || pk == null || rs.getLong(1) != id) {
                        throw new UniqueViolationException("Duplicate " + java.util.Arrays.asList(uniqueKeys[i])
                                + " in " + mapper.getTable());
                    }
                }
            } finally {
                ps.close();
            }
        }
    }

    // ---------------------------------------------------------------- 关系

    /**
     * 对象在关系中的所有相关对象. 一对多关系中为相关的对象; 多对多关系中为关系对象,
     * toObj为false时值为id, 为true时值为相关的对象.
     */
    List listRelations(Class ownerClass, RelationFCMapper mapper, long ownerId, boolean toObj) {
        if (mapper instanceof OToMRelationFCMapper) {
            // One-to-many relations live in the related class's table as rows whose foreign field
            // equals ownerId.
            return listByFieldValue(mapper.getRelatedClass(), ((OToMRelationFCMapper) mapper).getForeignField(), new Long(ownerId));
        }
        Map map = new HashMap();
        // Many-to-many rows are found through the owner's column, named by its simple class name.
        map.put(DAOUtils.getClassNameWithOutPath(ownerClass), new Long(ownerId));
        List ros = getRelationByMap(ownerClass, mapper, map);
        if (!toObj) {
            return ros;
        }
        List result = new ArrayList();
        Class[] classes = mapper.getRelatedClasses();
        for (int i = 0; i < ros.size(); i++) {
            RelationObject ro = (RelationObject) ros.get(i);
            Object[] values = new Object[classes.length];
            for (int j = 0; j < classes.length; j++) {
                // Related ids missing in the row stay null, the others are loaded with one query
                // each, and the new RelationObject keeps the relation row's id.
                Object id = ro.getValue(classes[j]);
                values[j] = id == null ? null : load(classes[j], ((Number) id).longValue());
            }
            result.add(RelationObject.create(ro.getId(), classes, values));
        }
        return result;
    }

    /**
     * 关系表中各列等于给定值的行, map的键为类名(不含包名).
     */
    public List getRelationByMap(Class ownerClass, RelationFCMapper mapper, Map map) {
        ObjectTableMapper owner = mapper(ownerClass);
        // The cast means only many-to-many mappers work here; any other mapper fails with
        // ClassCastException.
        MToMRelationFCMapper relation = (MToMRelationFCMapper) mapper;
        Class[] classes = relation.getAllClasses(ownerClass);
        Connection conn = connection();
        PreparedStatement ps = null;
        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            Select select = new Select(owner.getRelationTable(relation), dialect);
            // Column 1 is the row id and columns 2 onward follow getAllClasses order, which
            // matches the index reads below.
            select.addColumnName("id");
            for (int i = 0; i < classes.length; i++) {
                select.addColumnName(DAOUtils.getClassNameWithOutPath(classes[i]));
            }
            Where where = new Where();
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Object key = entry.getKey();
                // A Class key is turned into its simple class name; any other key, such as "id",
                // is used as the column name as written.
                String column = key instanceof Class ? DAOUtils.getClassNameWithOutPath((Class) key) : key.toString();
                where.addColumn(column, Types.BIGINT, idValue(entry.getValue()));
            }
            select.setWhere(where);
            select.addOrderBy("id", true);
            ps = select.createPreparedStatement(conn);
            ResultSet rs = ps.executeQuery();
            List list = new ArrayList();
            while (rs.next()) {
                Object[] values = new Object[classes.length];
                for (int i = 0; i < classes.length; i++) {
                    long v = rs.getLong(i + 2);
                    // wasNull keeps an empty relation column as null instead of 0.
                    values[i] = rs.wasNull() ? null : new Long(v);
                }
                list.add(RelationObject.create(rs.getLong(1), classes, values));
            }
            return list;
        } catch (SQLException e) {
            throw toDAOException(e);
        } finally {
            // Closing the statement also closes the result set left open above.
            DBUtils.closeStatement(ps);
            release(conn);
        }
    }

    /**
     * 关系表中id为relationId的行, 没有时为null.
     */
    public RelationObject getRelation(Class ownerClass, RelationFCMapper mapper, long relationId) {
        Map map = new HashMap();
        map.put("id", new Long(relationId));
        List list = getRelationByMap(ownerClass, mapper, map);
        return list.isEmpty() ? null : (RelationObject) list.get(0);
    }

    /**
     * 删除关系表中id为relationId的行.
     */
    public boolean removeRelation(Class ownerClass, RelationFCMapper mapper, long relationId) {
        Map map = new HashMap();
        map.put("id", new Long(relationId));
        return deleteRelations(ownerClass, mapper, map) > 0;
    }

    /**
     * 更新关系表中id为relationId的行, map的键为类, 值为该类对象的id.
     */
    public boolean updateRelation(Class ownerClass, RelationFCMapper mapper, long relationId, Map map) {
        ObjectTableMapper owner = mapper(ownerClass);
        Connection conn = connection();
        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            // The cast limits this method to many-to-many mappers.
            Update update = new Update(owner.getRelationTable((MToMRelationFCMapper) mapper), dialect);
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Object key = entry.getKey();
                String column = key instanceof Class ? DAOUtils.getClassNameWithOutPath((Class) key) : key.toString();
                // Only the columns named in map change; each value is converted with idValue.
                update.addColumn(column, Types.BIGINT, idValue(entry.getValue()));
            }
            Where where = new Where();
            where.addColumn("id", Types.BIGINT, new Long(relationId));
            update.setWhere(where);
            return update.execute(conn) > 0;
        } catch (SQLException e) {
            throw toDAOException(e);
        } finally {
            release(conn);
        }
    }

    /**
     * 在关系中加入一个相关对象(或关系对象), 已有相同的关系时返回false.
     */
    boolean addRelation(Class ownerClass, RelationFCMapper mapper, long ownerId, Object obj) {
        if (mapper instanceof OToMRelationFCMapper) {
            // One-to-many membership is just the foreign field on the related object, so it is set
            // to ownerId and the object is saved or updated, and saveOrUpdate's result is
            // returned.
            DAOUtils.setFieldValue(obj, ((OToMRelationFCMapper) mapper).getForeignField(), new Long(ownerId));
            return saveOrUpdate(obj);
        }
        ObjectTableMapper owner = mapper(ownerClass);
        Map values = relationValues(ownerClass, mapper, ownerId, obj);
        // The duplicate check matches the owner id and related ids together and runs before the
        // insert, on its own connection when no transaction is open.
        if (!getRelationByMap(ownerClass, mapper, values).isEmpty()) {
            return false;
        }
        Connection conn = connection();
        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            Table table = owner.getRelationTable((MToMRelationFCMapper) mapper);
            // The row id comes from the same MAX-plus-LAST_IDS allocation used for objects.
            long id = nextId(conn, dialect, table);
            Insert insert = new Insert(table, dialect);
            insert.addColumn("id", Types.BIGINT, new Long(id));
            Iterator it = values.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                insert.addColumn((String) entry.getKey(), Types.BIGINT, entry.getValue());
            }
            boolean added = insert.execute(conn) > 0;
            // Writing the id back lets the caller pass it later to getRelation, updateRelation or
            // removeRelation.
            if (obj instanceof RelationObject) {
                ((RelationObject) obj).setId(id);
            }
            return added;
        } catch (SQLException e) {
            throw toDAOException(e);
        } finally {
            release(conn);
        }
    }

    /**
     * 从关系中去掉一个相关对象(或关系对象).
     */
    boolean removeRelation(Class ownerClass, RelationFCMapper mapper, long ownerId, Object obj) {
        if (mapper instanceof OToMRelationFCMapper) {
            long id = DAOUtils.getId(obj);
            // An object with an id is deleted by key in the related table, which also runs
            // deleteDependents for it.
            if (id > 0) {
                return deleteByPrimaryKey(mapper.getRelatedClass(), id);
            }
            // Without an id, the owner's related objects are loaded and the first one equal to obj
            // is deleted; DAOBean instances are compared with equals4NoPersistence, others with
            // equals.
            List list = listRelations(ownerClass, mapper, ownerId, true);
            for (int i = 0; i < list.size(); i++) {
                Object o = list.get(i);
                if (o instanceof DAOBean ? ((DAOBean) o).equals4NoPersistence(obj) : o.equals(obj)) {
                    return delete(o);
                }
            }
            return false;
        }
        // Many-to-many removal deletes the relation rows matching the owner and related ids, not
        // the related objects themselves.
        return deleteRelations(ownerClass, mapper, relationValues(ownerClass, mapper, ownerId, obj)) > 0;
    }

    private int deleteRelations(Class ownerClass, RelationFCMapper mapper, Map map) {
        ObjectTableMapper owner = mapper(ownerClass);
        Connection conn = connection();
        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            // Keys become column names through toString, and each value goes through idValue.
            Where where = new Where();
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                where.addColumn(entry.getKey().toString(), Types.BIGINT, idValue(entry.getValue()));
            }
            return new Delete(owner.getRelationTable((MToMRelationFCMapper) mapper), where, dialect).execute(conn);
        } catch (SQLException e) {
            throw toDAOException(e);
        } finally {
            release(conn);
        }
    }

    /**
     * 一行关系的各列值: 所属对象的id和各相关对象的id, 键为列名.
     */
    private Map relationValues(Class ownerClass, RelationFCMapper mapper, long ownerId, Object obj) {
        // A LinkedHashMap keeps the owner column first, so inserts list columns in a fixed order.
        Map values = new java.util.LinkedHashMap();
        values.put(DAOUtils.getClassNameWithOutPath(ownerClass), new Long(ownerId));
        Class[] classes = mapper.getRelatedClasses();
        for (int i = 0; i < classes.length; i++) {
            Object value;
            if (obj instanceof RelationObject) {
                value = ((RelationObject) obj).getValue(classes[i]);
            } else {
                // A plain object fills the single related column, or, with several related
                // classes, each column whose class it is an instance of; for example, related
                // classes {User, Role} and a Role object give a null User column and the Role's
                // id.
                value = classes.length == 1 || classes[i].isInstance(obj) ? obj : null;
            }
            values.put(DAOUtils.getClassNameWithOutPath(classes[i]), idValue(value));
        }
        return values;
    }

    private static Object idValue(Object value) {
        // Null stays null, so an unused relation column gets no id; anything else becomes a Long
        // through DAOUtils.getId.
        return value == null ? null : new Long(DAOUtils.getId(value));
    }
}
