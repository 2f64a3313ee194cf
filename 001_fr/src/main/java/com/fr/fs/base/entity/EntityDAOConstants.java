/*
 * Builds one ObjectTableMapper per platform entity, each held by its own nested class. A mapper
 * ties the entity class to the table from createTable, lists field-to-column mappers, may embed
 * relation mappers to other entities, and may name groups of fields that must be unique together.
 * The column lists written here all begin with a BIGINT primary key id. Each company-role and
 * custom-role privilege table of the same kind is built from one shared column factory and one
 * shared key array. The two role tables take their columns from FSHelper instead of a list written
 * here.
 */
package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.MToMRelationFCMapper;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.FSHelper;
import com.fr.fs.adhoc.ADHOCReportNode;

import java.sql.Types;

/**
 * 平台实体(用户、角色、部门、岗位、模块、收藏夹及各种角色权限)与平台数据库表的映射.
 * 表名为"FR_T_"加类名; 每个内部类第一次被用到时才创建它的映射,
 * 岗位角色和自定义角色的字段映射取自FSHelper, 其中包含了各个插件注册的映射.
 * 用户名、岗位名、自定义角色名和岗位角色的(岗位, 部门)不能重复: 保存重复的对象时抛出UniqueViolationException.
 */
public class EntityDAOConstants {

    /**
     * Only the static members are used, so instances are blocked.
     */
    private EntityDAOConstants() {
    }

    /**
     * Every ObjectTableMapper here gets its table through this method and none names a table
     * directly, so each table name depends only on the entity class passed in.
     */
    private static Table createTable(Class clazz) {
        return new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(clazz));
    }

    /**
     * RELATION_ROLE and RELATION_JOB sit above TABLE_MAPPER on purpose: static fields initialise
     * in text order, and moving them below would put null into the mapper array.
     */
    public static class USER {
        /**
         * 用户与自定义角色的多对多关系
         */
        public static final RelationFCMapper RELATION_ROLE = new MToMRelationFCMapper("sroles", CustomRole.class);
        /**
         * 用户与职务(部门+岗位)的关系
         */
        public static final RelationFCMapper RELATION_JOB = new MToMRelationFCMapper("jobs", new Class[]{Department.class, Post.class});

        /**
         * Apart from id, username is the only User column passed false as the last argument;
         * birthday is DATE, so only the date part is kept, and male is BOOLEAN.
         */
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
                User.class, createTable(User.class), new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("username", Types.VARCHAR, new ColumnSize(50), false),
                new CommonFieldColumnMapper("password", Types.VARCHAR, new ColumnSize(255)),
                new CommonFieldColumnMapper("realname", Types.VARCHAR, new ColumnSize(255)),
                new CommonFieldColumnMapper("birthday", Types.DATE, new ColumnSize()),
                new CommonFieldColumnMapper("male", Types.BOOLEAN, new ColumnSize()),
                new CommonFieldColumnMapper("mobile", Types.VARCHAR, new ColumnSize(50)),
                new CommonFieldColumnMapper("workphone", Types.VARCHAR, new ColumnSize(50)),
                new CommonFieldColumnMapper("email", Types.VARCHAR, new ColumnSize(255)),
                RELATION_ROLE,
                RELATION_JOB
        }, new String[][]{{"username"}}, null);
    }

    /**
     * Relation mappers for custom roles: users is many-to-many with User, while modulePrivileges
     * and entryPrivileges are one-to-many, each naming roleid as the field on the privilege class.
     */
    public static class CUSTOMROLECONSTANTS {
        public static final RelationFCMapper RELATION_USER = new MToMRelationFCMapper("users", User.class);
        public static final RelationFCMapper RELATION_MODULE = new OToMRelationFCMapper(
                "modulePrivileges", CustomRoleModulePrivilege.class, "roleid");
        public static final RelationFCMapper RELATION_ENTRY = new OToMRelationFCMapper(
                "entryPrivileges", CustomRoleEntryPrivilege.class, "roleid");
    }

    /**
     * The column list is whatever FSHelper.getCustomFieldColumnMapper returns at the moment this
     * nested class is first initialised; the key group holds rolename alone.
     */
    public static class CUSTOMROLE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
                CustomRole.class, createTable(CustomRole.class), FSHelper.getCustomFieldColumnMapper(),
                new String[][]{{"rolename"}}, null);
    }

    /**
     * The same two one-to-many privilege relations as for custom roles, aimed at the company-role
     * privilege classes; company roles get no user relation here.
     */
    public static class COMPANYROLECONSTANTS {
        public static final RelationFCMapper RELATION_MODULE = new OToMRelationFCMapper(
                "modulePrivileges", CompanyRoleModulePrivilege.class, "roleid");
        public static final RelationFCMapper RELATION_ENTRY = new OToMRelationFCMapper(
                "entryPrivileges", CompanyRoleEntryPrivilege.class, "roleid");
    }

    /**
     * Columns come from FSHelper.getCompanyFieldColumnMapper at first initialisation. postId and
     * departmentId form one key group, so the pair is what must be unique: post 3 in department 7
     * and post 3 in department 8 can both exist, but a second post 3 in department 7 cannot.
     */
    public static class COMPANYROLE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
                CompanyRole.class, createTable(CompanyRole.class), FSHelper.getCompanyFieldColumnMapper(),
                new String[][]{{"postId", "departmentId"}}, null);
    }

    /**
     * Post has no relation mapper of its own; the link between user, department and post is held
     * by USER.RELATION_JOB and DEPARTMENT.USER_POST_RELATION_MAPPER. postname is limited to 63
     * characters.
     */
    public static class POST {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
                Post.class, createTable(Post.class), new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("postname", Types.VARCHAR, new ColumnSize(63), false),
                new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255))
        }, new String[][]{{"postname"}}, null);
    }

    /**
     * USER_POST_RELATION_MAPPER sits above TABLE_MAPPER because the mapper array reads it during
     * static initialisation and would otherwise hold null.
     */
    public static class DEPARTMENT {
        /**
         * 部门与其下的用户和岗位的关系, 与USER.RELATION_JOB是同一个关系
         */
        public static final RelationFCMapper USER_POST_RELATION_MAPPER = new MToMRelationFCMapper(
                "userposts", new Class[]{User.class, Post.class});

        /**
         * No key groups are passed, so this mapping declares nothing unique about department
         * names; the parent is a plain pid column rather than a relation, holding the -1 default
         * that Department sets.
         */
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
                Department.class, createTable(Department.class), new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(63), false),
                new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
                new CommonFieldColumnMapper("pid", Types.BIGINT, new ColumnSize(10)),
                USER_POST_RELATION_MAPPER
        });
    }

    /**
     * Like DEPARTMENT, it has a plain parent id column, no relations and no key groups; the id
     * mapper is the usual PrimaryKeyFCMapper even though Module objects are built with their ids
     * given.
     */
    public static class MODULE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
                Module.class, createTable(Module.class), new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(63), false),
                new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
                new CommonFieldColumnMapper("parentId", Types.BIGINT, new ColumnSize(10))
        });
    }

    /**
     * userId, type and entryid are passed false but form no key group, so this mapping declares no
     * favourite unique for a user; FavoriteNode.equals4NoPersistence compares exactly these three
     * fields.
     */
    public static class FAVORITENODE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
                FavoriteNode.class, createTable(FavoriteNode.class), new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(10), false),
                new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(10), false),
                new CommonFieldColumnMapper("entryid", Types.BIGINT, new ColumnSize(10), false)
        });
    }

    /**
     * createtime is TIMESTAMP and so keeps the time of day, unlike the DATE birthday of User; only
     * userId is passed false.
     */
    public static class ADHOCREPORTNODE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
                ADHOCReportNode.class, createTable(ADHOCReportNode.class), new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(10), false),
                new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(255)),
                new CommonFieldColumnMapper("reportname", Types.VARCHAR, new ColumnSize(255)),
                new CommonFieldColumnMapper("parentid", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("createtime", Types.TIMESTAMP, new ColumnSize()),
                new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255))
        });
    }

    /*
     * 角色的各种权限: 一个角色的同一项权限只存一行, 与删除时比较的字段相同.
     * 重复保存时抛出UniqueViolationException, HSQLRoleDAO跳过它.
     */
    private static final String[][] ENTRY_PRIVILEGE_KEYS = {{RoleEntryPrivilegeConstants.FIELD_NAME.ROLE,
            RoleEntryPrivilegeConstants.FIELD_NAME.TYPE, RoleEntryPrivilegeConstants.FIELD_NAME.ENTRYID}};
    /**
     * The entry keys above leave out view, authorized and edit, but this module key covers every
     * column except id, so for role 5 and module 2 the rows with view 1, authorized 0 and with
     * view 1, authorized 1 are different keys.
     */
    private static final String[][] MODULE_PRIVILEGE_KEYS = {{"roleid", "moduleid", "view", "authorized"}};
    /**
     * Every template column except id is in the key; "page" is written as a literal, while the
     * other four names come from RoleTemplatePrivilegeConstants.FIELD_NAME, the same names
     * templatePrivilegeMappers uses.
     */
    private static final String[][] TEMPLATE_PRIVILEGE_KEYS = {{RoleTemplatePrivilegeConstants.FIELD_NAME.ROLE,
            RoleTemplatePrivilegeConstants.FIELD_NAME.PATH, "page", RoleTemplatePrivilegeConstants.FIELD_NAME.WRITE,
            RoleTemplatePrivilegeConstants.FIELD_NAME.DESIGN}};
    /**
     * view is part of the key, so for one role and connection name a row with view 0 and one with
     * view 1 are distinct keys.
     */
    private static final String[][] DATA_CONNECTION_PRIVILEGE_KEYS = {{"roleId", "name", "view"}};
    /**
     * A role can hold a given type and deporcroleid pair only once: role 4 with type 1 and id 12
     * is one key, and role 4 with type 2 and id 12 is another.
     */
    private static final String[][] DEP_AND_CROLE_PRIVILEGE_KEYS = {{"roleid", "type", "deporcroleid"}};
    /**
     * Key names are field names, as in the other groups: roleId here, although esPrivilegeMappers
     * stores that field in a column named roleid.
     */
    private static final String[][] ES_PRIVILEGE_KEYS = {{"roleId", "type", "entryid"}};

    /**
     * Each call builds a new array and new mapper objects, so the company and custom entry tables
     * never share mapper instances; role, entryid, view, authorized and edit are BIGINT, and type
     * is INTEGER.
     */
    private static FieldColumnMapper[] entryPrivilegeMappers() {
        return new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper(RoleEntryPrivilegeConstants.FIELD_NAME.ROLE, Types.BIGINT,
                        RoleEntryPrivilegeConstants.COLUMN_NAME.ROLE, new ColumnSize(10), false),
                new CommonFieldColumnMapper(RoleEntryPrivilegeConstants.FIELD_NAME.TYPE, Types.INTEGER, new ColumnSize(10), false),
                new CommonFieldColumnMapper(RoleEntryPrivilegeConstants.FIELD_NAME.ENTRYID, Types.BIGINT, new ColumnSize(10), false),
                new CommonFieldColumnMapper(RoleEntryPrivilegeConstants.FIELD_NAME.VIEW, Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper(RoleEntryPrivilegeConstants.FIELD_NAME.AUTHORIZED, Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper(RoleEntryPrivilegeConstants.FIELD_NAME.EDIT, Types.BIGINT, new ColumnSize(10))
        };
    }

    /**
     * Shared by both module privilege tables; CustomRoleModulePrivilege.roleName gets no column
     * here, so this mapping does not store it.
     */
    private static FieldColumnMapper[] modulePrivilegeMappers() {
        return new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("roleid", Types.BIGINT, new ColumnSize(10), false),
                new CommonFieldColumnMapper("moduleid", Types.BIGINT, new ColumnSize(10), false),
                new CommonFieldColumnMapper("view", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("authorized", Types.BIGINT, new ColumnSize(10))
        };
    }

    /**
     * role, path, write and design take explicit column names from
     * RoleTemplatePrivilegeConstants.COLUMN_NAME, while page uses its field name; write and design
     * are the only columns in this class passed true as the last argument.
     */
    private static FieldColumnMapper[] templatePrivilegeMappers() {
        return new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper(RoleTemplatePrivilegeConstants.FIELD_NAME.ROLE, Types.BIGINT,
                        RoleTemplatePrivilegeConstants.COLUMN_NAME.ROLE, new ColumnSize(10), false),
                new CommonFieldColumnMapper(RoleTemplatePrivilegeConstants.FIELD_NAME.PATH, Types.VARCHAR,
                        RoleTemplatePrivilegeConstants.COLUMN_NAME.PATH, new ColumnSize(255), false),
                new CommonFieldColumnMapper("page", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper(RoleTemplatePrivilegeConstants.FIELD_NAME.WRITE, Types.BIGINT,
                        RoleTemplatePrivilegeConstants.COLUMN_NAME.WRITE, new ColumnSize(10), true),
                new CommonFieldColumnMapper(RoleTemplatePrivilegeConstants.FIELD_NAME.DESIGN, Types.BIGINT,
                        RoleTemplatePrivilegeConstants.COLUMN_NAME.DESIGN, new ColumnSize(10), true)
        };
    }

    /**
     * roleId and the 255-character name are passed false, and view carries no flag; roleId keeps
     * its field name as its column, unlike in the ES mapping.
     */
    private static FieldColumnMapper[] dataConnectionPrivilegeMappers() {
        return new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("roleId", Types.BIGINT, new ColumnSize(10), false),
                new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), false),
                new CommonFieldColumnMapper("view", Types.BIGINT, new ColumnSize(10))
        };
    }

    /**
     * There is no view or authorized column; every column besides id is passed false and also
     * belongs to the key. CustomRoleDepAndCRolePrivilege.roleName is not mapped.
     */
    private static FieldColumnMapper[] depAndCRolePrivilegeMappers() {
        return new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("roleid", Types.BIGINT, new ColumnSize(10), false),
                new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(10), false),
                new CommonFieldColumnMapper("deporcroleid", Types.BIGINT, new ColumnSize(10), false)
        };
    }

    /**
     * The field roleId is written to the column roleid, while type and entryid use their field
     * names.
     */
    private static FieldColumnMapper[] esPrivilegeMappers() {
        return new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("roleId", Types.BIGINT, "roleid", new ColumnSize(10), false),
                new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(10), false),
                new CommonFieldColumnMapper("entryid", Types.BIGINT, new ColumnSize(10), false)
        };
    }

    /**
     * The company and custom variants of each privilege kind below differ only in entity class and
     * therefore in table.
     */
    public static class COMPANYROLEENTRYPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleEntryPrivilege.class,
                createTable(CompanyRoleEntryPrivilege.class), entryPrivilegeMappers(),
                ENTRY_PRIVILEGE_KEYS, null);
    }

    public static class CUSTOMROLEENTRYPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleEntryPrivilege.class,
                createTable(CustomRoleEntryPrivilege.class), entryPrivilegeMappers(),
                ENTRY_PRIVILEGE_KEYS, null);
    }

    public static class COMPANYROLEMODULEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleModulePrivilege.class,
                createTable(CompanyRoleModulePrivilege.class), modulePrivilegeMappers(),
                MODULE_PRIVILEGE_KEYS, null);
    }

    public static class CUSTOMROLEMODULEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleModulePrivilege.class,
                createTable(CustomRoleModulePrivilege.class), modulePrivilegeMappers(),
                MODULE_PRIVILEGE_KEYS, null);
    }

    public static class COMPANYROLETEMPLATEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleTemplatePrivilege.class,
                createTable(CompanyRoleTemplatePrivilege.class), templatePrivilegeMappers(),
                TEMPLATE_PRIVILEGE_KEYS, null);
    }

    public static class CUSTOMROLETEMPLATEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleTemplatePrivilege.class,
                createTable(CustomRoleTemplatePrivilege.class), templatePrivilegeMappers(),
                TEMPLATE_PRIVILEGE_KEYS, null);
    }

    public static class COMPANYROLEDATACONNECTIONPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleDataConnectionPrivilege.class,
                createTable(CompanyRoleDataConnectionPrivilege.class), dataConnectionPrivilegeMappers(),
                DATA_CONNECTION_PRIVILEGE_KEYS, null);
    }

    public static class CUSTOMROLEDATACONNECTIONPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleDataConnectionPrivilege.class,
                createTable(CustomRoleDataConnectionPrivilege.class), dataConnectionPrivilegeMappers(),
                DATA_CONNECTION_PRIVILEGE_KEYS, null);
    }

    public static class COMPANYROLEDEPANDCROLEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleDepAndCRolePrivilege.class,
                createTable(CompanyRoleDepAndCRolePrivilege.class), depAndCRolePrivilegeMappers(),
                DEP_AND_CROLE_PRIVILEGE_KEYS, null);
    }

    public static class CUSTOMROLEDEPANDCROLEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleDepAndCRolePrivilege.class,
                createTable(CustomRoleDepAndCRolePrivilege.class), depAndCRolePrivilegeMappers(),
                DEP_AND_CROLE_PRIVILEGE_KEYS, null);
    }

    public static class COMPANYROLEESPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleESPrivilege.class,
                createTable(CompanyRoleESPrivilege.class), esPrivilegeMappers(),
                ES_PRIVILEGE_KEYS, null);
    }

    /**
     * CustomRoleESPrivilege declares no fields of its own, so the inherited roleId, type and
     * entryid are all this mapper lists besides id.
     */
    public static class CUSTOMROLEESPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleESPrivilege.class,
                createTable(CustomRoleESPrivilege.class), esPrivilegeMappers(),
                ES_PRIVILEGE_KEYS, null);
    }
}
