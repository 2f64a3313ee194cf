/*
 * Caches users, departments, posts, company roles (department and post pairs), custom roles,
 * privilege rows, favorites, tasks and report nodes for users read from a configured table data
 * source. reinit rebuilds them: stored role and privilege tables come through TableDataDAOControl,
 * then one scan of the user table derives departments, posts, company roles and memberships.
 * findAllUser and findUserByUserName first run the throttled checkReInit. A public mutator edits a
 * map, then passes that map's whole entry iterator to a TableDataDAOControl write method. New
 * roles, links and privilege rows take the smallest free positive key; roles first seen in the
 * user table count down from -1000.
 */
package com.fr.fs.cache.tabledata;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.TableDataBIReportNode;
import com.fr.bi.fs.TableDataBISharedReportNode;
import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.RecursionTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSContext;
import com.fr.fs.PlateFactory;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CompanyRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CompanyRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CompanyRoleESPrivilege;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CompanyRoleModulePrivilege;
import com.fr.fs.base.entity.CompanyRoleTemplatePrivilege;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleESPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.Job;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One shared instance is held in tdc. The constructor fills nothing, so a fresh instance answers
 * every lookup with empty results until reinit or initRolePlateIDMap runs. Different paths hold
 * different monitors: reinit and initUser hold tdUser_idListMap, the two user lookups with a
 * reload check hold the instance, and checkReInit holds lock.
 */
public class TableDataSyncDB {

    private final static long DEFAULT_PID = -1l;
    /**
     * Start of the negative id range for custom roles read from the user table's role column;
     * generateNegativeID counts down from here, and isSameRole treats any role id at or below it
     * as such a role.
     */
    public final static long SYNCROLEIDSTARTINGID = -1000l;
    private static TableDataSyncDB tdc = null;

    private TableDataSyncDB() {
    }

    /**
     * Lazily creates the single instance; the method is synchronized on the class, so two first
     * callers cannot build two instances. After release, the next call builds a new, empty one.
     */
    public static synchronized TableDataSyncDB getInstance() {
        if (tdc == null) {
            tdc = new TableDataSyncDB();
        }
        return tdc;
    }

    /**
     * Source department key string to numeric id, filled by genIdFromString. Neither this map nor
     * excludeIdSet is cleared by clearUserMap, so a key keeps its synthetic id across reloads.
     */
    private Map deparIdMap = new HashMap();
    /**
     * Numeric ids that a numeric department key may not take as is: the catch-all department's id
     * and every synthetic id handed out by genIdFromString.
     */
    private Set excludeIdSet = new HashSet();

    /**
     * User id to TableDataUser, where the id is the row index at which that user name first
     * appeared in the user table.
     */
    private Map tdUser_idListMap = new Hashtable();
    /**
     * User name to the same TableDataUser objects that tdUser_idListMap holds; used to merge
     * repeated rows and to resolve owners stored by name.
     */
    private Map tdUser_NameListMap = new Hashtable();
    /**
     * Department id to Department, for both flat and recursive user tables.
     */
    private Map dp_idMap = new Hashtable();
    /**
     * Department name to Department; in the recursive case a later row with the same name replaces
     * the entry here, while dp_idMap keeps both under their ids.
     */
    private Map dp_nameMap = new Hashtable();
    /**
     * Keyed by post name, with the post's numeric id as value, whatever the field name suggests;
     * lookups by id scan its values.
     */
    private Map id_postMap = new Hashtable();

    /**
     * Custom role id to CustomRole: stored roles keep their table ids, and roles first seen in the
     * user table get ids from -1000 down.
     */
    private Map customRoleIDListMap = new Hashtable();
    /**
     * Role name to the same CustomRole objects; used to reject duplicate names and to resolve role
     * names read from the user table.
     */
    private Map customRoleNameListMap = new Hashtable();
    /**
     * Membership link id to TableDataSRole_User, which pairs a custom role id with a user name.
     */
    private Map customRoleUserIDMap = new Hashtable();
    /**
     * This and the following custom role privilege maps are keyed by privilege row id; their
     * values carry the role id and the role name that isSameRole falls back to.
     */
    private Map customRolePrivilegeIDMap = new Hashtable();
    private Map customRoleESPrivilegeIDMap = new Hashtable();
    private Map customRoleModuleIDMap = new Hashtable();
    /**
     * Plate name to its own map of privilege id to entry privilege, filled only by
     * initRolePlateIDMap; reinit leaves it as it is.
     */
    private Map customRolePlateIDMap = new HashMap();
    private Map customRoleDepAndCRoleIDMap = new HashMap();
    private Map customRoleTemplateIDMap = new HashMap();
    private Map customRoleDataConnectionIDMap = new HashMap();

    /**
     * Company role id to TableDataJRole, which stores department and post by name plus an optional
     * department id; cleared by clearUserMap and refilled by initCompanyRole and initUser.
     */
    private Map companyRoleIDListMap = new Hashtable();
    private Map companyRolePrivilegeIDMap = new Hashtable();
    private Map companyRoleESPrivilegeIDMap = new Hashtable();
    private Map companyRoleModuleIDMap = new Hashtable();
    /**
     * Same shape as customRolePlateIDMap, for company roles.
     */
    private Map companyRolePlateIDMap = new HashMap();
    private Map companyRoleDepAndCRoleIDMap = new HashMap();
    private Map companyRoleTemplateIDMap = new HashMap();
    private Map companyRoleDataConnectionIDMap = new HashMap();

    /**
     * This map and the next four hold favorites, tasks and report nodes keyed by their id; rows
     * name their owner by user name, and lookups turn that name back into the owner's current user
     * id.
     */
    private Map tdFavorite_idMap = new Hashtable();
    private Map tdTask_idMap = new Hashtable();
    private Map tdADHOCReport_idMap = new Hashtable();
    private Map tdBIReport_idMap = new Hashtable();
    private Map tdBISharedReport_idMap = new Hashtable();

    /**
     * Time in epoch milliseconds of the last checkReInit reload, 0 meaning none yet. Being static,
     * it outlives release and the instance it was set on.
     */
    private volatile static long reInitTime = 0;

    /**
     * Monitor for checkReInit only, so two callers cannot both decide to reload at the same
     * moment.
     */
    private final Object lock = new Object();
    /**
     * Minimum gap in milliseconds between two reloads by checkReInit.
     */
    private long initGapTime = 10000l;
    /**
     * Ids of recursive departments whose parent id was not yet in dp_idMap when their row was
     * read; they are rechecked once all rows are in.
     */
    private Set noPidDepSet = new HashSet();

    /**
     * Rebuilds the caches in a fixed order while holding tdUser_idListMap, the same monitor
     * initUser takes. Custom roles load before users because initUser appends roles and
     * memberships found in the user table to the custom role maps; company role privileges load
     * after users. The clear calls are needed because initCustomRole only adds entries and the
     * favorite, report and task loaders do nothing when their map is non-empty.
     */
    public void reinit() throws Exception {
        synchronized (this.tdUser_idListMap){
            // Without these clears, membership links from the previous load would stay next to the
            // ones initUser generates again.
            this.customRoleIDListMap.clear();
            this.customRoleNameListMap.clear();
            this.customRoleUserIDMap.clear();
            this.customRolePrivilegeIDMap.clear();
            this.customRoleESPrivilegeIDMap.clear();
            this.customRoleModuleIDMap.clear();
            this.customRoleDepAndCRoleIDMap.clear();
            this.customRoleTemplateIDMap.clear();
            this.customRoleDataConnectionIDMap.clear();
            this.initCustomRole();
            // initUser clears and refills the user, department, post and company role maps on its
            // own.
            this.initUser();
            this.companyRolePrivilegeIDMap.clear();
            this.companyRoleESPrivilegeIDMap.clear();
            this.companyRoleModuleIDMap.clear();
            this.companyRoleDepAndCRoleIDMap.clear();
            this.companyRoleTemplateIDMap.clear();
            this.companyRoleDataConnectionIDMap.clear();
            this.initCompanyRolePrivilege();
            // Each of these loaders skips a non-empty map, so clearing first is what makes it read
            // the table again.
            this.tdFavorite_idMap.clear();
            this.initFavorite();
            this.tdADHOCReport_idMap.clear();
            this.initADHOCReport();
            this.tdBIReport_idMap.clear();
            this.initBIReport();
            this.tdBISharedReport_idMap.clear();
            this.initBISharedReport();
            this.tdTask_idMap.clear();
            this.initTask();
        }
    }

    /**
     * Builds one entry privilege map per plate name reported by PlateFactory, first for custom
     * roles and then for company roles, each loop under its own map's monitor. A plate's map is
     * replaced, not merged, and a plate no longer listed keeps its old map. reinit does not call
     * this, so plate privileges change only when this runs.
     */
    public void initRolePlateIDMap() {
        synchronized (this.customRolePlateIDMap){
            Iterator plateIte = PlateFactory.plateNameIterator();
            while (plateIte.hasNext()) {
                // The same string is used for the query and as the key that the plate finders and
                // updaters look up later.
                String plateName = plateIte.next().toString();
                Map customRoleTempMap = new HashMap();
                this.initRole_privilege(TableDataDAOControl.getInstance().getCustomRoleTableDataByPlateName(plateName), customRoleTempMap, true);//初始化权限
                this.customRolePlateIDMap.put(plateName, customRoleTempMap);
            }
        }
        synchronized (this.companyRolePlateIDMap){
            Iterator plateIte = PlateFactory.plateNameIterator();
            while (plateIte.hasNext()) {
                String plateName = plateIte.next().toString();
                Map companyRoleTempMap = new HashMap();
                this.initRole_privilege(TableDataDAOControl.getInstance().getCompanyRoleTableDataByPlateName(plateName), companyRoleTempMap, true);//初始化权限
                this.companyRolePlateIDMap.put(plateName, companyRoleTempMap);
            }
        }
    }

    /**
     * Loads ad hoc report rows only when the map is empty. Columns: 0 id, 1 owner user name, 2
     * path, 3 report name, 5 optional description; column 4 is not read. Rows are not wrapped in
     * try, so one row whose id fails to parse or whose required cell is null throws out of the
     * method and leaves the map partly filled.
     */
    private void initADHOCReport() {
        synchronized (this.tdADHOCReport_idMap){
            if (this.tdADHOCReport_idMap.isEmpty()) {
                EmbeddedTableData tabledata = TableDataDAOControl.getInstance().getADHOCReportTabledata();
                int len = tabledata.getRowCount();
                for (int i = 0; i < len; i++) {
                    Long id = new Long(tabledata.getValueAt(i, 0).toString());
                    TableDataADHOCReportNode tdNode = new TableDataADHOCReportNode(id.longValue());
                    tdNode.setUserName(tabledata.getValueAt(i, 1).toString());
                    tdNode.setPath(tabledata.getValueAt(i, 2).toString());
                    tdNode.setReportName(tabledata.getValueAt(i, 3).toString());
                    Object des = tabledata.getValueAt(i, 5);
                    // The description is optional: both the library's NULL marker and a Java null
                    // leave it unset.
                    if (des != Primitive.NULL && des != null)
                        tdNode.setDescription(des.toString());
                    this.tdADHOCReport_idMap.put(id, tdNode);
                }

            }
        }
    }

    /**
     * Like initADHOCReport, but each row is wrapped in try, so a bad row is logged and skipped
     * while the rest still load. Columns 4 and 5 must hold String cells of epoch milliseconds,
     * such as "1500000000000"; any other cell type fails the cast and drops the row. The
     * description sits in column 7.
     */
    private void initBIReport() {
        synchronized (this.tdBIReport_idMap) {
            if (this.tdBIReport_idMap.isEmpty()) {
                EmbeddedTableData tabledata = TableDataDAOControl.getInstance().getBIReportTabledata();
                int len = tabledata.getRowCount();
                for (int i = 0; i < len; i++) {
                    try {
                        Long id = new Long(tabledata.getValueAt(i, 0).toString());
                        TableDataBIReportNode tdNode = new TableDataBIReportNode(id.longValue());
                        tdNode.setUserName(tabledata.getValueAt(i, 1).toString());
                        tdNode.setPath(tabledata.getValueAt(i, 2).toString());
                        tdNode.setReportName(tabledata.getValueAt(i, 3).toString());
                        tdNode.setCreateTime(new Date(Long.parseLong((String) tabledata.getValueAt(i, 4))));
                        tdNode.setModifyTime(new Date(Long.parseLong((String) tabledata.getValueAt(i, 5))));
                        Object des = tabledata.getValueAt(i, 7);
                        if (des != Primitive.NULL && des != null)
                            tdNode.setDescription(des.toString());
                        this.tdBIReport_idMap.put(id, tdNode);
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
    }
    
    /**
     * Loads share links: column 0 link id, column 1 template id, column 2 user id. A bad row is
     * logged and skipped, as in initBIReport.
     */
    private void initBISharedReport() {
        synchronized (this.tdBISharedReport_idMap) {
            if (this.tdBISharedReport_idMap.isEmpty()) {
                EmbeddedTableData tabledata = TableDataDAOControl.getInstance().getBISharedReportTableData();
                int len = tabledata.getRowCount();
                for (int i = 0; i < len; i++) {
                    try {
                        Long id = new Long(tabledata.getValueAt(i, 0).toString());
                        TableDataBISharedReportNode tdNode = new TableDataBISharedReportNode(id);
                        tdNode.setTemplateId(new Long(tabledata.getValueAt(i, 1).toString()));
                        tdNode.setUserId(new Long(tabledata.getValueAt(i, 2).toString()));
                        this.tdBISharedReport_idMap.put(id, tdNode);
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Loads favorites only when the map is empty. Column 2 must be an Integer object and column 3
     * is parsed from its text; any failure throws out of the method.
     */
    private void initFavorite() {
        synchronized (this.tdFavorite_idMap){
            if (this.tdFavorite_idMap.isEmpty()) {
                EmbeddedTableData etd = TableDataDAOControl.getInstance().getFavoriteNodeTableData();
                int len = etd.getRowCount();
                for (int i = 0; i < len; i++) {
                    Long id = new Long(etd.getValueAt(i, 0).toString());
                    TableDataFavoriteNode tdfn = new TableDataFavoriteNode(id.longValue());
                    tdfn.setUserName(etd.getValueAt(i, 1).toString());
                    tdfn.setType(((Integer) etd.getValueAt(i, 2)).intValue());
                    tdfn.setEntryid(Long.parseLong(etd.getValueAt(i, 3).toString()));
                    this.tdFavorite_idMap.put(id, tdfn);
                }

            }
        }
    }

    /**
     * Loads task links only when the map is empty; column 2 must already be a Long object, while
     * the id in column 0 is parsed from text.
     */
    private void initTask() {
        synchronized (this.tdTask_idMap){
            if (this.tdTask_idMap.isEmpty()) {
                EmbeddedTableData etd = TableDataDAOControl.getInstance().getTaskTabledata();
                int len = etd.getRowCount();
                for (int i = 0; i < len; i++) {
                    Long id = new Long(etd.getValueAt(i, 0).toString());
                    TableDataTask tdTask = new TableDataTask();
                    tdTask.setId(id.longValue());
                    tdTask.setUserName(etd.getValueAt(i, 1).toString());
                    tdTask.setTaskInfoId(((Long) etd.getValueAt(i, 2)).longValue());
                    this.tdTask_idMap.put(id, tdTask);
                }

            }
        }
    }

    /**
     * Builds the catch-all department with id equal to the current department count. Its pid is
     * -2, not the -1 that initUser gives departments without a parent.
     */
    private Department createAllDepartment() {
        Department d = new Department(this.dp_idMap.size());
        d.setDescription("");
        d.setPid(-2);
        d.setName(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME);
        return d;
    }

    /**
     * Empties the maps that initUser rebuilds, company roles included, which initCompanyRole
     * refills next. deparIdMap and excludeIdSet are left as they are.
     */
    private void clearUserMap() {
        this.tdUser_idListMap.clear();
        this.tdUser_NameListMap.clear();
        this.dp_idMap.clear();
        this.dp_nameMap.clear();
        this.id_postMap.clear();
        this.companyRoleIDListMap.clear();
        this.noPidDepSet.clear();
    }

    /**
     * Scans the configured user table once and derives users, departments, posts, company roles
     * and custom role memberships from each row. Column indexes come from TableDataDAOControl; an
     * index of -1 means the column is not configured and the matching field is skipped. After the
     * loop, departments whose parent never appeared are re-parented to -1 and all company roles
     * are passed to writeJRoleTableData. Nothing is read unless a table data sync is set.
     */
    private void initUser() throws Exception {
        synchronized (this.tdUser_idListMap){
            clearUserMap();
            // After clearUserMap, dp_idMap and id_postMap are empty. So the "all" department and
            // the "all" post both get id 0, and 0 goes into excludeIdSet before any source
            // department key is parsed. It also means the first real department and post get id 1.
            initCompanyRole();
            addDepartOrPostAll();//必须放在initCompanyRole();之后，adduser之前。
            // tdUser_idListMap was just cleared, so the emptiness check holds here and only the
            // sync setting decides.
            if (this.tdUser_idListMap.isEmpty() && TableDataDAOControl.getInstance().hasSetTableDataSync()) {
                TableData td = DatasourceManager.getInstance().getTableData(TableDataDAOControl.getInstance().getDsName());
                int unIndex = TableDataDAOControl.getInstance().getUserNameIndex();
                int passIndex = TableDataDAOControl.getInstance().getPasswordIndex();
                int dpIndex = TableDataDAOControl.getInstance().getDepartmentIndex();
                int postIndex = TableDataDAOControl.getInstance().getPostIndex();
                int roleIndex = TableDataDAOControl.getInstance().getRoleIndex();
                int nameIndex = TableDataDAOControl.getInstance().getNameIndex();
                int emailIndex = TableDataDAOControl.getInstance().getEmailIndex();
                int mobileIndex = TableDataDAOControl.getInstance().getMobileIndex();
                boolean hasNameIndex = nameIndex > -1;
                boolean hasEmailIndex = emailIndex > -1;
                boolean hasMobileIndex = mobileIndex > -1;
                boolean hasRoleIndex = roleIndex > -1;
                boolean hasPostIndex = postIndex > -1;
                boolean hasDpIndex = dpIndex > -1;
                // The model is built once with a fresh calculator; every later read addresses it
                // by row and column index.
                DataModel dm = td.createDataModel(Calculator.createCalculator());
                int len = dm.getRowCount();
                for (int i = 0; i < len; i++) {
                    Object passwordo = dm.getValueAt(i, passIndex);
                    // The user's id is the row index i. A null password becomes an empty string,
                    // but the user name cell is required, as it is converted with toString without
                    // a check.
                    TableDataUser user = new TableDataUser(i, dm.getValueAt(i, unIndex).toString(), passwordo != null ? passwordo.toString() : "");
                    if (hasNameIndex) {
                        Object name = dm.getValueAt(i, nameIndex);
                        user.setName(name != null ? name.toString() : "");
                    }
                    if (hasEmailIndex) {
                        Object email = dm.getValueAt(i, emailIndex);
                        user.setEmail(email != null ? email.toString() : "");
                    }
                    if (hasMobileIndex) {
                        Object mobile = dm.getValueAt(i, mobileIndex);
                        user.setMobile(mobile != null ? mobile.toString() : "");
                    }
                    // A job is recorded only when both the department and post columns are
                    // configured and both cells are non-null in this row.
                    if (hasDpIndex && hasPostIndex) {
                        Object dpObj = dm.getValueAt(i, dpIndex);
                        Object postObj = dm.getValueAt(i, postIndex);
                        if (dpObj != null && postObj != null) {
                            String dp = dpObj.toString();
                            String post = postObj.toString();
                            // The department starts without a settled id; the branch below either
                            // assigns one or swaps in the stored department of the same name.
                            Department department = new Department(dp, "", -1);
                            // For a recursive table the id and parent id come from the data itself
                            // through genIdFromString, so departments sharing a name stay separate
                            // entries in dp_idMap as long as their keys differ.
                            if (td instanceof RecursionTableData) {//树状结构，含有递归的哪个，指定部门的id与pid
                                initRecursionTableDataDepartment(department, (RecursionTableData) td, (RecursionDataModel) dm, i);
                                // A parent not yet read parks this id in noPidDepSet. Example: a
                                // row with id 5 and parent 3 read before the row for 3 is parked,
                                // then keeps parent 3 once 3 has loaded; if 3 never appears, it
                                // becomes top level.
                                if (this.dp_idMap.get(department.getPid()) == null) {
                                    noPidDepSet.add(department.getId());
                                }
                                this.dp_idMap.put(department.getId(), department);
                                this.dp_nameMap.put(dp, department);
                            } else {
                                // Flat tables deduplicate departments by name: a new name is
                                // numbered by the map size, and a repeated name reuses the stored
                                // department and its id.
                                if (!this.dp_nameMap.containsKey(dp)) {
                                    long did = new Long(this.dp_idMap.size());
                                    department.setId(did);
                                    this.dp_idMap.put(did, department);
                                    this.dp_nameMap.put(dp, department);
                                } else {
                                    department = (Department) this.dp_nameMap.get(dp);
                                }
                            }
                            // A new post name takes the current map size as its id, so ids stay
                            // dense in order of first appearance and a repeated name keeps its
                            // first id.
                            if (!this.id_postMap.containsKey(post))
                                this.id_postMap.put(post, new Long(this.id_postMap.size()));
                            // Walks the company roles for two things: giving stored roles that
                            // only knew this department's name its id, and detecting whether a
                            // role for this department id and post already exists. The first match
                            // of the second kind ends the walk.
                            Iterator iter = this.companyRoleIDListMap.entrySet().iterator();
                            boolean repeat = false;
                            while (iter.hasNext()) {
                                Map.Entry entry = (Map.Entry) iter.next();
                                TableDataJRole tdJRole = (TableDataJRole) entry.getValue();
                                // Roles read from the stored table may lack a department id;
                                // matching by name fills it from dp_nameMap.
                                if(tdJRole.getDpId() == null && ComparatorUtils.equals(dp, tdJRole.getDpName())){
                                    Department tmpdp = (Department) this.dp_nameMap.get(dp);
                                    tdJRole.setDpId(tmpdp.getId());
                                }
                                if (ComparatorUtils.equals(post, tdJRole.getPostName()) && tdJRole.getDpId() != null
                                        && ComparatorUtils.equals(Long.valueOf(department.getId()), tdJRole.getDpId())) {
                                    repeat = true;
                                    break;
                                }
                            }
                            // With no such role, a new company role with the smallest free
                            // positive id records this department and post pair.
                            if (!repeat) {
                                long id = generateID(this.companyRoleIDListMap);
                                TableDataJRole tdJRole = new TableDataJRole(id);
                                tdJRole.setDpName(dp);
                                tdJRole.setPostName(post);
                                tdJRole.setDpId(Long.valueOf(department.getId()));
                                this.companyRoleIDListMap.put(id, tdJRole);
                            }
                            // These single-valued fields keep this row's job; the merge step below
                            // copies them onto an earlier user of the same name.
                            user.setDepartmentValue(dp);
                            user.setDepartmentPid(department.getPid());
                            user.setPostValue(post);
                            user.addJob(dp, post, department.getPid());
                        }
                    }
                    // A non-blank role cell links the user to a custom role, creating the role
                    // with a negative id when no role of that name exists, stored or synced.
                    if (hasRoleIndex) {
                        Object roleNameObj = dm.getValueAt(i, roleIndex);
                        if (roleNameObj != null && StringUtils.isNotBlank(roleNameObj.toString())) {
                            String roleName = roleNameObj.toString();
                            CustomRole cr = new CustomRole(roleName, null);
                            // Computed on every such row but used only when the name is new: the
                            // next free id counting down from -1000, so the first new name gets
                            // -1000 and the second -1001.
                            long roleId = generateNegativeID(this.customRoleIDListMap);
                            if (!this.customRoleNameListMap.containsKey(roleName)) {
                                cr.setId(roleId);
                                this.customRoleIDListMap.put(roleId, cr);
                                this.customRoleNameListMap.put(roleName, cr);
                            } else {
                                cr = (CustomRole) this.customRoleNameListMap.get(roleName);
                            }
                            // Each row adds its own membership link, even when an earlier row
                            // already linked the same user and role.
                            long id = generateID(this.customRoleUserIDMap);
                            TableDataSRole_User tds_u = new TableDataSRole_User(id, cr.getId(), user.getUserName());
                            this.customRoleUserIDMap.put(id, tds_u);
                            user.setRoleValue(roleName);
                            user.addSrole(roleName);
                        }
                    }
                    // A user name seen for the first time is stored under row index i. A repeat
                    // only merges its job and role into the first user, so its index is never an
                    // id. Example: rows alice, bob, alice give alice id 0 with two jobs and bob id
                    // 1, with no user 2.
                    if (!this.tdUser_NameListMap.containsKey(user.getUserName())) {
                        this.tdUser_NameListMap.put(user.getUserName(), user);
                        this.tdUser_idListMap.put(new Long(i), user);
                    } else {
                        TableDataUser originaluser = (TableDataUser) this.tdUser_NameListMap.get(user.getUserName());
                        if (hasDpIndex) {
                            originaluser.addJob(user.getDepartmentValue(), user.getPostValue(), user.getDepartmentPid());
                        }
                        if (hasRoleIndex) {
                            originaluser.addSrole(user.getRoleValue());
                        }
                        this.tdUser_NameListMap.put(user.getUserName(), originaluser);
                        this.tdUser_idListMap.put(new Long(originaluser.getId()), originaluser);
                    }
                }
                // Runs after every row is read: a parked department whose parent id is still not a
                // known department becomes top level with pid -1.
                Iterator iterator = this.noPidDepSet.iterator();
                while (iterator.hasNext()) {
                    long did = (Long) iterator.next();
                    Department department = (Department) this.dp_idMap.get(did);
                    if (this.dp_idMap.get(department.getPid()) == null) {
                        department.setPid(-1);
                    }
                }
                // Hands every company role, including those created during the scan, to
                // writeJRoleTableData.
                TableDataDAOControl.getInstance().writeJRoleTableData(this.companyRoleIDListMap.entrySet().iterator());
            }
        }
    }

    /**
     * Registers the catch-all department and the catch-all post, then makes sure one company role
     * pairs them. A stored role with the same department and post names is reused and given the
     * department id if it lacked one; otherwise a new role is added. Excluding the department id
     * makes genIdFromString give a numeric source key equal to it a synthetic id instead.
     */
    private void addDepartOrPostAll() {
        Department d = createAllDepartment();
        this.dp_idMap.put(d.getId(), d);
        this.dp_nameMap.put(d.getName(), d);
        this.id_postMap.put(FSConstants.COMPANYROLE.POST_ALL_NAME, new Long(id_postMap.size()));
        // The id is reserved here but used only if the loop below finds no role with the same
        // names.
        long allDepartAndPostID = generateID(this.companyRoleIDListMap);
        TableDataJRole allDepartAndPostTdJRole = new TableDataJRole(allDepartAndPostID);
        allDepartAndPostTdJRole.setDpName(d.getName());
        allDepartAndPostTdJRole.setDpId(Long.valueOf(d.getId()));
        allDepartAndPostTdJRole.setPostName(FSConstants.COMPANYROLE.POST_ALL_NAME);
        Iterator iter = this.companyRoleIDListMap.entrySet().iterator();
        boolean repeat = false;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataJRole tdJRole = (TableDataJRole) entry.getValue();
            if (ComparatorUtils.equals(allDepartAndPostTdJRole.getDpName(), tdJRole.getDpName())
                    && ComparatorUtils.equals(allDepartAndPostTdJRole.getPostName(), tdJRole.getPostName())) {
                repeat = true;
                if(tdJRole.getDpId() == null){
                    tdJRole.setDpId(Long.valueOf(d.getId()));
                }
                break;
            }
        }
        if (!repeat)
            this.companyRoleIDListMap.put(allDepartAndPostID, allDepartAndPostTdJRole);
        this.excludeIdSet.add(d.getId());
    }

    /**
     * Sets a department's id and parent id from row i of a recursive table, converting both
     * through genIdFromString. With no parent field configured, meaning an index below 0, the
     * parent comes from the model's getParentValue; otherwise it is read from the parent column. A
     * null or empty parent becomes "-1", which always maps to -1 because every excluded id is 0 or
     * above.
     */
    public void initRecursionTableDataDepartment(Department department, RecursionTableData td, RecursionDataModel dm,
                                                 int i) throws Exception {
        int markFieldIndex = td.getMarkFieldIndex();
        int parentFieldIndex = td.getParentmarkFieldIndex();
        if (parentFieldIndex < 0) {
            String id = dm.getValueAt(i, markFieldIndex).toString();
            String parentid = dm.getParentValue(i);
            if (StringUtils.isEmpty(parentid))
                parentid = "-1";
            department.setId(genIdFromString(id));
            department.setPid(genIdFromString(parentid));
        } else {
            String id = dm.getValueAt(i, markFieldIndex).toString();
            Object parentido = dm.getValueAt(i, parentFieldIndex);
            String parentid = parentido == null ? "-1" : parentido.toString();
            if (StringUtils.isEmpty(parentid)) {
                parentid = "-1";
            }
            department.setId(genIdFromString(id));
            department.setPid(genIdFromString(parentid));
        }
    }

    /**
     * Maps a source department key to a numeric id. A key that parses as a long is used as is,
     * unless that number is in excludeIdSet. Any other key gets a synthetic id, which is reused on
     * later calls for the same key. Example, with excludeIdSet holding only 0: "12" gives 12. "0"
     * is excluded, so it gets 2 (map size 1, plus 1). "sales" gets 3. "2" is now excluded, so it
     * gets 4. Different strings with the same numeric value, such as "007" and "7", both give 7.
     */
    private long genIdFromString(String strid) {
        // Numeric keys are also recorded in deparIdMap, so the synthetic search below steps over
        // their values.
        try {
            long id = Long.parseLong(strid);
            if (!this.excludeIdSet.contains(id)) {
                this.deparIdMap.put(strid, new Long(id));
                return id;
            }
        } catch (Exception e) {
            // A key that is not a number falls through to the synthetic path below, as does an
            // excluded number.
            ;
        }

        Long id = (Long) this.deparIdMap.get(strid);
        if (id != null) {
            return id.longValue();
        } else {
            // Starts at map size plus one and steps past any id already handed out, numeric or
            // synthetic; the result is then excluded so a numeric key equal to it cannot take it
            // later.
            long i = deparIdMap.size() + 1;
            while (deparIdMap.containsValue(new Long(i))) {
                i++;
            }
            this.excludeIdSet.add(new Long(i));
            this.deparIdMap.put(strid, new Long(i));
            return i;
        }
    }

    /**
     * Loads stored custom roles, their user links and their six privilege tables, each into its
     * map under that map's monitor. It only adds entries, so reinit clears these maps first. Rows
     * with a null or blank role name are skipped, and a repeated name replaces the earlier role in
     * the name map while both stay in the id map.
     */
    private void initCustomRole() {
        synchronized (this.customRoleNameListMap){
            EmbeddedTableData sroleData = TableDataDAOControl.getInstance().getSRoleTableData();
            int len = sroleData.getRowCount();
            for (int i = 0; i < len; i++) {
                Long id = new Long(sroleData.getValueAt(i, 0).toString());
                CustomRole customRole = new CustomRole(id.longValue());
                Object roleName = sroleData.getValueAt(i, 1);
                if (roleName == null || StringUtils.isBlank(roleName.toString()))
                    continue;
                customRole.setRolename(roleName.toString());
                Object des = sroleData.getValueAt(i, 2);
                if (des != Primitive.NULL && des != null)
                    customRole.setDescription(des.toString());
                this.customRoleIDListMap.put(id, customRole);
                this.customRoleNameListMap.put(customRole.getRolename(), customRole);
            }
        }
        synchronized (this.customRoleUserIDMap){
            EmbeddedTableData sroleData_user = TableDataDAOControl.getInstance().getSRole_UserTableData();
            int len = sroleData_user.getRowCount();
            for (int i = 0; i < len; i++) {
                // Link rows: column 0 link id, 1 custom role id, 2 user name. The role id is not
                // checked against the loaded roles here; findSRoleByUserName skips links to roles
                // it cannot find.
                Long id = new Long(sroleData_user.getValueAt(i, 0).toString());
                Long sroleId = new Long(sroleData_user.getValueAt(i, 1).toString());
                String userName = sroleData_user.getValueAt(i, 2).toString();
                TableDataSRole_User sRole_user = new TableDataSRole_User(id.longValue(), sroleId.longValue(), userName);
                this.customRoleUserIDMap.put(id, sRole_user);
            }
        }
        synchronized (this.customRolePrivilegeIDMap){
            // With isJrole false each row becomes a custom role privilege that also carries the
            // role name column.
            initRole_privilege(TableDataDAOControl.getInstance().getSRolePrivilegeTableData(), this.customRolePrivilegeIDMap, false);//初始化权限
        }
        synchronized (this.customRoleESPrivilegeIDMap){
            initRole_ESPrivilege(TableDataDAOControl.getInstance().getSRoleESPrivilegeTableData(), this.customRoleESPrivilegeIDMap, false);//初始化权限
        }
        synchronized (this.customRoleModuleIDMap){
            initRole_Moduleprivilege(TableDataDAOControl.getInstance().getSRole_ModuleTableData(), this.customRoleModuleIDMap, false);//初始化模块权限
        }
        synchronized (this.customRoleDepAndCRoleIDMap){
            initRole_DepAndCRoleprivilege(TableDataDAOControl.getInstance().getCustomRoleDepAndCRolePrivilegeTableData(), this.customRoleDepAndCRoleIDMap, false);
        }
        synchronized (this.customRoleTemplateIDMap){
            initRole_TmplatePrivilege(TableDataDAOControl.getInstance().getSRoleTemplatePrivilegeTableData(), this.customRoleTemplateIDMap, false);
        }
        synchronized (this.customRoleDataConnectionIDMap){
            initRole_DataConnectionPrivilege(TableDataDAOControl.getInstance().getSRoleDataConnectionPrivilegeTableData(), this.customRoleDataConnectionIDMap, false);//初始化数据连接权限
        }
    }

    /**
     * Loads stored company roles. Column 0 must be a String cell, as it is cast before parsing,
     * and rows without a department or post name are skipped. The department id in column 4 is
     * optional; initUser and addDepartOrPostAll fill it in by department name when missing.
     */
    private void initCompanyRole() {
        synchronized (this.companyRoleIDListMap){
            EmbeddedTableData jroleData = TableDataDAOControl.getInstance().getJRoleTableData();
            int len = jroleData.getRowCount();
            for (int i = 0; i < len; i++) {
                Long id = new Long((String) jroleData.getValueAt(i, 0));
                TableDataJRole tdJRole = new TableDataJRole(id.longValue());
                Object dpName = jroleData.getValueAt(i, 1);
                Object postName = jroleData.getValueAt(i, 2);
                if (dpName == null || postName == null)
                    continue;
                tdJRole.setDpName(dpName.toString());
                tdJRole.setPostName(postName.toString());
                Object des = jroleData.getValueAt(i, 3);
                if (des != Primitive.NULL && des != null)
                    tdJRole.setDescription(des.toString());
                Object did = jroleData.getValueAt(i, 4);
                if(did != Primitive.NULL && did != null)
                    tdJRole.setDpId(Long.valueOf(did.toString()));
                this.companyRoleIDListMap.put(id, tdJRole);
            }
        }
    }

    /**
     * Loads the six company role privilege tables with isJrole true, so no role name column is
     * read and each row becomes a company role privilege.
     */
    private void initCompanyRolePrivilege() {
        synchronized (this.companyRolePrivilegeIDMap){
            initRole_privilege(TableDataDAOControl.getInstance().getJRolePrivilegeTableData(), this.companyRolePrivilegeIDMap, true);
        }
        synchronized (this.companyRoleESPrivilegeIDMap){
            initRole_ESPrivilege(TableDataDAOControl.getInstance().getJRoleESPrivilegeTableData(), this.companyRoleESPrivilegeIDMap, true);
        }
        synchronized (this.companyRoleModuleIDMap){
            initRole_Moduleprivilege(TableDataDAOControl.getInstance().getJRole_ModuleTableData(), this.companyRoleModuleIDMap, true);
        }
        synchronized (this.companyRoleDepAndCRoleIDMap){
            initRole_DepAndCRoleprivilege(TableDataDAOControl.getInstance().getCompanyRoleDepAndCRolePrivilegeTableData(), this.companyRoleDepAndCRoleIDMap, true);
        }
        synchronized (this.companyRoleTemplateIDMap){
            initRole_TmplatePrivilege(TableDataDAOControl.getInstance().getJRoleTemplatePrivilegeTableData(), this.companyRoleTemplateIDMap, true);
        }
        synchronized (this.companyRoleDataConnectionIDMap){
            initRole_DataConnectionPrivilege(TableDataDAOControl.getInstance().getJRoleDataConnectionPrivilegeTableData(), this.companyRoleDataConnectionIDMap, true);
        }
    }

    /**
     * Turns entry privilege rows into company or custom role objects keyed by row id. Columns: 0
     * id, 1 role id, 2 type as an Integer object, 3 entry id, then view, authorized and edit.
     * Custom rows also read the role name from column 7, a null becoming an empty string.
     */
    private void initRole_privilege(EmbeddedTableData tabledata, Map roleMap, boolean isJrole) {
        int len = tabledata.getRowCount();
        for (int i = 0; i < len; i++) {
            Long id = new Long(tabledata.getValueAt(i, 0).toString());
            long roleId = Long.parseLong(tabledata.getValueAt(i, 1).toString());
            int type = ((Integer) tabledata.getValueAt(i, 2)).intValue();
            long entryId = Long.parseLong(tabledata.getValueAt(i, 3).toString());
            // A null view defaults to 1, while null authorized and edit cells below default to 0.
            long view = tabledata.getValueAt(i, 4) == null ? 1 : Long.parseLong(tabledata.getValueAt(i, 4).toString());
            long authorized = tabledata.getValueAt(i, 5) == null ? 0 : Long.parseLong(tabledata.getValueAt(i, 5).toString());
            long edit = tabledata.getValueAt(i, 6) == null ? 0 : Long.parseLong(tabledata.getValueAt(i, 6).toString());

            RoleEntryPrivilege rolePrivilege = isJrole ? new CompanyRoleEntryPrivilege(id.longValue()) : new CustomRoleEntryPrivilege(id.longValue());
            rolePrivilege.setRoleId(roleId);
            rolePrivilege.setType(type);
            rolePrivilege.setEntryid(entryId);
            rolePrivilege.setView(view);
            rolePrivilege.setAuthorized(authorized);
            rolePrivilege.setEdit(edit);

            if (!isJrole) {
                String roleName = tabledata.getValueAt(i, 7) == null ? "" : tabledata.getValueAt(i, 7).toString();
                ((CustomRoleEntryPrivilege) rolePrivilege).setRoleName(roleName);
            }
            roleMap.put(id, rolePrivilege);
        }
    }

    /**
     * Same pattern for module privileges: column 2 is not read, the module id is column 3, view
     * defaults to 1 and authorized to 0, and custom rows take the role name from column 6.
     */
    private void initRole_Moduleprivilege(EmbeddedTableData tabledata, Map roleMap, boolean isJrole) {
        int len = tabledata.getRowCount();
        for (int i = 0; i < len; i++) {
            Long id = new Long(tabledata.getValueAt(i, 0).toString());
            long roleId = Long.parseLong(tabledata.getValueAt(i, 1).toString());
            long moduleid = Long.parseLong(tabledata.getValueAt(i, 3).toString());
            long view = tabledata.getValueAt(i, 4) == null ? 1 : Long.parseLong(tabledata.getValueAt(i, 4).toString());
            long authorized = tabledata.getValueAt(i, 5) == null ? 0 : Long.parseLong(tabledata.getValueAt(i, 5).toString());
            RoleModulePrivilege role_mprivilege = isJrole ? new CompanyRoleModulePrivilege(id.longValue()) : new CustomRoleModulePrivilege(id.longValue());
            role_mprivilege.setRoleId(roleId);
            role_mprivilege.setModuleid(moduleid);
            role_mprivilege.setView(view);
            role_mprivilege.setAuthorized(authorized);
            if (!isJrole) {
                String roleName = tabledata.getValueAt(i, 6) == null ? "" : tabledata.getValueAt(i, 6).toString();
                ((CustomRoleModulePrivilege) role_mprivilege).setRoleName(roleName);
            }
            roleMap.put(id, role_mprivilege);
        }
    }

    /**
     * Template privilege rows: column 2 is the template path, page, write and design in columns 3
     * to 5 default to 0, and custom rows take the role name from column 6. The primitive id is
     * boxed to Long on put, so keys match those of the other loaders.
     */
    private void initRole_TmplatePrivilege(EmbeddedTableData tabledata, Map roleMap, boolean isJRole) {
        int len = tabledata.getRowCount();
        for (int i = 0; i < len; i++) {
            long id = Long.parseLong(tabledata.getValueAt(i, 0).toString());
            long roleId = Long.parseLong(tabledata.getValueAt(i, 1).toString());
            String path = tabledata.getValueAt(i, 2).toString();
            long page = tabledata.getValueAt(i, 3) == null ? 0 : Long.parseLong(tabledata.getValueAt(i, 3).toString());
            long write = tabledata.getValueAt(i, 4) == null ? 0 : Long.parseLong(tabledata.getValueAt(i, 4).toString());
            long design = tabledata.getValueAt(i, 5) == null ? 0 : Long.parseLong(tabledata.getValueAt(i, 5).toString());

            RoleTemplatePrivilege rtp = isJRole ? new CompanyRoleTemplatePrivilege(id) : new CustomRoleTemplatePrivilege(id);
            rtp.setRoleId(roleId);
            rtp.setPath(path);
            rtp.setPage(page);
            rtp.setWrite(write);
            rtp.setDesign(design);
            if (!isJRole) {
                String roleName = tabledata.getValueAt(i, 6) == null ? "" : tabledata.getValueAt(i, 6).toString();
                ((CustomRoleTemplatePrivilege) rtp).setRoleName(roleName);
            }
            roleMap.put(id, rtp);
        }
    }

    /**
     * Data connection rows: column 2 is the connection name and column 3 the view flag, which here
     * defaults to 0 rather than 1; custom rows take the role name from column 4.
     */
    private void initRole_DataConnectionPrivilege(EmbeddedTableData tabledata, Map roleMap, boolean isJRole) {
        int len = tabledata.getRowCount();
        for (int i = 0; i < len; i++) {
            long id = Long.parseLong(tabledata.getValueAt(i, 0).toString());
            long roleId = Long.parseLong(tabledata.getValueAt(i, 1).toString());
            String name = tabledata.getValueAt(i, 2).toString();
            long view = tabledata.getValueAt(i, 3) == null ? 0 : Long.parseLong(tabledata.getValueAt(i, 3).toString());

            RoleDataConnectionPrivilege rdp = isJRole ? new CompanyRoleDataConnectionPrivilege(id) : new CustomRoleDataConnectionPrivilege(id);
            rdp.setRoleId(roleId);
            rdp.setName(name);
            rdp.setView(view);
            if (!isJRole) {
                String roleName = tabledata.getValueAt(i, 4) == null ? "" : tabledata.getValueAt(i, 4).toString();
                ((CustomRoleDataConnectionPrivilege) rdp).setRoleName(roleName);
            }
            roleMap.put(id, rdp);
        }
    }

    /**
     * Rows linking a role to a department or custom role id with a type: the type in column 2 is
     * parsed from text, column 3 holds the linked id, and custom rows take the role name from
     * column 4.
     */
    private void initRole_DepAndCRoleprivilege(EmbeddedTableData tabledata, Map roleMap, boolean isJrole) {
        int len = tabledata.getRowCount();
        for (int i = 0; i < len; i++) {
            Long id = new Long(tabledata.getValueAt(i, 0).toString());
            long roleId = Long.parseLong(tabledata.getValueAt(i, 1).toString());
            int type = Integer.parseInt(tabledata.getValueAt(i, 2).toString());
            long deporcroleid = Long.parseLong(tabledata.getValueAt(i, 3).toString());
            RoleDepAndCRolePrivilege role_depandcroleprivilege = isJrole ? new CompanyRoleDepAndCRolePrivilege(id.longValue()) : new CustomRoleDepAndCRolePrivilege(id.longValue());
            role_depandcroleprivilege.setRoleid(roleId);
            role_depandcroleprivilege.setType(type);
            role_depandcroleprivilege.setDeporcroleid(deporcroleid);
            if (!isJrole) {
                String roleName = tabledata.getValueAt(i, 4) == null ? "" : tabledata.getValueAt(i, 4).toString();
                ((CustomRoleDepAndCRolePrivilege) role_depandcroleprivilege).setRoleName(roleName);
            }
            roleMap.put(id, role_depandcroleprivilege);
        }
    }

    /**
     * ES privilege rows carry only id, role id, an Integer type and an entry id; no role name is
     * read even for custom roles, and makeESTable matches them by role id alone.
     */
    private void initRole_ESPrivilege(EmbeddedTableData tabledata, Map roleMap, boolean isJrole) {
        int len = tabledata.getRowCount();
        for (int i = 0; i < len; i++) {
            Long id = new Long(tabledata.getValueAt(i, 0).toString());
            long roleId = Long.parseLong(tabledata.getValueAt(i, 1).toString());
            int type = ((Integer) tabledata.getValueAt(i, 2)).intValue();
            long entryId = Long.parseLong(tabledata.getValueAt(i, 3).toString());
            RoleESPrivilege roleESPrivilege = isJrole ? new CompanyRoleESPrivilege(id.longValue()) : new CustomRoleESPrivilege(id.longValue());
            roleESPrivilege.setRoleId(roleId);
            roleESPrivilege.setType(type);
            roleESPrivilege.setEntryid(entryId);
            roleMap.put(id, roleESPrivilege);
        }
    }

    /**
     * Reloads through TableDataDAOControl.init, FSContext.resetDataOn and FSContext.initData at
     * most once per initGapTime. Example: after a reload at 100000 ms, calls up to and including
     * 110000 ms do nothing and the first later call reloads. The first call in the process always
     * reloads, since reInitTime starts at 0.
     */
    private void checkReInit() throws Exception {
        synchronized (this.lock) {
            if (reInitTime == 0 || reInitTime + initGapTime < new Date().getTime()) {
                TableDataDAOControl.getInstance().init();
                FSContext.resetDataOn();
                FSContext.initData();
                reInitTime = new Date().getTime();
            }
        }

    }

    /**
     * Drops the shared instance only; the next getInstance builds an empty one, while the static
     * reInitTime keeps throttling reloads.
     */
    public static void release() {
        tdc = null;
    }

    /**
     * Returns a clone, so callers cannot change the cached role; null for an unknown name.
     */
    public CustomRole findSRoleBySRoleName(String sroleName) throws CloneNotSupportedException {
        CustomRole customRole = (CustomRole) this.customRoleNameListMap.get(sroleName);
        return customRole == null ? customRole : (CustomRole) customRole.clone();
    }

    //根据sroleID找srole
    public CustomRole findSRoleBySRoleID(long id) throws CloneNotSupportedException {
        // Same as the name lookup but keyed by id, negative ids of synced roles included.
        CustomRole customRole = (CustomRole) this.customRoleIDListMap.get(new Long(id));
        return customRole == null ? customRole : (CustomRole) customRole.clone();
    }


    //查询某个user拥有哪些角色
    public Set findSRoleByUserName(String userName) throws CloneNotSupportedException {
        // Scans every membership link for this user name; links whose role id is not in
        // customRoleIDListMap are skipped. Each role found is cloned and wrapped as a one-element
        // RelationObject by getSetFromList.
        Iterator iter = this.customRoleUserIDMap.entrySet().iterator();
        List sRoleList = new ArrayList();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataSRole_User tdsu = (TableDataSRole_User) entry.getValue();
            if (ComparatorUtils.equals(tdsu.getUserName(), userName)) {
                long id = tdsu.getsRoleId();
                Object role = this.customRoleIDListMap.get(new Long(id));
                if (role != null)
                    sRoleList.add(role);
            }

        }
        return getSetFromList(sRoleList, ClassArrayKey.getInstance(new Class[]{CustomRole.class}), false);
    }

    /**
     * Does not run checkReInit, unlike findUserByUserName; returns null for an id that is not a
     * stored row index.
     */
    public User findUserByUserId(long id) {
        TableDataUser user = (TableDataUser) this.tdUser_idListMap.get(new Long(id));
        return user != null ? user.getUser() : null;
    }

    /**
     * Runs the throttled reload first; a failure is logged and the cached users are still
     * returned. Holding the instance monitor keeps two such callers apart, but reinit takes a
     * different monitor.
     */
    public List findAllUser() {

        synchronized (this) {
            try {
                this.checkReInit();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            Iterator iter = this.tdUser_idListMap.entrySet().iterator();
            List userList = new ArrayList();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                TableDataUser user = (TableDataUser) entry.getValue();
                userList.add(user.getUser());
            }
            return userList;
        }
    }

    /**
     * Returns the cached TableDataUser objects themselves, without a reload check.
     */
    public List getAllTableDataUsers() {
        Iterator iter = this.tdUser_idListMap.entrySet().iterator();
        List userList = new ArrayList();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataUser user = (TableDataUser) entry.getValue();
            userList.add(user);
        }
        return userList;
    }

    /**
     * A null name returns null before any reload; otherwise the throttled reload may run before
     * the lookup.
     */
    public User findUserByUserName(String userName) {
        synchronized (this) {
            if (userName == null) {
                return null;
            }
            try {
                this.checkReInit();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            TableDataUser user = (TableDataUser) this.tdUser_NameListMap.get(userName);
            return user != null ? user.getUser() : null;
        }
    }

    /**
     * The id must belong to a loaded user, as the lookup result is used without a null check.
     */
    public Iterator findJobsByUserId(long id) {
        TableDataUser user = (TableDataUser) this.tdUser_idListMap.get(new Long(id));
        return user.getJobIterator();
    }

    /**
     * Linear scan of the post map for the first name whose id equals postId; null when none does.
     */
    public String findPostNameById(long postId) {
        Iterator iter = this.id_postMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            long value = ((Long) entry.getValue()).longValue();
            if (value == postId) {
                return entry.getKey().toString();
            }
        }
        return null;
    }

    //	 dp为null,则相当于查询全部部门
    public Set findUserSetByDpAndpost(Department dp, String post) throws CloneNotSupportedException {
        // Collects the ids of users with at least one job matching both filters; a null department
        // or null post acts as a wildcard through departEqual and postEqual.
        Iterator iter = this.tdUser_NameListMap.entrySet().iterator();
        HashSet userIds = new HashSet();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataUser tdu = (TableDataUser) entry.getValue();
            if (this.hasDepartAndPost(tdu, dp, post)) {
                userIds.add(new Long(tdu.getUser().getId()));
            }
        }
        return userIds;
    }

    /**
     * True only when a single job matches both department and post; one job in the department and
     * another with the post do not count.
     */
    private boolean hasDepartAndPost(TableDataUser tdu, Department dp, String post) {
        Iterator jobit = tdu.getJobIterator();
        if (jobit != null) {
            while (jobit.hasNext()) {
                Job job = (Job) jobit.next();
                if (departEqual(job, dp) && postEqual(job, post))
                    return true;
            }
        }
        return false;
    }

    /**
     * Compares by department id, so two departments with the same name but different ids do not
     * match.
     */
    private boolean departEqual(Job job, Department dp) {
        return dp == null ? true : ComparatorUtils.equals(Long.valueOf(job.getDepartmentid()), Long.valueOf(dp.getId()));
    }

    /**
     * Resolves the post name to its id on every call; a non-null name must be a known post, since
     * the lookup result is dereferenced directly.
     */
    private boolean postEqual(Job job, String post) {
        return post == null ? true : ComparatorUtils.equals(Long.valueOf(job.getPostid()), Long.valueOf(findPostByPostName(post).getId()));
    }

    /**
     * Adds a membership link for the user without checking whether one exists; false only for a
     * null role.
     */
    public boolean addSRole(String userName, CustomRole customRole) {
        if (customRole == null)
            return false;
        addSRoleToMap(userName, customRole);
        return true;
    }

    /**
     * Rejects a role whose name is taken; otherwise gives it the smallest free positive id,
     * indexes it by name and id, and passes all roles to writeSRoleTableData. Example: with ids 1,
     * 2 and -1000 present, the new role gets 3.
     */
    public boolean addSRole(CustomRole customRole) {
        if (this.customRoleNameListMap.containsKey(customRole.getRolename())) {
            return false;
        } else {
            customRole.setId(generateID(this.customRoleIDListMap));
            this.customRoleNameListMap.put(customRole.getRolename(), customRole);
            this.customRoleIDListMap.put(new Long(customRole.getId()), customRole);
            TableDataDAOControl.getInstance().writeSRoleTableData(this.customRoleIDListMap.entrySet().iterator());
            return true;
        }
    }

    /**
     * Smallest positive key not in idMap, found by counting up from 1. Example: keys 1, 2 and 4
     * give 3, and an empty map gives 1. Negative keys never block it, and the cost grows with the
     * run of consecutive keys from 1.
     */
    private long generateID(Map idMap) {
        long i = 1;
        while (idMap.get(new Long(i)) != null) i++;
        return i;
    }
    
    /**
     * Counts down from -1000 to the first key not in idMap; with -1000 and -1001 present it
     * returns -1002.
     */
    private long generateNegativeID(Map idMap) {
        long i = SYNCROLEIDSTARTINGID;
        while (idMap.get(new Long(i)) != null) i--;
        return i;
    }

    /**
     * Adds one link with a fresh positive id and passes every link to writeSRole_UserTableData.
     */
    private void addSRoleToMap(String userName, CustomRole customRole) {
        long id = generateID(this.customRoleUserIDMap);
        TableDataSRole_User tds_u = new TableDataSRole_User(id, customRole.getId(), userName);
        this.customRoleUserIDMap.put(new Long(id), tds_u);
        TableDataDAOControl.getInstance().writeSRole_UserTableData(this.customRoleUserIDMap.entrySet().iterator());
    }

    /**
     * Removes only the first link matching both user name and role id. The break right after the
     * removal is needed, because advancing this Hashtable iterator after the map changed throws
     * ConcurrentModificationException. The links are written and true is returned even when
     * nothing matched.
     */
    public boolean removeSRole(String username, CustomRole role) {
        Iterator iter = this.customRoleUserIDMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataSRole_User tds_u = (TableDataSRole_User) entry.getValue();
            if (ComparatorUtils.equals(username, tds_u.getUserName()) && role.getId() == tds_u.getsRoleId()) {
                this.customRoleUserIDMap.remove(entry.getKey());
                break;
            }
        }
        TableDataDAOControl.getInstance().writeSRole_UserTableData(this.customRoleUserIDMap.entrySet().iterator());
        return true;
    }

    /**
     * Drops the role from both role maps and all its membership links, then writes the roles and
     * the links.
     */
    public boolean removeSRole(CustomRole role) {
        this.customRoleNameListMap.remove(role.getRolename());
        this.customRoleIDListMap.remove(new Long(role.getId()));
        removeUsersFromSRole(role);
        saveSRole();
        return true;
    }

    /**
     * Keys are collected first and removed afterwards, since removing during the scan would make
     * the iterator throw ConcurrentModificationException on its next step.
     */
    private void removeUsersFromSRole(CustomRole role) {
        Iterator iter = this.customRoleUserIDMap.entrySet().iterator();
        List removeKey = new ArrayList();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataSRole_User tds_u = (TableDataSRole_User) entry.getValue();
            if (role.getId() == tds_u.getsRoleId()) {
                removeKey.add(entry.getKey());
            }
        }
        iter = removeKey.iterator();
        while (iter.hasNext())
            this.customRoleUserIDMap.remove(iter.next());
    }

    /**
     * Writes the role table first, then the link table.
     */
    private void saveSRole() {
        TableDataDAOControl.getInstance().writeSRoleTableData(this.customRoleIDListMap.entrySet().iterator());
        TableDataDAOControl.getInstance().writeSRole_UserTableData(this.customRoleUserIDMap.entrySet().iterator());
    }

    //toObj为true，则代表cls全为一个cls,否则，所有为RelationObject互相为元素
    private Set getSetFromList(List list, ClassArrayKey key, boolean toObj) throws CloneNotSupportedException {
        // Clones each bean and wraps the clone as a one-element RelationObject keyed by the bean's
        // id with the given class key; toObj is passed through unchanged.
        Iterator iter = list.iterator();
        Set set = new HashSet();
        while (iter.hasNext()) {
            DAOBean[] values = new DAOBean[1];
            values[0] = (DAOBean) ((DAOBean) iter.next()).clone();
            set.add(RelationObject.getInstance(values[0].getId(), key, values, toObj));
        }
        return set;
    }

    //id为CustomRole主键
    public boolean updateSRoleName(long id, String newName) throws CloneNotSupportedException {

        // Fails when the id is unknown or any role already has the new name, the role itself
        // included, so renaming to the current name returns false. The rename changes the shared
        // object in place, so the id map sees it too and only the name index needs moving.
        CustomRole srole = (CustomRole) this.customRoleIDListMap.get(new Long(id));
        if (srole == null || findSRoleBySRoleName(newName) != null) {
            return false;
        } else {
            this.customRoleNameListMap.remove(srole.getRolename());
            srole.setRolename(newName);
            this.customRoleNameListMap.put(newName, srole);
            TableDataDAOControl.getInstance().writeSRoleTableData(this.customRoleIDListMap.entrySet().iterator());
            return true;
        }
    }

    /**
     * Returns clones of all roles, stored and synced, taken from the name map, so a name held by
     * two ids appears once.
     */
    public List findAllSRole() throws CloneNotSupportedException {
        Iterator roleIt = this.customRoleNameListMap.entrySet().iterator();
        List sRoleList = new ArrayList();
        while (roleIt.hasNext()) {
            Map.Entry entry = (Map.Entry) roleIt.next();
            sRoleList.add(((CustomRole) entry.getValue()).clone());
        }
        return sRoleList;
    }

    //toObj为true，则代表cls全为一个cls,否则，所有为RelationObject互相为元素
    public Set findUserSetBySRoleId(long id, boolean toObj) throws CloneNotSupportedException {
        // Resolves each member name with findUserByUserName, which may trigger the throttled
        // reload, and drops names with no current user. toObj true clones the users through
        // getSetFromList; false wraps the looked-up users directly.
        List idList = getUserNameListBySRoleId(id);
        Iterator iter = idList.iterator();
        if (toObj) {
            List userList = new ArrayList();
            while (iter.hasNext()) {
                User user = findUserByUserName(iter.next().toString());
                if (user != null)
                    userList.add(user);
            }
            return getSetFromList(userList, ClassArrayKey.getInstance(new Class[]{User.class}), toObj);
        }
        Set idset = new HashSet();
        while (iter.hasNext()) {
            User user = findUserByUserName(iter.next().toString());
            if (user == null)
                continue;
            User[] users = new User[1];
            users[0] = user;
            idset.add(RelationObject.getInstance(user.getId(), ClassArrayKey.getInstance(new Class[]{User.class}), users, toObj));
        }
        return idset;
    }

    /**
     * User names of every link for the role id; a name linked twice appears twice.
     */
    private List getUserNameListBySRoleId(long id) {
        Iterator iter = this.customRoleUserIDMap.entrySet().iterator();
        List userList = new ArrayList();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataSRole_User tds_u = (TableDataSRole_User) entry.getValue();
            if (id == tds_u.getsRoleId())
                userList.add(tds_u.getUserName());
        }
        return userList;
    }

    /**
     * Adds links for users found by id in the cache who are not yet members; unknown users are
     * skipped. The member list is read once before the loop, and all links are written once at the
     * end.
     */
    public void addUsersToSRole(CustomRole customRole, Set userSet) {
        Iterator iter = userSet.iterator();
        List nameList = getUserNameListBySRoleId(customRole.getId());
        while (iter.hasNext()) {
            User user = (User) iter.next();
            TableDataUser tdUser = (TableDataUser) this.tdUser_idListMap.get(new Long(user.getId()));
            if (tdUser != null && !nameList.contains(tdUser.getUserName())) {
                long id = generateID(this.customRoleUserIDMap);
                TableDataSRole_User tds_u = new TableDataSRole_User(id, customRole.getId(), tdUser.getUserName());
                this.customRoleUserIDMap.put(id, tds_u);
            }
        }
        TableDataDAOControl.getInstance().writeSRole_UserTableData(this.customRoleUserIDMap.entrySet().iterator());
    }

    /**
     * Maps the given users to their cached names, then removes every link of this role for those
     * names, duplicates included. Keys are removed after the scan for the same iterator reason as
     * in the private overload.
     */
    public void removeUsersFromSRole(CustomRole customRole, Set userSet) {
        Iterator iter = userSet.iterator();
        List nameList = new ArrayList();
        List removeIds = new ArrayList();
        while (iter.hasNext()) {
            User user = (User) iter.next();
            TableDataUser tdUser = (TableDataUser) this.tdUser_idListMap.get(new Long(user.getId()));
            if (tdUser != null)
                nameList.add(tdUser.getUserName());
        }
        iter = this.customRoleUserIDMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataSRole_User tds_u = (TableDataSRole_User) entry.getValue();
            if (nameList.contains(tds_u.getUserName()) && customRole.getId() == tds_u.getsRoleId())
                removeIds.add(entry.getKey());
        }
        iter = removeIds.iterator();
        while (iter.hasNext())
            this.customRoleUserIDMap.remove(iter.next());
        TableDataDAOControl.getInstance().writeSRole_UserTableData(this.customRoleUserIDMap.entrySet().iterator());
    }

    /**
     * Builds a new Post from the name found for the id; null when the id is unknown.
     */
    public Post findPostById(long id) {
        String postName = findPostNameById(id);
        if (postName != null) {
            Post p = new Post(id);
            p.setPostname(postName);
            return p;
        }
        return null;
    }

    /**
     * Builds a new Post for every entry, the catch-all post included.
     */
    public List findAllPost() {
        List postList = new ArrayList();
        Iterator iter = this.id_postMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Post p = new Post(((Long) entry.getValue()).longValue());
            p.setPostname(entry.getKey().toString());
            postList.add(p);
        }
        return postList;
    }

    /**
     * Looks up the id by exact post name; null for an unknown name.
     */
    public Post findPostByPostName(String postname) {
        Long id = (Long) this.id_postMap.get(postname);
        if (id != null) {
            Post p = new Post(id.longValue());
            p.setPostname(postname);
            return p;
        }
        return null;
    }

    /**
     * Returns the cached Department itself, not a clone as findAllDepartment does, so changes to
     * it change the cache.
     */
    public Department findDepartmentByID(long id) {
        return (Department) this.dp_idMap.get(id);
    }

    /**
     * Clones every department, the catch-all one included.
     */
    public List findAllDepartment() throws CloneNotSupportedException {
        List dpList = new ArrayList();
        Iterator iter = this.dp_idMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Department dp = (Department) ((Department) entry.getValue()).clone();
            dpList.add(dp);
        }
        return dpList;
    }

    /**
     * Returns the first department with this name and parent id as the cached object; with
     * duplicates, which comes first follows the map's iteration order.
     */
    public Department findDepartmentByDPNameAndPid(String dname, long pid) throws CloneNotSupportedException {
        Iterator iter = this.dp_idMap.values().iterator();
        while (iter.hasNext()) {
            Department department = (Department) iter.next();
            if (ComparatorUtils.equals(department.getName(), dname) && (ComparatorUtils.equals(Long.valueOf(department.getPid()), Long.valueOf(pid)))) {
                return department;
            }
        }
        return null;
    }

    /**
     * For the given department id, pairs each job in it with its Post and its user, wrapped as a
     * RelationObject keyed by the user id; jobs whose post id is unknown are skipped. An unknown
     * department gives an empty iterator. The iterator runs over a fresh set, so later cache
     * changes do not reach it.
     */
    public Iterator findUserAndPostIterator(long id, boolean toObj) {
        Department dp = findDepartmentByID(id);
        Set roSet = new HashSet();
        if (dp != null) {
            Iterator iter = this.tdUser_idListMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                TableDataUser tdu = (TableDataUser) entry.getValue();
                Iterator jobIterator = tdu.getJobIterator();
                while (jobIterator.hasNext()) {
                    Job job = (Job) jobIterator.next();
                    if (id == job.getDepartmentid()) {
                        Post p = findPostById(job.getPostid());
                        User user = tdu.getUser();
                        if (p != null && user != null) {
                            DAOBean[] values = new DAOBean[2];
                            values[0] = p;
                            values[1] = user;
                            roSet.add(RelationObject.getInstance(tdu.getId(), ClassArrayKey.getInstance(new Class[]{Post.class, User.class}), values, toObj));

                        }

                    }
                }
            }
        }
        return roSet.iterator();
    }

    /**
     * Assigns the smallest free id before checking the user, so the id is set on tu even when the
     * user is unknown and nothing is stored. The link records the user name, which lookups turn
     * back into the current id.
     */
    public void saveTask(TaskInfoUser tu) {
        long id = generateID(this.tdTask_idMap);
        tu.setId(id);
        long userId = tu.getUserID();
        User user = findUserByUserId(userId);
        if (user != null) {
            TableDataTask tdTask = new TableDataTask(user.getUsername(), tu);
            this.tdTask_idMap.put(new Long(id), tdTask);
            TableDataDAOControl.getInstance().writeTaskMap(this.tdTask_idMap.entrySet().iterator());
        }

    }

    /**
     * Tasks of one task info id, each rebuilt with its owner's current user id; tasks whose owner
     * name no longer resolves are skipped, and each lookup may trigger the throttled reload.
     */
    public List findTaskByTaskId(long taskInfoId) {
        List resultList = new ArrayList();
        Iterator iter = this.tdTask_idMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataTask tdTask = (TableDataTask) entry.getValue();
            if (taskInfoId == tdTask.getTaskInfoId()) {
                User user = findUserByUserName(tdTask.getUserName());
                if (user == null)
                    continue;
                long userId = user.getId();
                resultList.add(tdTask.getTaskInfoUser(userId));
            }

        }
        return resultList;
    }

    /**
     * Matches tasks by the user's name; the user is looked up inside the loop once per task, with
     * the same result each time. An unknown id gives an empty list.
     */
    public List findTaskByUserId(long userId) {
        List resultList = new ArrayList();
        Iterator iter = this.tdTask_idMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataTask tdTask = (TableDataTask) entry.getValue();
            User user = findUserByUserId(userId);
            if (user == null || !ComparatorUtils.equals(user.getUsername(), tdTask.getUserName())) {
                continue;
            }
            resultList.add(tdTask.getTaskInfoUser(userId));
        }
        return resultList;
    }

    /**
     * All tasks whose owner still resolves, each tagged with that owner's current id.
     */
    public List findAllTask() {
        List resultList = new ArrayList();
        Iterator iter = this.tdTask_idMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataTask tdTask = (TableDataTask) entry.getValue();
            User user = findUserByUserName(tdTask.getUserName());
            if (user == null)
                continue;
            long userId = user.getId();
            resultList.add(tdTask.getTaskInfoUser(userId));
        }
        return resultList;
    }

    /**
     * Same pattern as saveTask: the id is set on the node first, and the favorite is stored and
     * written only when the user id resolves.
     */
    public void saveFavoriteNode(FavoriteNode node) {
        long id = generateID(this.tdFavorite_idMap);
        node.setId(id);
        long userId = node.getUserId();
        User user = findUserByUserId(userId);
        if (user != null) {
            TableDataFavoriteNode tdFnode = new TableDataFavoriteNode(user.getUsername(), node);
            this.tdFavorite_idMap.put(new Long(id), tdFnode);
            TableDataDAOControl.getInstance().writeTableDataFavoriteMap(this.tdFavorite_idMap.entrySet().iterator());
        }

    }

    /**
     * Removes by id and writes the remaining tasks; an unknown id still triggers the write.
     */
    public void removeTask(long id) {
        this.tdTask_idMap.remove(new Long(id));
        TableDataDAOControl.getInstance().writeTaskMap(this.tdTask_idMap.entrySet().iterator());
    }

    /**
     * Returns the favorite only while its owner name still maps to a user, rebuilt with that
     * user's id.
     */
    public FavoriteNode findFavoriteById(long id) {
        TableDataFavoriteNode tdNode = (TableDataFavoriteNode) this.tdFavorite_idMap.get(new Long(id));
        if (tdNode != null) {
            TableDataUser tdUser = (TableDataUser) this.tdUser_NameListMap.get(tdNode.getUserName());
            if (tdUser != null)
                return tdNode.getFavoriteNode(tdUser.getId());
        }
        return null;
    }

    /**
     * Removes every favorite of the node's user with the same entry id, whatever its type, and
     * writes the map even when the user is unknown and nothing was removed.
     */
    public void deleteFavoriteNode(FavoriteNode node) {
        List removeList = new ArrayList();
        Iterator iter = this.tdFavorite_idMap.entrySet().iterator();
        TableDataUser tdUser = (TableDataUser) this.tdUser_idListMap.get(new Long(node.getUserId()));
        if (tdUser != null) {
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                TableDataFavoriteNode tdNode = (TableDataFavoriteNode) entry.getValue();
                if (ComparatorUtils.equals(tdUser.getUserName(), tdNode.getUserName()) && node.getEntryid() == tdNode.getEntryid()) {
                    removeList.add(entry.getKey());
                }
            }
        }
        iter = removeList.iterator();
        while (iter.hasNext())
            this.tdFavorite_idMap.remove(iter.next());
        TableDataDAOControl.getInstance().writeTableDataFavoriteMap(this.tdFavorite_idMap.entrySet().iterator());
    }

    /**
     * Favorites owned by the user's name, rebuilt with the given id; empty when the id is unknown.
     */
    public List findFavoriteNodes(long userid) {
        TableDataUser tdUser = (TableDataUser) this.tdUser_idListMap.get(new Long(userid));
        List favoriteList = new ArrayList();
        if (tdUser != null) {
            Iterator iter = this.tdFavorite_idMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                TableDataFavoriteNode tdNode = (TableDataFavoriteNode) entry.getValue();
                if (ComparatorUtils.equals(tdUser.getUserName(), tdNode.getUserName())) {
                    favoriteList.add(tdNode.getFavoriteNode(userid));
                }
            }
        }
        return favoriteList;
    }

    /**
     * Unlike the node overload, this also matches the type, and writes only when the user is
     * known.
     */
    public void deleteFavoriteNode(long userid, int type, long entryid) {
        TableDataUser tdUser = (TableDataUser) this.tdUser_idListMap.get(new Long(userid));
        if (tdUser != null) {
            List removeList = new ArrayList();
            Iterator iter = this.tdFavorite_idMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                TableDataFavoriteNode tdNode = (TableDataFavoriteNode) entry.getValue();
                if (ComparatorUtils.equals(tdUser.getUserName(), tdNode.getUserName()) && entryid == tdNode.getEntryid()
                        && tdNode.getType() == type) {
                    removeList.add(entry.getKey());
                }
            }
            iter = removeList.iterator();
            while (iter.hasNext())
                this.tdFavorite_idMap.remove(iter.next());
            TableDataDAOControl.getInstance().writeTableDataFavoriteMap(this.tdFavorite_idMap.entrySet().iterator());
        }
    }

    /**
     * Assigns a new id only when the owner is found, so an unknown owner leaves the node and the
     * map untouched.
     */
    public void saveADHOCReportNode(ADHOCReportNode node) {
        long userId = node.getUserId();
        TableDataUser tdUser = (TableDataUser) this.tdUser_idListMap.get(new Long(userId));
        if (tdUser != null) {
            long id = generateID(this.tdADHOCReport_idMap);
            node.setId(id);
            TableDataADHOCReportNode tdNode = new TableDataADHOCReportNode(tdUser.getUserName(), node);
            this.tdADHOCReport_idMap.put(new Long(id), tdNode);
            TableDataDAOControl.getInstance().writeTableDataADHOCReportMap(this.tdADHOCReport_idMap.entrySet().iterator());
        }
    }

    /**
     * Reports owned by the user's name, rebuilt with the given id; empty when the id is unknown.
     */
    public List findADHOCReportNodeByUserId(long userId) {
        List resList = new ArrayList();
        TableDataUser tdUser = (TableDataUser) this.tdUser_idListMap.get(new Long(userId));
        if (tdUser != null) {
            Iterator iter = this.tdADHOCReport_idMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                TableDataADHOCReportNode tdNode = (TableDataADHOCReportNode) entry.getValue();
                if (ComparatorUtils.equals(tdUser.getUserName(), tdNode.getUserName())) {
                    resList.add(tdNode.getADHOCReportNode(userId));
                }
            }
        }
        return resList;
    }

    /**
     * Null when the id is unknown or its owner name no longer resolves to a user.
     */
    public ADHOCReportNode findADHOCReportNodeById(long id) {
        TableDataADHOCReportNode tdNode = (TableDataADHOCReportNode) this.tdADHOCReport_idMap.get(new Long(id));
        if (tdNode == null)
            return null;
        TableDataUser tdUser = (TableDataUser) this.tdUser_NameListMap.get(tdNode.getUserName());
        if (tdUser != null)
            return tdNode.getADHOCReportNode(tdUser.getId());
        else
            return null;
    }

    /**
     * Removes by id and writes the rest; an unknown id still triggers the write.
     */
    public void deleteADHOCReportNodeById(long id) {
        this.tdADHOCReport_idMap.remove(new Long(id));
        TableDataDAOControl.getInstance().writeTableDataADHOCReportMap(this.tdADHOCReport_idMap.entrySet().iterator());
    }

    /**
     * A negative id marks a new node and gets the smallest free id; any other id replaces the
     * entry stored under it. Example: id -1 with keys 1 and 2 present becomes 3. Nothing happens
     * when the owner id is unknown.
     */
    public void saveOrUpdateBIReportNode(BIReportNode node) {
        long userId = node.getUserId();
        TableDataUser tdUser = (TableDataUser) this.tdUser_idListMap.get(new Long(userId));
        if (tdUser != null) {
            long id = (node.getId() < 0) ? generateID(this.tdBIReport_idMap) : node.getId();
            node.setId(id);
            TableDataBIReportNode tdNode = new TableDataBIReportNode(tdUser.getUserName(), node);
            this.tdBIReport_idMap.put(new Long(id), tdNode);
            TableDataDAOControl.getInstance().writeTableDataBIReportMap(this.tdBIReport_idMap.entrySet().iterator());
        }
    }

    /**
     * BI reports owned by the user's name, rebuilt with the given id; empty when the id is
     * unknown.
     */
    public List findBIReportNodeByUserId(long userId) {
        List resList = new ArrayList();
        TableDataUser tdUser = (TableDataUser) this.tdUser_idListMap.get(new Long(userId));
        if (tdUser != null) {
            Iterator iter = this.tdBIReport_idMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                TableDataBIReportNode tdNode = (TableDataBIReportNode) entry.getValue();
                if (ComparatorUtils.equals(tdUser.getUserName(), tdNode.getUserName())) {
                    resList.add(tdNode.getBIReportNode(userId));
                }
            }
        }
        return resList;
    }

    /**
     * Every BI report whose owner still resolves, each rebuilt with that owner's id.
     */
    public List findAllBIReportNode() {
        List resList = new ArrayList();
        Iterator iter = this.tdBIReport_idMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataBIReportNode tdNode = (TableDataBIReportNode) entry.getValue();
            TableDataUser tdUser = (TableDataUser) this.tdUser_NameListMap.get(tdNode.getUserName());
            if (tdUser != null) {
                resList.add(tdNode.getBIReportNode(tdUser.getId()));
            }
        }
        return resList;
    }

    /**
     * Returns the single report with this name whose owner resolves, and null when there is none
     * or a second match follows a resolved one. Example: two reports named "Q1" with known owners
     * give null. If the first match's owner does not resolve, res stays null and a later match is
     * taken instead.
     */
    public BIReportNode findBIReportNodeByName(String name) {
        Iterator it = this.tdBIReport_idMap.entrySet().iterator();
        BIReportNode res = null;
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableDataBIReportNode tdNode = (TableDataBIReportNode) entry.getValue();
            if (ComparatorUtils.equals(name, tdNode.getReportName())) {
                if (res != null)
                    return null;
                TableDataUser tdUser = (TableDataUser) this.tdUser_NameListMap.get(tdNode.getUserName());
                if (tdNode != null && tdUser != null)
                    res = tdNode.getBIReportNode(tdUser.getId());
            }
        }
        return res;
    }

    /**
     * Null when the id is unknown or its owner name no longer resolves.
     */
    public BIReportNode findBIReportNodeById(long id) {
        TableDataBIReportNode tdNode = (TableDataBIReportNode) this.tdBIReport_idMap.get(new Long(id));
        if (tdNode == null)
            return null;
        TableDataUser tdUser = (TableDataUser) this.tdUser_NameListMap.get(tdNode.getUserName());
        if (tdUser != null)
            return tdNode.getBIReportNode(tdUser.getId());
        else
            return null;
    }

    /**
     * Removes by id and writes the rest; an unknown id still triggers the write.
     */
    public void deleteBIReportNodeById(long id) {
        this.tdBIReport_idMap.remove(new Long(id));
        TableDataDAOControl.getInstance().writeTableDataBIReportMap(this.tdBIReport_idMap.entrySet().iterator());
    }

    /**
     * Makes the share links for reportId match userids exactly. Links for users in the array are
     * kept and crossed off, links for other users are removed, and each id left over gets a new
     * link with the smallest free id. Example: links for users 1 and 2 with userids [2, 3] drop
     * user 1, keep 2 and add 3.
     */
    public synchronized void resetSharedByReportIdAndUsers(long reportId, long[] userids) {
        long[] userIdsNeedToAddIntoMapLeft = userids;//用于添加进去map中的权限数组，当前的userids，去掉已经存在于map中的，剩下的就是要添加进去数组的。
        Iterator iter = this.tdBISharedReport_idMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataBISharedReportNode node = (TableDataBISharedReportNode) entry.getValue();
            if (node.getTemplateId() == reportId) {
                long userId = node.getUserId();
                // Each kept link crosses off one occurrence only, so a user id listed twice ends
                // up with two links.
                int existIndex = ArrayUtils.indexOf(userIdsNeedToAddIntoMapLeft, userId);
                if (existIndex >= 0) {
                    userIdsNeedToAddIntoMapLeft = ArrayUtils.remove(userIdsNeedToAddIntoMapLeft, existIndex);
                } else {
                    // Deleting through iter.remove keeps the iteration valid; a direct map remove
                    // here would make the next step throw ConcurrentModificationException.
                    iter.remove();
                }
            }
        }
        for (int i = 0; i < userIdsNeedToAddIntoMapLeft.length; i++) {
            TableDataBISharedReportNode newNode = new TableDataBISharedReportNode(generateID(this.tdBISharedReport_idMap));
            newNode.setTemplateId(reportId);
            newNode.setUserId(userIdsNeedToAddIntoMapLeft[i]);
            this.tdBISharedReport_idMap.put(new Long(newNode.getId()), newNode);
        }
        TableDataDAOControl.getInstance().writeTableDataBISharedReportMap(this.tdBISharedReport_idMap.entrySet().iterator());
    }

    /**
     * Users the template is shared with, skipping links whose user id no longer resolves.
     */
    public synchronized User[] findUsersAccessableOfTemplateId(long templateId) {
        List userList = new ArrayList();
        Iterator iter = this.tdBISharedReport_idMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataBISharedReportNode node = (TableDataBISharedReportNode) entry.getValue();
            if (node.getTemplateId() == templateId) {
                long userId = node.getUserId();
                User userById = findUserByUserId(userId);
                if (userById != null) {
                    userList.add(userById);
                }
            }
        }
        return (User[]) userList.toArray(new User[userList.size()]);
    }

    /**
     * Template ids shared with the user; the array grows by one copy per match through
     * ArrayUtils.add, and the user id is not checked.
     */
    public long[] findTemplateIdsAccessable4UserId(long userId) {
        long[] ret = new long[0];
        Iterator iter = this.tdBISharedReport_idMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TableDataBISharedReportNode node = (TableDataBISharedReportNode) entry.getValue();
            if (node.getUserId() == userId) {
                ret = ArrayUtils.add(ret, node.getTemplateId());
            }
        }
        return ret;
    }

    /**
     * Null when the id is unknown or getJRoleByTdJRole cannot resolve the stored role.
     */
    public CompanyRole findJRoleByCompanyRoleID(long id) {
        TableDataJRole tdJRole = (TableDataJRole) this.companyRoleIDListMap.get(new Long(id));
        return getJRoleByTdJRole(tdJRole);
    }

    /**
     * Builds a CompanyRole only when the stored role has a department id, that department is
     * loaded and its post name has an id; otherwise null. Roles whose department or post is absent
     * from the current user table are therefore hidden from every finder built on this.
     */
    private CompanyRole getJRoleByTdJRole(TableDataJRole tdJRole) {
        if (tdJRole != null) {
            Long did = tdJRole.getDpId();
            if(did != null){
                Department dp = (Department) this.dp_idMap.get(did);
                Long postId = (Long) this.id_postMap.get(tdJRole.getPostName());
                if (dp != null && postId != null) {
                    CompanyRole role = new CompanyRole(tdJRole.getId());
                    role.setDepartmentId(did);
                    role.setPostId(postId);
                    role.setDescription(tdJRole.getDescription());
                    return role;
                }
            }
        }
        return null;
    }

    //      返回jrole数组，已更新，权限表格未变动
    public List findAllJRole() {
        // Every company role that resolves; unresolved ones are left out rather than returned
        // half-filled.
        Iterator iter = this.companyRoleIDListMap.entrySet().iterator();
        List jroleList = new ArrayList();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            CompanyRole role = getJRoleByTdJRole((TableDataJRole) entry.getValue());
            if (role != null) {
                jroleList.add(role);
            }
        }
        return jroleList;
    }

    /**
     * Adds a company role for the given department and post ids unless one with the same
     * department id and post name exists; both ids must resolve, or nothing happens. The role's id
     * is set only when it is added, and only then are all roles written.
     */
    public void saveJRole(CompanyRole role) {
        Department depart = findDepartmentByID(role.getDepartmentId());
        String postName = findPostNameById(role.getPostId());
        if (depart != null && postName != null) {
            Iterator iter = this.companyRoleIDListMap.entrySet().iterator();
            boolean repeat = false;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                TableDataJRole tdJRole = (TableDataJRole) entry.getValue();
                if (ComparatorUtils.equals(Long.valueOf(depart.getId()), tdJRole.getDpId()) && ComparatorUtils.equals(postName, tdJRole.getPostName())) {
                    repeat = true;
                }
            }
            if (!repeat) {
                long id = generateID(this.companyRoleIDListMap);
                role.setId(id);
                TableDataJRole tdJRole = new TableDataJRole(id);
                tdJRole.setDpName(depart.getName());
                tdJRole.setPostName(postName);
                tdJRole.setDpId(Long.valueOf(depart.getId()));
                tdJRole.setDescription(role.getDescription());
                this.companyRoleIDListMap.put(new Long(id), tdJRole);
                TableDataDAOControl.getInstance().writeJRoleTableData(this.companyRoleIDListMap.entrySet().iterator());
            }

        }
    }

    //    返回jrole数组，已更新，权限表格已更新
    public List findJRoleByPost(Post post) {
        // Turns the post id into its name, then matches company roles by post name and keeps those
        // that resolve; a null or unknown post gives an empty list.
        List roleList = new ArrayList();
        if (post != null) {
            long postId = post.getId();
            String postName = findPostNameById(postId);
            if (postName != null) {
                Iterator iter = this.companyRoleIDListMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    TableDataJRole tdJRole = (TableDataJRole) entry.getValue();
                    if (ComparatorUtils.equals(postName, tdJRole.getPostName())) {
                        CompanyRole role = getJRoleByTdJRole(tdJRole);
                        if (role != null) {
                            roleList.add(role);
                        }
                    }
                }
            }
        }
        return roleList;
    }

    //    返回jrole数组，已更新，权限表格已更新
    public List findJRoleByDepartment(Long mentid) {
        // Keeps resolved roles whose department id equals mentid; a null mentid gives an empty
        // list.
        List roleList = new ArrayList();
        if (mentid != null) {
            Iterator iter = this.companyRoleIDListMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                TableDataJRole tdJRole = (TableDataJRole) entry.getValue();
                CompanyRole role = getJRoleByTdJRole(tdJRole);
                if (role != null && ComparatorUtils.equals(mentid, Long.valueOf(role.getDepartmentId()))) {
                    roleList.add(role);
                }
            }
        }
        return roleList;
    }

    /**
     * Roles with the post whose department is any of mentIds; both arguments must be non-null, as
     * postId is unboxed and mentIds read directly. Example: post 2 with departments [1, 3] keeps
     * the roles for department 1 and 3 with that post.
     */
    public List<CompanyRole> findJRoleByPostAndDepartment(Long postId, Long[] mentIds) {
        List jroleList = this.findJRoleByPost(new Post(postId.longValue()));
        Iterator iter = jroleList.iterator();
        List<CompanyRole> resList = new ArrayList<CompanyRole>();
        while (iter.hasNext()) {
            CompanyRole role = (CompanyRole) iter.next();
            boolean need = false;
            int len = mentIds.length;
            for (int i = 0; i < len; i++) {
                if (role.getDepartmentId() == mentIds[i].longValue()) {
                    need = true;
                    break;
                }
            }
            if (need)
                resList.add(role);
        }
        return resList;
    }

    //    返回jrole对应的权限数组，已更新
    public Set findEntryPrivilegesByJRoleId(long id) {
        // This finder and the ones below return the cached privilege objects themselves in a new
        // set, not clones, and each scans its whole map.
        return getEntryPrivilegeByRoleId(this.companyRolePrivilegeIDMap.entrySet().iterator(), id);
    }

    public Set findDepAndCRolePrivilegeByCompanyRoleId(long id) {
        return getDepAndCRolePrivilegeByRoleId(this.companyRoleDepAndCRoleIDMap.entrySet().iterator(), id);
    }

    public Set findTemplatePrivilegeByCompanyRoleId(long id) {
        return getTemplatePrivilegeByRoleId(this.companyRoleTemplateIDMap.entrySet().iterator(), id);
    }

    public Set findDataConnectionPrivilegesByCompanyRoleId(long id) {
        return getDataConnectionPrivilegeByRoleId(this.companyRoleDataConnectionIDMap.entrySet().iterator(), id);
    }


    public Set findTemplatePrivilegeByCustomRoleId(long id) {
        return getTemplatePrivilegeByRoleId(this.customRoleTemplateIDMap.entrySet().iterator(), id);
    }

    public Set findTemplatePrivilegeByCustomRoleName(String roleName) {
        return getTemplatePrivilegeByRoleName(this.customRoleTemplateIDMap.entrySet().iterator(), roleName);
    }

    public Set findDataConnectionPrivilegesByCustomRoleId(long id) {
        return getDataConnectionPrivilegeByRoleId(this.customRoleDataConnectionIDMap.entrySet().iterator(), id);
    }

    /**
     * Unlike the by-id variant, the by-name result holds connection name strings, not privilege
     * objects.
     */
    public Set findDataConnectionPrivilegesByCustomRoleName(String roleName) {
        return getDataConnectionPrivilegeByRoleName(this.customRoleDataConnectionIDMap.entrySet().iterator(), roleName);
    }

    public Set findDepAndCRolePrivilegeByCustomRoleId(long id) {
        return getDepAndCRolePrivilegeByRoleId(this.customRoleDepAndCRoleIDMap.entrySet().iterator(), id);
    }

    public Set findDepAndCRolePrivilegeByCustomRoleName(String roleName) {
        return getDepAndCRolePrivilegeByRoleName(this.customRoleDepAndCRoleIDMap.entrySet().iterator(), roleName);
    }

    //    返回jrole对应的权限数组，已更新
    public Set findESPrivilegesByJRoleId(long id) {
        return getESPrivilegeByRoleId(this.companyRoleESPrivilegeIDMap.entrySet().iterator(), id);
    }

    public Set findEntryPrivilegesBySRoleId(long id) {
        return getEntryPrivilegeByRoleId(this.customRolePrivilegeIDMap.entrySet().iterator(), id);
    }

    public Set findEntryPrivilegesBySRoleName(String name) {
        return getEntryPrivilegeByRoleName(this.customRolePrivilegeIDMap.entrySet().iterator(), name);
    }

    public Set findESPrivilegesBySRoleId(long id) {
        return getESPrivilegeByRoleId(this.customRoleESPrivilegeIDMap.entrySet().iterator(), id);
    }

    /**
     * Matches by role id only; the by-name variants match the role name that custom privilege rows
     * carry.
     */
    private Set getEntryPrivilegeByRoleId(Iterator iter, long id) {
        Set set = new HashSet();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            RoleEntryPrivilege rep = (RoleEntryPrivilege) entry.getValue();
            if (rep.getRoleId() == id) {
                set.add(rep);
            }
        }
        return set;
    }

    /**
     * Casts every value to CustomRoleEntryPrivilege, so it suits only maps holding custom role
     * rows.
     */
    private Set getEntryPrivilegeByRoleName(Iterator iter, String name) {
        Set set = new HashSet();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            CustomRoleEntryPrivilege rep = (CustomRoleEntryPrivilege) entry.getValue();
            if (ComparatorUtils.equals(rep.getRoleName(), name)) {
                set.add(rep);
            }
        }
        return set;
    }

    /**
     * Matches ES privileges by role id only.
     */
    private Set getESPrivilegeByRoleId(Iterator iter, long id) {
        Set set = new HashSet();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            RoleESPrivilege rep = (RoleESPrivilege) entry.getValue();
            if (rep.getRoleId() == id) {
                set.add(rep);
            }
        }
        return set;
    }

    /**
     * Matches by role id only, against the lower-case getRoleid accessor of this privilege type.
     */
    private Set getDepAndCRolePrivilegeByRoleId(Iterator iter, long id) {
        Set set = new HashSet();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            RoleDepAndCRolePrivilege rdp = (RoleDepAndCRolePrivilege) entry.getValue();
            if (rdp.getRoleid() == id) {
                set.add(rdp);
            }
        }
        return set;
    }

    /**
     * Casts every value to CustomRoleDepAndCRolePrivilege and matches its role name.
     */
    private Set getDepAndCRolePrivilegeByRoleName(Iterator iter, String roleName) {
        Set set = new HashSet();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            CustomRoleDepAndCRolePrivilege rdp = (CustomRoleDepAndCRolePrivilege) entry.getValue();
            if (ComparatorUtils.equals(rdp.getRoleName(), roleName)) {
                set.add(rdp);
            }
        }
        return set;
    }

    /**
     * Returns the privilege objects whose role id equals id.
     */
    private Set getDataConnectionPrivilegeByRoleId(Iterator ite, long id) {
        Set set = new HashSet();
        while (ite.hasNext()) {
            Map.Entry entry = (Map.Entry) ite.next();
            RoleDataConnectionPrivilege rdp = (RoleDataConnectionPrivilege) entry.getValue();
            if (rdp.getRoleId() == id) {
                set.add(rdp);
            }
        }
        return set;
    }

    /**
     * Adds rdp.getName(), so the set holds connection names, and a name granted twice collapses
     * into one element.
     */
    private Set getDataConnectionPrivilegeByRoleName(Iterator ite, String roleName) {
        Set set = new HashSet();
        while (ite.hasNext()) {
            Map.Entry entry = (Map.Entry) ite.next();
            CustomRoleDataConnectionPrivilege rdp = (CustomRoleDataConnectionPrivilege) entry.getValue();
            if (ComparatorUtils.equals(rdp.getRoleName(), roleName)) {
                set.add(rdp.getName());
            }
        }
        return set;
    }

    /**
     * Returns the template privilege objects whose role id equals id.
     */
    private Set getTemplatePrivilegeByRoleId(Iterator ite, long id) {
        Set set = new HashSet();
        while (ite.hasNext()) {
            Map.Entry entry = (Map.Entry) ite.next();
            RoleTemplatePrivilege rtp = (RoleTemplatePrivilege) entry.getValue();
            if (rtp.getRoleId() == id) {
                set.add(rtp);
            }
        }
        return set;
    }

    /**
     * Casts every value to CustomRoleTemplatePrivilege and matches its role name.
     */
    private Set getTemplatePrivilegeByRoleName(Iterator ite, String roleName) {
        Set set = new HashSet();
        while (ite.hasNext()) {
            Map.Entry entry = (Map.Entry) ite.next();
            CustomRoleTemplatePrivilege rtp = (CustomRoleTemplatePrivilege) entry.getValue();
            if (ComparatorUtils.equals(rtp.getRoleName(), roleName)) {
                set.add(rtp);
            }
        }
        return set;
    }

    //	    返回jrole对应的权限数组，已更新
    public Set findModulePrivilegesByJRoleId(long id) throws CloneNotSupportedException {
        // Company role module privileges by role id, as cached objects.
        return getModulePrivilegeByRoldId(this.companyRoleModuleIDMap.entrySet().iterator(), id);
    }

    //	    返回srole对应的权限数组，已更新
    public Set findModulePrivilegesBySRoleId(long id) throws CloneNotSupportedException {
        return getModulePrivilegeByRoldId(this.customRoleModuleIDMap.entrySet().iterator(), id);
    }

    /**
     * Custom role module privileges matched by role name rather than id.
     */
    public Set findModulePrivilegeBySRoleName(String roleName) throws CloneNotSupportedException {
        return getModulePrivilegeByRoleName(this.customRoleModuleIDMap.entrySet().iterator(), roleName);
    }

    /**
     * Casts every value to CustomRoleModulePrivilege, so it suits only the custom role module map.
     */
    private Set getModulePrivilegeByRoleName(Iterator iter, String name) {
        Set set = new HashSet();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            CustomRoleModulePrivilege rmp = (CustomRoleModulePrivilege) entry.getValue();
            if (ComparatorUtils.equals(rmp.getRoleName(), name)) {
                set.add(rmp);
            }
        }
        return set;
    }

    //    根据roleId在ModulePrivilege的Map中找出所有的权限
    private Set getModulePrivilegeByRoldId(Iterator iter, long id) throws CloneNotSupportedException {
        // Collects every module privilege whose role id equals id; nothing is cloned despite the
        // declared exception.
        Set resSet = new HashSet();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            RoleModulePrivilege rmp = (RoleModulePrivilege) entry.getValue();
            if (rmp.getRoleId() == id) {
                resSet.add(rmp);
            }
        }
        return resSet;
    }

    /**
     * An empty set when initRolePlateIDMap never loaded a map for this plate.
     */
    public Set findPrivilegesByCompanyRoleIDWithPlateName(long id, String plateName) throws CloneNotSupportedException {
        Map companyMap = (Map) this.companyRolePlateIDMap.get(plateName);
        if (companyMap == null) {
            return new HashSet();
        }
        return getPrivilegesByRoleIdWithPlateName(companyMap.entrySet().iterator(), id, plateName);
    }

    public Set findPrivilegesByCustomRoleIDWithPlateName(long id, String plateName) throws CloneNotSupportedException {
        Map customMap = (Map) this.customRolePlateIDMap.get(plateName);
        if (customMap == null) {
            return new HashSet();
        }
        return getPrivilegesByRoleIdWithPlateName(customMap.entrySet().iterator(), id, plateName);
    }

    /**
     * Each matching privilege's entry id becomes a plate-specific object through PlateFactory,
     * which getSetFromList then clones and wraps with the plate's relation class as key.
     */
    private Set getPrivilegesByRoleIdWithPlateName(Iterator iter, long id, String plateName) throws CloneNotSupportedException {
        List resList = new ArrayList();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            RoleEntryPrivilege rep = (RoleEntryPrivilege) entry.getValue();
            if (rep.getRoleId() == id) {
                resList.add(PlateFactory.createPrivilegeObject4Plate(rep.getEntryid(), plateName));
            }
        }
        return getSetFromList(resList, ClassArrayKey.getInstance(new Class[]{PlateFactory.getRelationClassWithPlateName(plateName)}), false);
    }

    /**
     * Resolves the role first; an unknown id, or a role getJRoleByTdJRole cannot resolve, makes
     * the update return false without changes.
     */
    public boolean updateJRoleEntryPrivileges(long id, List addList, List removeList) {
        CompanyRole role = findJRoleByCompanyRoleID(id);
        return updateRoleEntryPrivileges(role, addList, removeList, this.companyRolePrivilegeIDMap, true);
    }

    public boolean updateJRoleTemplatePrivileges(long id, List addList, List removeList) {
        CompanyRole role = findJRoleByCompanyRoleID(id);
        return updateRoleTemplatePrivileges(role, addList, removeList, this.companyRoleTemplateIDMap, true);
    }

    /**
     * A custom role id that does not resolve makes the update return false without changes.
     */
    public boolean updateSRoleTemplatePrivileges(long id, List addList, List removeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleID(id);
        return updateRoleTemplatePrivileges(role, addList, removeList, this.customRoleTemplateIDMap, false);
    }

    public boolean updateJRoleDataConnectionPrivileges(long id, List addList, List removeList) {
        CompanyRole role = findJRoleByCompanyRoleID(id);
        return updateRoleDataConnectionPrivileges(role, addList, removeList, this.companyRoleDataConnectionIDMap, true);
    }

    public boolean updateSRoleDataConnectionPrivileges(long id, List addList, List removeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleID(id);
        return updateRoleDataConnectionPrivileges(role, addList, removeList, this.customRoleDataConnectionIDMap, false);
    }

    /**
     * Resolves the role by name, so synced roles with negative ids can be targeted without knowing
     * their id.
     */
    public boolean updateSRoleDataConnectionPrivileges(String roleName, List addList, List removeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleName(roleName);
        return updateRoleDataConnectionPrivileges(role, addList, removeList, this.customRoleDataConnectionIDMap, false);
    }

    public boolean updateSRoleTemplatePrivileges(String roleName, List addList, List removeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleName(roleName);
        return updateRoleTemplatePrivileges(role, addList, removeList, this.customRoleTemplateIDMap, false);
    }

    public boolean updateJRoleESPrivileges(long id, List addList, List removeList) {
        CompanyRole role = findJRoleByCompanyRoleID(id);
        return updateRoleESPrivileges(role, addList, removeList, this.companyRoleESPrivilegeIDMap, true);
    }

    public boolean updateSRoleEntryPrivileges(long id, List addList, List removeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleID(id);
        return updateRoleEntryPrivileges(role, addList, removeList, this.customRolePrivilegeIDMap, false);
    }

    public boolean updateSRoleEntryPrivileges(String name, List addList, List removeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleName(name);
        return updateRoleEntryPrivileges(role, addList, removeList, this.customRolePrivilegeIDMap, false);
    }

    public boolean updateSRoleESPrivileges(long id, List addList, List removeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleID(id);
        return updateRoleESPrivileges(role, addList, removeList, this.customRoleESPrivilegeIDMap, false);
    }


    /**
     * The dep-and-role helper does not write, so this caller writes the company map after a
     * successful update.
     */
    public boolean updateCompanyRoleDepAndCRolePrivileges(long id, List addList, List removeList) {
        CompanyRole role = findJRoleByCompanyRoleID(id);
        if (updateRoleDepAndCRolePrivileges(role, addList, removeList, this.companyRoleDepAndCRoleIDMap, true)) {
            TableDataDAOControl.getInstance().writeCompanyRoleDepAndCRolePrivilegeTableData(this.companyRoleDepAndCRoleIDMap.entrySet().iterator());
            return true;
        }
        return false;
    }

    /**
     * Writes the custom dep-and-role map only after the helper reports success.
     */
    public boolean updateCustomRoleDepAndCRolePrivileges(long id, List addList, List removeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleID(id);
        if (updateRoleDepAndCRolePrivileges(role, addList, removeList, this.customRoleDepAndCRoleIDMap, false)) {
            TableDataDAOControl.getInstance().writeCustomRoleDepAndCRolePrivilegeTableData(this.customRoleDepAndCRoleIDMap.entrySet().iterator());
            return true;
        }
        return false;
    }

    /**
     * Same as the id overload, with the role resolved by name.
     */
    public boolean updateCustomRoleDepAndCRolePrivileges(String roleName, List addList, List removeList) throws Exception {
        CustomRole role = findSRoleBySRoleName(roleName);
        if (updateRoleDepAndCRolePrivileges(role, addList, removeList, this.customRoleDepAndCRoleIDMap, false)) {
            TableDataDAOControl.getInstance().writeCustomRoleDepAndCRolePrivilegeTableData(this.customRoleDepAndCRoleIDMap.entrySet().iterator());
            return true;
        }
        return false;
    }

    //	    更新jrole对应的权限数组，已更新,已更新到权限表格
    private boolean updateRoleTemplatePrivileges(DAOBean role, List addList, List removeList, Map table, boolean isJRole) {
        // Edits the map in place through makeTemplateTable, which returns the same map, then
        // passes the whole map to the company or custom write method.
        if (role != null) {
            table = makeTemplateTable(role, addList, removeList, table, isJRole);
            if (isJRole) {
                TableDataDAOControl.getInstance().writeJRoleTemplatePrivilegeTableData(table.entrySet().iterator());
            } else {
                TableDataDAOControl.getInstance().writeSRoleTemplatePrivilegeTableData(table.entrySet().iterator());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same flow as updateRoleTemplatePrivileges, for data connection privileges through
     * makeDataConnectionTable.
     */
    private boolean updateRoleDataConnectionPrivileges(DAOBean role, List addList, List removeList, Map table, boolean isJRole) {
        if (role != null) {
            table = makeDataConnectionTable(role, addList, removeList, table, isJRole);
            if (isJRole) {
                TableDataDAOControl.getInstance().writeJRoleDataConnectionPrivilegeTableData(table.entrySet().iterator());
            } else {
                TableDataDAOControl.getInstance().writeSRoleDataConnectionPrivilegeTableData(table.entrySet().iterator());
            }
            return true;
        } else {
            return false;
        }
    }

    //    更新jrole对应的权限数组，已更新,已更新到权限表格
    private boolean updateRoleEntryPrivileges(DAOBean role, List addList, List removeList, Map table, boolean isJRole) {
        // makeTable runs removals before additions, so an entry listed in both lists in one call
        // ends up as one fresh row with the new flags.
        if (role != null) {
            table = makeTable(role, addList, removeList, table, isJRole);
            if (isJRole) {
                TableDataDAOControl.getInstance().writeJRoleEnrtyPrivilegeTableData(table.entrySet().iterator());
            } else {
                TableDataDAOControl.getInstance().writeSRoleEnrtyPrivilegeTableData(table.entrySet().iterator());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes, then adds; the caller writes. A null table is treated as nothing to do and reports
     * success.
     */
    private boolean updateRoleDepAndCRolePrivileges(DAOBean role, List addList, List removeList, Map table, boolean isCompanyRole) {
        if (role != null) {
            if (table == null) return true;
            removeDepAndCRolePrivilege(role, removeList, table, isCompanyRole);
            addRoleDepAndCRolePrivilege(role, addList, table, isCompanyRole);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each added item is read as text: the first character is the type and the rest the department
     * or role id, which may be negative. Example: "2-1005" gives type 2 and id -1005, and "15"
     * gives type 1 and id 5. Custom roles store a CustomRoleDepAndCRolePrivilege carrying the role
     * name under the same privilege id.
     */
    private void addRoleDepAndCRolePrivilege(DAOBean role, List addList, Map table, boolean isCompanyRole) {
        if (addList != null && !addList.isEmpty()) {
            Iterator iter = addList.iterator();
            while (iter.hasNext()) {
                String didstr = String.valueOf(iter.next());
                RoleDepAndCRolePrivilege rdp = new RoleDepAndCRolePrivilege();
                // Generated per item after the earlier puts, so ids within one call stay distinct
                // and fill gaps left by removals.
                long privilegeId = generateID(table);
                rdp.setId(privilegeId);
                rdp.setRoleid(role.getId());
                rdp.setType(Integer.parseInt(didstr.substring(0, 1)));
                if (didstr.substring(1).startsWith("-"))
                    rdp.setDeporcroleid(0 - Long.parseLong(didstr.substring(2)));
                else
                    rdp.setDeporcroleid(Long.parseLong(didstr.substring(1)));
                if (!isCompanyRole) {
                    rdp = new CustomRoleDepAndCRolePrivilege(rdp.getRoleid(), rdp.getType(), rdp.getDeporcroleid(), ((CustomRole) role).getRolename());
                    rdp.setId(privilegeId);
                }
                table.put(privilegeId, rdp);
            }
        }
    }

    /**
     * For each row of this role, removes it when any encoded item matches its type and id. Items
     * starting with "2" are type 2; anything else is read as type 1 with the id after the first
     * character. Example: "15" removes the type 1 row for id 5, and "2-3" the type 2 row for id
     * -3.
     */
    private void removeDepAndCRolePrivilege(DAOBean role, List removeList, Map table, boolean isJRole) {
        if (removeList != null && !removeList.isEmpty()) {
            List removeIdList = new ArrayList();
            Iterator iter = table.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                RoleDepAndCRolePrivilege rdp = (RoleDepAndCRolePrivilege) entry.getValue();
                if (isSameRole(rdp, role)) {
                    Iterator removeIter = removeList.iterator();
                    while (removeIter.hasNext()) {
                        String depAndCRoleIdStr = String.valueOf(removeIter.next());
                        long type;
                        long did;
                        if (depAndCRoleIdStr.startsWith("2")) {
                            type = 2;
                            if (depAndCRoleIdStr.substring(1).startsWith("-"))
                                did = 0 - Long.parseLong(depAndCRoleIdStr.substring(2));
                            else
                                did = Long.parseLong(depAndCRoleIdStr.substring(1));
                        } else {
                            type = 1;
                            did = Long.parseLong(depAndCRoleIdStr.substring(1));
                        }
                        if (rdp.getDeporcroleid() == did && rdp.getType() == type) {
                            removeIdList.add(entry.getKey());
                            break;
                        }
                    }
                }
            }
            // Keys are removed only after the scan, so the entry-set iterator is never advanced
            // after a change.
            iter = removeIdList.iterator();
            while (iter.hasNext()) {
                table.remove(iter.next());
            }
        }
    }

    /**
     * Same flow for ES privileges through makeESTable.
     */
    private boolean updateRoleESPrivileges(DAOBean role, List addList, List removeList, Map table, boolean isJRole) {
        if (role != null) {
            table = makeESTable(role, addList, removeList, table, isJRole);
            if (isJRole) {
                TableDataDAOControl.getInstance().writeJRoleESPrivilegeTableData(table.entrySet().iterator());
            } else {
                TableDataDAOControl.getInstance().writeSRoleESPrivilegeTableData(table.entrySet().iterator());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes this role's rows whose connection name is in removeList, then adds one row per name
     * with view 1. Company roles get a plain RoleDataConnectionPrivilege, custom roles the
     * subclass carrying the role name. Adding a name the role already has creates a second row.
     */
    private Map makeDataConnectionTable(DAOBean role, List addList, List removeList, Map table, boolean isJRole) {
        if (removeList != null && !removeList.isEmpty()) {
            List removeIdList = new ArrayList();
            Iterator iter = table.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                RoleDataConnectionPrivilege rdp = (RoleDataConnectionPrivilege) entry.getValue();
                if (isSameRole(rdp, role)) {
                    Iterator removeIter = removeList.iterator();
                    while (removeIter.hasNext()) {
                        String removeConnectionName = String.valueOf(removeIter.next());
                        if (ComparatorUtils.equals(rdp.getName(), removeConnectionName)) {
                            removeIdList.add(entry.getKey());
                            break;
                        }

                    }
                }
            }
            iter = removeIdList.iterator();
            while (iter.hasNext()) {
                table.remove(iter.next());
            }
        }
        if (addList != null && !addList.isEmpty()) {
            Iterator iter = addList.iterator();
            while (iter.hasNext()) {
                String connectionName = String.valueOf(iter.next());
                RoleDataConnectionPrivilege rdp = new RoleDataConnectionPrivilege();
                long privilegeId = generateID(table);
                rdp.setId(privilegeId);
                rdp.setRoleId(role.getId());
                rdp.setName(connectionName);
                rdp.setView(1);
                if (!isJRole) {
                    rdp = new CustomRoleDataConnectionPrivilege(role.getId(), connectionName, 1, ((CustomRole) role).getRolename());
                    rdp.setId(privilegeId);
                }
                table.put(privilegeId, rdp);
            }
        }
        return table;
    }

    /**
     * Removal matches this role's rows by template path only; page, write and design of the remove
     * items are ignored. Added items get a new id and the role id; company roles store the
     * caller's object itself, while custom roles store a new object built from its fields plus the
     * role name.
     */
    private Map makeTemplateTable(DAOBean role, List addList, List removeList, Map table, boolean isJrole) {
        if (removeList != null && !removeList.isEmpty()) {
            List removeIdList = new ArrayList();
            Iterator iter = table.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                RoleTemplatePrivilege rtp = (RoleTemplatePrivilege) entry.getValue();
                if (isSameRole(rtp, role)) {
                    Iterator removeIter = removeList.iterator();
                    while (removeIter.hasNext()) {
                        RoleTemplatePrivilege removeRtp = (RoleTemplatePrivilege) removeIter.next();
                        if (ComparatorUtils.equals(rtp.getPath(), removeRtp.getPath())) {
                            removeIdList.add(entry.getKey());
                            break;
                        }

                    }
                }
            }
            iter = removeIdList.iterator();
            while (iter.hasNext()) {
                table.remove(iter.next());
            }
        }
        if (addList != null && !addList.isEmpty()) {
            Iterator iter = addList.iterator();
            while (iter.hasNext()) {
                RoleTemplatePrivilege rtp = (RoleTemplatePrivilege) iter.next();
                long privilegeId = generateID(table);
                rtp.setId(privilegeId);
                rtp.setRoleId(role.getId());
                if (!isJrole) {
                    rtp = new CustomRoleTemplatePrivilege(role.getId(), rtp.getPath(), rtp.getPage(), rtp.getWrite(), rtp.getDesign(), ((CustomRole) role).getRolename());
                    rtp.setId(privilegeId);
                }
                table.put(privilegeId, rtp);
            }
        }
        return table;
    }

    /**
     * Roles at or below -1000 come from the user table, and their id depends on the order their
     * names first appear there, so it can differ between loads; they are matched by role name.
     * Other roles are matched by role id. Example: custom role "Sales" with id -1001 matches any
     * custom entry row named "Sales", whatever role id that row stores.
     */
    private boolean isSameRole(RoleEntryPrivilege rep, DAOBean role) {
        if (role.getId() <= SYNCROLEIDSTARTINGID) {
            return rep instanceof CustomRoleEntryPrivilege && role instanceof CustomRole && ComparatorUtils.equals(((CustomRoleEntryPrivilege) rep).getRoleName(), ((CustomRole) role).getRolename());
        } else {
            return role.getId() == rep.getRoleId();
        }
    }

    /**
     * Same rule as the entry privilege overload, for module privileges.
     */
    private boolean isSameRole(RoleModulePrivilege rmp, DAOBean role) {
        if (role.getId() <= SYNCROLEIDSTARTINGID) {
            return rmp instanceof CustomRoleModulePrivilege && role instanceof CustomRole && ComparatorUtils.equals(((CustomRoleModulePrivilege) rmp).getRoleName(), ((CustomRole) role).getRolename());
        } else {
            return role.getId() == rmp.getRoleId();
        }
    }

    /**
     * Same rule, for template privileges.
     */
    private boolean isSameRole(RoleTemplatePrivilege rtp, DAOBean role) {
        if (role.getId() <= SYNCROLEIDSTARTINGID) {
            return rtp instanceof CustomRoleTemplatePrivilege && role instanceof CustomRole && ComparatorUtils.equals(((CustomRoleTemplatePrivilege) rtp).getRoleName(), ((CustomRole) role).getRolename());
        } else {
            return role.getId() == rtp.getRoleId();
        }
    }

    /**
     * Same rule, for data connection privileges.
     */
    private boolean isSameRole(RoleDataConnectionPrivilege rdp, DAOBean role) {
        if (role.getId() <= SYNCROLEIDSTARTINGID) {
            return rdp instanceof CustomRoleDataConnectionPrivilege && role instanceof CustomRole && ComparatorUtils.equals(((CustomRoleDataConnectionPrivilege) rdp).getRoleName(), ((CustomRole) role).getRolename());
        } else {
            return role.getId() == rdp.getRoleId();
        }
    }

    /**
     * Same rule, for dep-and-role privileges, whose role id accessor is getRoleid.
     */
    private boolean isSameRole(RoleDepAndCRolePrivilege rdp, DAOBean role) {
        if (role.getId() <= SYNCROLEIDSTARTINGID) {
            return rdp instanceof CustomRoleDepAndCRolePrivilege && role instanceof CustomRole && ComparatorUtils.equals(((CustomRoleDepAndCRolePrivilege) rdp).getRoleName(), ((CustomRole) role).getRolename());
        } else {
            return role.getId() == rdp.getRoleid();
        }
    }

    /**
     * Removes this role's entry rows whose type and entry id match a remove item, then adds one
     * row per add item with its view, authorized and edit flags. Ids come from generateID after
     * the removals, so freed ids are reused. Example: keys 1, 2 and 3, removing row 2 and adding
     * one item gives the new row id 2.
     */
    private Map makeTable(DAOBean role, List addList, List removeList, Map table, boolean isJRole) {
        if (removeList != null && !removeList.isEmpty()) {
            List removeIdList = new ArrayList();
            Iterator iter = table.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                RoleEntryPrivilege rep = (RoleEntryPrivilege) entry.getValue();
                if (isSameRole(rep, role)) {
                    Iterator removeIter = removeList.iterator();
                    while (removeIter.hasNext()) {
                        EntryTypeAndID eti = (EntryTypeAndID) removeIter.next();
                        if (eti.getId() == rep.getEntryid() && eti.getType() == rep.getType()) {
                            removeIdList.add(entry.getKey());
                            break;
                        }
                    }
                }
            }
            iter = removeIdList.iterator();
            while (iter.hasNext()) {
                table.remove(iter.next());
            }

        }
        if (addList != null && !addList.isEmpty()) {
            Iterator iter = addList.iterator();
            while (iter.hasNext()) {
                EntryTypeAndID eti = (EntryTypeAndID) iter.next();
                long privilegeId = generateID(table);
                RoleEntryPrivilege rep = isJRole ? new CompanyRoleEntryPrivilege(privilegeId) : new CustomRoleEntryPrivilege(privilegeId);
                rep.setEntryid(eti.getId());
                rep.setRoleId(role.getId());
                rep.setType(eti.getType());
                rep.setView(eti.getView());
                rep.setAuthorized(eti.getAuthorized());
                rep.setEdit(eti.getEdit());
                if (!isJRole) {
                    ((CustomRoleEntryPrivilege) rep).setRoleName(((CustomRole) role).getRolename());
                }
                table.put(privilegeId, rep);
            }
        }
        return table;
    }

    /**
     * Like makeTable, but rows are matched by role id only, without the name rule of isSameRole,
     * and added rows carry just type and entry id.
     */
    private Map makeESTable(DAOBean role, List addList, List removeList, Map table, boolean isJRole) {
        if (removeList != null && !removeList.isEmpty()) {
            List removeIdList = new ArrayList();
            Iterator iter = table.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                RoleESPrivilege rep = (RoleESPrivilege) entry.getValue();
                if (rep.getRoleId() == role.getId()) {
                    Iterator removeIter = removeList.iterator();
                    while (removeIter.hasNext()) {
                        EntryTypeAndID eti = (EntryTypeAndID) removeIter.next();
                        if (eti.getId() == rep.getEntryid() && eti.getType() == rep.getType()) {
                            removeIdList.add(entry.getKey());
                            break;
                        }
                    }
                }
            }
            iter = removeIdList.iterator();
            while (iter.hasNext()) {
                table.remove(iter.next());
            }
        }
        if (addList != null && !addList.isEmpty()) {
            Iterator iter = addList.iterator();
            while (iter.hasNext()) {
                EntryTypeAndID eti = (EntryTypeAndID) iter.next();
                long privilegeId = generateID(table);
                RoleESPrivilege rep = isJRole ? new CompanyRoleESPrivilege(privilegeId) : new CustomRoleESPrivilege(privilegeId);
                rep.setEntryid(eti.getId());
                rep.setRoleId(role.getId());
                rep.setType(eti.getType());
                table.put(new Long(privilegeId), rep);
            }
        }
        return table;
    }


    /**
     * The shared helper leaves writing to its callers, so this writes the company module map after
     * a successful update.
     */
    public boolean updateJRoleModulePrivileges(long id, List addList, List removeList) {
        CompanyRole role = findJRoleByCompanyRoleID(id);
        if (updateRoleModuleAndPlatesPrivileges(role, addList, removeList, this.companyRoleModuleIDMap, true)) {
            TableDataDAOControl.getInstance().writeJRole_ModulePrivilegeTableData(this.companyRoleModuleIDMap.entrySet().iterator());
            return true;
        }
        return false;
    }

    /**
     * Writes the custom role module map only after the helper reports success.
     */
    public boolean updateSRoleModulePrivileges(long id, List addList, List removeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleID(id);
        if (updateRoleModuleAndPlatesPrivileges(role, addList, removeList, this.customRoleModuleIDMap, false)) {
            TableDataDAOControl.getInstance().writeSRole_ModulePrivilegeTableData(this.customRoleModuleIDMap.entrySet().iterator());
            return true;
        }
        return false;
    }

    /**
     * Same as the id overload, with the role resolved by name.
     */
    public boolean updateSRoleModulePrivileges(String roleName, List addList, List removeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleName(roleName);
        if (updateRoleModuleAndPlatesPrivileges(role, addList, removeList, this.customRoleModuleIDMap, false)) {
            TableDataDAOControl.getInstance().writeSRole_ModulePrivilegeTableData(this.customRoleModuleIDMap.entrySet().iterator());
            return true;
        }
        return false;
    }

    //	    更新role对应的权限数组，由调用方写入权限表格
    private boolean updateRoleModuleAndPlatesPrivileges(DAOBean role, List addList, List removeList, Map table, boolean isJRole) {
        // Shared by the module maps and the plate maps. Removal matches this role's rows by module
        // id only; added items get a fresh id and the role id, and custom roles store a
        // CustomRoleModulePrivilege copy with the role name instead. A null table reports success
        // without changes.
        if (role != null) {
            if (table == null) return true;
            if (removeList != null && !removeList.isEmpty()) {
                List removeIdList = new ArrayList();
                Iterator iter = table.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    RoleModulePrivilege rmp = (RoleModulePrivilege) entry.getValue();
                    if (isSameRole(rmp, role)) {
                        Iterator removeIter = removeList.iterator();
                        while (removeIter.hasNext()) {
                            long mId = ((RoleModulePrivilege) removeIter.next()).getModuleid();
                            if (mId == rmp.getModuleid()) {
                                removeIdList.add(entry.getKey());
                                break;
                            }
                        }

                    }
                }
                iter = removeIdList.iterator();
                while (iter.hasNext()) {
                    table.remove(iter.next());
                }

            }
            if (addList != null && !addList.isEmpty()) {
                Iterator iter = addList.iterator();
                while (iter.hasNext()) {
                    RoleModulePrivilege rmp = (RoleModulePrivilege) iter.next();
                    long privilegeId = generateID(table);
                    rmp.setId(privilegeId);
                    rmp.setRoleId(role.getId());
                    if (!isJRole) {
                        rmp = new CustomRoleModulePrivilege(rmp.getRoleId(), rmp.getModuleid(), rmp.getView(), rmp.getAuthorized(), ((CustomRole) role).getRolename());
                        rmp.setId(privilegeId);
                    }
                    table.put(privilegeId, rmp);
                }
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * A plate with no loaded map returns true before the role is even checked, so nothing changes
     * and nothing is written.
     */
    public boolean updateCompanyRolePlatePrivileges(long id, List addList, List removeList, String plateName) {
        CompanyRole role = findJRoleByCompanyRoleID(id);
        Map companyMap = (Map) this.companyRolePlateIDMap.get(plateName);
        if (companyMap == null) {
            return true;
        }
        if (updateRoleModuleAndPlatesPrivileges(role, addList, removeList, companyMap, true)) {
            TableDataDAOControl.getInstance().writeJRole_PlatePrivilegeTableData(companyMap.entrySet().iterator(), plateName);
            return true;
        }
        return false;
    }

    /**
     * Same as the company version, using the custom plate map and
     * writeSRole_PlatePrivilegeTableData.
     */
    public boolean updateCustomRolePlatePrivileges(long id, List addList, List removeList, String plateName) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleID(id);
        Map customMap = (Map) this.customRolePlateIDMap.get(plateName);
        if (customMap == null) {
            return true;
        }
        if (updateRoleModuleAndPlatesPrivileges(role, addList, removeList, customMap, true)) {
            TableDataDAOControl.getInstance().writeSRole_PlatePrivilegeTableData(customMap.entrySet().iterator(), plateName);
            return true;
        }
        return false;
    }


}
