/*
 * Each test builds a new in-memory HSQLDB database and a DAO manager whose mappers describe Person
 * and Group tables linked by the many-to-many MEMBERS relation. checkTables creates the tables
 * before the test runs. The tests then work through sessions and relation sets and check the
 * stored ids, the query results and the exceptions raised.
 */
package com.fr.data.dao;

import com.fr.data.core.Compare;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.impl.JDBCDatabaseConnection;
import org.junit.Before;
import org.junit.Test;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The object-table mapping's rules against an in-process HSQLDB: tables made from the mappers, saving with new ids,
 * queries, many-to-many relations, deleting one object or a whole class, and the errors it reports.
 */
public class DAOSessionTest {

    /**
     * Minimal mapped bean; its fields are reached by the mappers through their names.
     */
    public static class Person extends DAOBean {
        private String name;
        private String user;

        public Person() {
        }

        Person(String name, String user) {
            this.name = name;
            this.user = user;
        }

        protected int hashCode4Properties() {
            return name == null ? 0 : name.hashCode();
        }

        public boolean equals4Properties(Object obj) {
            // Only the name is compared; String.valueOf turns a null name into "null", so two
            // people without a name count as equal.
            return obj instanceof Person && String.valueOf(name).equals(String.valueOf(((Person) obj).name));
        }
    }

    public static class Group extends DAOBean {
        private String title;

        public Group() {
        }

        Group(String title) {
            this.title = title;
        }

        protected int hashCode4Properties() {
            return title == null ? 0 : title.hashCode();
        }

        public boolean equals4Properties(Object obj) {
            return obj instanceof Group && String.valueOf(title).equals(String.valueOf(((Group) obj).title));
        }
    }

    /**
     * The same mapper instance is used in the Group mapping and in each DAOHashSet, so both refer
     * to the same relation table.
     */
    private static final RelationFCMapper MEMBERS = new MToMRelationFCMapper("members", Person.class);
    /**
     * Incremented for each test so that every test gets its own database, such as daotest1 and
     * then daotest2, and ids start again from 1.
     */
    private static int dbs;
    private DAOManager manager;

    @Before
    public void setUp() throws Exception {
        final JDBCDatabaseConnection db = new JDBCDatabaseConnection("org.hsqldb.jdbcDriver",
                "jdbc:hsqldb:mem:daotest" + (++dbs), "sa", "");
        // The false flag makes name not nullable, and the {{"name"}} array declares it unique,
        // which the constraint test relies on.
        final ObjectTableMapper[] mappers = {
                new ObjectTableMapper(Person.class, new Table("T_Person"), new FieldColumnMapper[]{
                        new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                        new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), false),
                        // a reserved word as column name
                        new CommonFieldColumnMapper("user", Types.VARCHAR, new ColumnSize(50))},
                        new String[][]{{"name"}}, null),
                new ObjectTableMapper(Group.class, new Table("T_Group"), new FieldColumnMapper[]{
                        new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                        new CommonFieldColumnMapper("title", Types.VARCHAR, new ColumnSize(50)),
                        MEMBERS})};
        manager = DAOManagerFactory.createJDBCDAOManager(new JdbcDaoProperties() {
            public JDBCDatabaseConnection createDataBaseConnection() {
                return db;
            }

            public ObjectTableMapper[] getAllObjTableMappers() {
                return mappers;
            }
        });
        manager.checkTables();
    }

    @Test
    public void savedObjectsGetNewIdsAndAreQueried() {
        DAOSession session = manager.startSession();
        // In the new database the first two saves get ids 1 and 2.
        assertEquals(1, session.save(new Person("ann", "a")));
        assertEquals(2, session.save(new Person("bob", "b")));
        Person bob = (Person) session.load(Person.class, 2);
        assertEquals("b", bob.user);
        bob.user = "bb";
        assertTrue(session.update(bob));
        assertEquals(1, session.listByFieldValue(Person.class, "user", "bb").size());
        // BEGINS_WITH with "b" matches only "bob" and not "ann".
        List later = session.listByFieldValue(Person.class, "name", "b", Compare.BEGINS_WITH);
        assertEquals(1, later.size());
        assertEquals(2, ((Person) later.get(0)).getId());
        // A missing id loads as null rather than raising an exception.
        assertNull(session.load(Person.class, 9));
    }

    @Test
    public void namesWithSpacesKeepTheirCase() throws Exception {
        // Uses a separate database, not the manager's, only to test quoting in Insert and Select.
        java.sql.Connection conn = new JDBCDatabaseConnection("org.hsqldb.jdbcDriver",
                "jdbc:hsqldb:mem:daonames", "sa", "").createConnection();
        try {
            // Quoted names keep their spaces and their case, so Insert and Select must quote them
            // to find the table and the column.
            conn.createStatement().execute("CREATE TABLE \"Order Items\" (\"Item Name\" VARCHAR(20))");
            Insert insert = new Insert(new Table("Order Items"), null);
            insert.addColumn("Item Name", Types.VARCHAR, "pen");
            assertEquals(1, insert.execute(conn));
            Select select = new Select(new Table("Order Items"), null);
            select.addColumnName("Item Name");
            ResultSet rs = select.createPreparedStatement(conn).executeQuery();
            assertTrue(rs.next());
            assertEquals("pen", rs.getString(1));
        } finally {
            conn.close();
        }
    }

    @Test
    public void uniqueAndNotNullColumnsAreReportedApart() {
        DAOSession session = manager.startSession();
        session.save(new Person("ann", "a"));
        try {
            // Saving a second "ann" breaks the unique name.
            session.save(new Person("ann", "other"));
            fail();
        } catch (UniqueViolationException e) {
            // the unique name
        }
        try {
            // A null name must fail with a DAOException other than UniqueViolationException.
            session.save(new Person(null, "c"));
            fail();
        } catch (UniqueViolationException e) {
            fail("a missing value is no duplicate");
        } catch (DAOException e) {
            // the name may not be null
        }
        // Both failed saves left no rows behind, so only the first "ann" is stored.
        assertEquals(1, session.list(Person.class).size());
    }

    @Test
    public void relationsHoldTheRelatedObjects() {
        DAOSession session = manager.startSession();
        Person ann = new Person("ann", "a");
        session.save(ann);
        Group group = new Group("g");
        session.save(group);
        session.beginTransaction();
        DAOHashSet set = new DAOHashSet(session, MEMBERS, Group.class, new Long(group.getId()));
        // The first add stores the relation, and adding the same person again returns false.
        assertTrue(set.add(ann));
        assertFalse(set.add(ann));
        session.commit();
        // toSet(true) gives the related objects themselves, while toSet() on the next lines gives
        // only their ids as Long values.
        Iterator it = new DAOHashSet(manager.startSession(), MEMBERS, Group.class, new Long(group.getId())).toSet(true).iterator();
        RelationObject ro = (RelationObject) it.next();
        assertEquals(ann, ro.getValue(Person.class));
        assertFalse(it.hasNext());
        ro = (RelationObject) new DAOHashSet(manager.startSession(), MEMBERS, Group.class, new Long(group.getId())).toSet().iterator().next();
        assertEquals(new Long(ann.getId()), ro.getValue(Person.class));
    }

    @Test
    public void deletingAClassDeletesAllItsObjectsAndTheirRelations() {
        DAOSession session = manager.startSession();
        Person ann = new Person("ann", "a");
        session.save(ann);
        session.save(new Person("bob", "b"));
        Group group = new Group("g");
        session.save(group);
        DAOHashSet members = new DAOHashSet(session, MEMBERS, Group.class, new Long(group.getId()));
        members.add(ann);
        // Deleting the class removes every Person along with the relation rows, so the member set
        // becomes empty while the group stays.
        assertTrue(session.delete(Person.class));
        assertTrue(session.list(Person.class).isEmpty());
        assertEquals(0, members.size());
        assertEquals(1, session.list(Group.class).size());
        // With no Person left, deleting the class again returns false.
        assertFalse(session.delete(Person.class));
        Group g = (Group) session.list(Group.class).get(0);
        assertTrue(session.delete(g));
        assertSame(0, session.list(Group.class).size());
    }
}
