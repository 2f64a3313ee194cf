/*
 * Manages persistence against one JDBC database described by a JdbcDaoProperties: it opens
 * connections, finds the ObjectTableMapper for a class, and creates or drops the tables those
 * mappers describe. Mappers are fetched from the properties on every call rather than cached.
 * checkTables creates each mapper's table, then one table per many-to-many relation, then the
 * indexes. dropTables walks the mappers in reverse and drops relation tables before the object
 * table. Both use one connection and close it in finally.
 */
package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;

/**
 * 用JDBC读写一个数据库的持久化管理器. 映射每次都从配置中取, 配置中后加的映射也能用.
 */
public class JDBCDAOManager implements DAOManager {
    private JdbcDaoProperties properties;

    public JDBCDAOManager(JdbcDaoProperties properties) {
        this.properties = properties;
    }

    public JdbcDaoProperties getProperties() {
        return properties;
    }

    public DAOSession startSession() {
        return new DAOSession(this);
    }

    /**
     * Both a missing connection setting and a failed connect become a DAOException, so a caller
     * never receives a null Connection.
     */
    public Connection createConnection() throws Exception {
        JDBCDatabaseConnection database = properties.createDataBaseConnection();
        if (database == null) {
            throw new DAOException("No database connection.");
        }
        Connection conn = database.createConnection();
        if (conn == null) {
            throw new DAOException("Cannot connect to database.");
        }
        return conn;
    }

    public ObjectTableMapper[] getAllObjTableMappers() {
        ObjectTableMapper[] mappers = properties.getAllObjTableMappers();
        // A null array from the configuration is treated as empty, so the loops need no null
        // check.
        return mappers == null ? new ObjectTableMapper[0] : mappers;
    }

    /**
     * 类的映射; 没有本类的映射时用父类的映射.
     */
    public ObjectTableMapper getObjectTableMapper(Class cls) {
        // The first pass wants the exact class. Only if none matches does the second pass accept a
        // mapper for a superclass or interface, taking the first in configuration order. With
        // mappers for A and for its subclass B, B's own mapper wins wherever it is placed.
        ObjectTableMapper[] mappers = getAllObjTableMappers();
        for (int i = 0; i < mappers.length; i++) {
            if (mappers[i] != null && mappers[i].getObjectClass() == cls) {
                return mappers[i];
            }
        }
        for (int i = 0; i < mappers.length; i++) {
            if (mappers[i] != null && mappers[i].getObjectClass() != null && mappers[i].getObjectClass().isAssignableFrom(cls)) {
                return mappers[i];
            }
        }
        return null;
    }

    public void checkTables() throws Exception {
        Connection conn = createConnection();
        try {
            ObjectTableMapper[] mappers = getAllObjTableMappers();
            for (int i = 0; i < mappers.length; i++) {
                if (mappers[i] == null || mappers[i].getTable() == null) {
                    continue;
                }
                // The object table is created before its relation tables and indexes.
                new MapperTable(mappers[i]).createTable(conn);
                RelationFCMapper[] relations = mappers[i].getRelationMappers();
                for (int j = 0; j < relations.length; j++) {
                    // Only many-to-many relations get a table of their own here; other relations
                    // add nothing.
                    if (relations[j] instanceof MToMRelationFCMapper) {
                        new RelationTable(mappers[i], (MToMRelationFCMapper) relations[j]).createTable(conn);
                    }
                }
                createIndexes(conn, mappers[i]);
            }
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    public void dropTables() throws Exception {
        Connection conn = createConnection();
        try {
            ObjectTableMapper[] mappers = getAllObjTableMappers();
            // The order is the reverse of checkTables, and each mapper's relation tables are
            // dropped before its object table.
            for (int i = mappers.length - 1; i >= 0; i--) {
                if (mappers[i] == null || mappers[i].getTable() == null) {
                    continue;
                }
                RelationFCMapper[] relations = mappers[i].getRelationMappers();
                for (int j = 0; j < relations.length; j++) {
                    if (relations[j] instanceof MToMRelationFCMapper) {
                        new RelationTable(mappers[i], (MToMRelationFCMapper) relations[j]).dropTable(conn);
                    }
                }
                new MapperTable(mappers[i]).dropTable(conn);
            }
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * 为映射的每组索引字段建索引, 索引已在时数据库报的错不影响其他索引.
     */
    private void createIndexes(Connection conn, ObjectTableMapper mapper) {
        // indexKeys is null when the mapper was built without index groups.
        String[][] indexes = mapper.getIndexKeys();
        if (indexes == null) {
            return;
        }
        Dialect dialect = DialectFactory.generateDialect(conn);
        for (int i = 0; i < indexes.length; i++) {
            StringBuffer columns = new StringBuffer();
            for (int j = 0; j < indexes[i].length; j++) {
                // Each entry may be a field name or a column name; when no mapper matches, the
                // entry is used as the column name as it stands.
                FieldColumnMapper fcm = mapper.getFieldColumnMapper(indexes[i][j]);
                if (j > 0) {
                    columns.append(", ");
                }
                columns.append(dialect.column2SQL(fcm == null ? indexes[i][j] : fcm.getColumnName()));
            }
            // The name is the table name plus _IDX and the group's position, e.g. the second group
            // on table T is T_IDX1, so the same configuration yields the same names on each run.
            String indexName = mapper.getTable().getName() + "_IDX" + i;
            // Any failure of CREATE INDEX, including an index that already exists, is swallowed,
            // so one group does not stop the rest.
            try {
                Statement st = conn.createStatement();
                try {
                    st.execute("CREATE INDEX " + dialect.column2SQL(indexName) + " ON "
                            + dialect.table2SQL(mapper.getTable()) + " (" + columns + ")");
                } finally {
                    // The statement is closed even when execute throws.
                    st.close();
                }
            } catch (Exception e) {
                // 索引已经存在
            }
        }
    }

    /**
     * 映射对应的表.
     */
    private static class MapperTable extends AbstractTableObject {
        private ObjectTableMapper mapper;

        MapperTable(ObjectTableMapper mapper) {
            this.mapper = mapper;
        }

        public Table getTable() {
            return mapper.getTable();
        }

        /**
         * Adds one column per mapper that isColumn, in array order, and relation mappers add none;
         * the key flag comes from the mapper, so only PrimaryKeyFCMapper columns become keys.
         */
        protected void initColumns() {
            FieldColumnMapper[] columns = mapper.getColumnMappers();
            for (int i = 0; i < columns.length; i++) {
                FieldColumnMapper m = columns[i];
                addColumn(new Column(m.getColumnName(), m.getColumnType(), m.getColumnSize(), null,
                        m.isNullable(), m.isPrimaryKey(), false));
            }
        }
    }

    /**
     * 多对多关系的关系表: id和关系中各个类的对象的id.
     */
    private static class RelationTable extends AbstractTableObject {
        private ObjectTableMapper owner;
        private MToMRelationFCMapper relation;

        RelationTable(ObjectTableMapper owner, MToMRelationFCMapper relation) {
            this.owner = owner;
            this.relation = relation;
        }

        public Table getTable() {
            // The name comes from the relation's classes and the owner class; the schema comes
            // from the owner's table.
            return owner.getRelationTable(relation);
        }

        protected void initColumns() {
            // Each row has its own non-null BIGINT id as primary key, plus one nullable BIGINT
            // column per class involved, named by its simple class name; e.g. User with CustomRole
            // gives columns CustomRole and User, in that sorted order.
            addColumn(new Column("id", Types.BIGINT, new ColumnSize(20), null, false, true, false));
            Class[] classes = relation.getAllClasses(owner.getObjectClass());
            for (int i = 0; i < classes.length; i++) {
                addColumn(new Column(DAOUtils.getClassNameWithOutPath(classes[i]), Types.BIGINT, new ColumnSize(20), null, true, false, false));
            }
        }
    }
}
