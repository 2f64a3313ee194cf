/*
 * Central service for platform users: it finds and checks users, creates, updates and deletes
 * them, assigns them jobs (department and post pairs) and custom roles, and turns users, roles and
 * favourite or report nodes into JSON. Most writes go to the user DAO that FSConfig supplies, and
 * only after the DAO reports success is UserCache brought into line; if the cache update throws,
 * that user's cache entry is dropped so no stale entry for them stays. The root manager is never
 * stored in the DAO. It is built from PrivilegeManager settings under the fixed id -999, and is
 * tested for before the general "negative id is invalid" checks. Read paths that involve
 * privileges or single users go through UserCache, while list queries go straight to the DAO.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.bi.fs.BIReportNode;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StringUtils;
import com.fr.web.platform.entry.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * User control module.
 */
public class UserControl {
    /**
     * Lazily created shared instance, returned by getInstance and used by this class's own calls
     * such as addUser and updateUserPersonalInfo.
     */
    private static UserControl uc;

    public static UserControl getInstance() {
        if (uc == null) {
            uc = new UserControl();
        }
        return uc;
    }

    /**
     * Return super manager's id.
     */
    public long getSuperManagerID() {
        // Fixed id for the root manager. It is negative, so each method that treats negative ids
        // as invalid must compare against this value first, or the root manager would be rejected.
        return -999;
    }

    /**
     * Return the User object with the given name and password.
     * <p>
     * If the name is the root manager's, the system manager user is returned when the password matches.
     * If the input string is empty or doesn't match any known user, return null.
     */
    public User getUser(String username, String password) throws Exception {
        // The root manager name is handled here and never reaches the DAO, so a wrong root
        // password returns null even if a stored user shares that name.
        if (username != null && ComparatorUtils.equals(username, PrivilegeManager.getInstance().getRootManagerName())) {

            // The root password is compared as stored, without encodePassword, unlike DAO users.
            return password != null && ComparatorUtils.equals(password, PrivilegeManager.getInstance().getRootManagerPassword()) ? getSysManagerUser() : null;
        }
        if (StringUtils.isEmpty(username)) {
            return null;
        }

        // The DAO receives the password exactly as passed in. No encoding happens here, so the
        // caller must supply whatever form the DAO expects.
        return FSConfig.getInstance().getControl().getUserDAO().findByUserNameAndPassWord(username, password);
    }

    /**
     * Return the User object with the given name.
     */
    public User getByUserName(String username) throws Exception {
        // Unlike the two-argument lookup, no password is checked for the root manager here.
        if (username != null && ComparatorUtils.equals(username, PrivilegeManager.getInstance().getRootManagerName())) {
            return getSysManagerUser();
        }
        if (StringUtils.isEmpty(username)) {
            return null;
        }

        return FSConfig.getInstance().getControl().getUserDAO().findByUserName(username);
    }

    /**
     * Return User object with the userid.
     */
    public User getUser(long userid) throws Exception {
        // With the id -999 the result is a freshly built root manager; any other negative id gives
        // null, and all non-negative ids are served from UserCache rather than the DAO.
        if (userid == getSuperManagerID()) {
            return getSysManagerUser();
        } else if (userid < 0) {
            return null;
        }

        return UserCache.getUserById(userid);
    }

    /**
     * Return user id with the given user name.
     */
    public Long getUser(String name) throws Exception {
        // Resolves a name to an id: empty gives null, the root manager name gives -999, and any
        // other name is looked up through the DAO.
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        if (ComparatorUtils.equals(name, PrivilegeManager.getInstance().getRootManagerName())) {
            return new Long(getSuperManagerID());
        }
        return new Long(FSConfig.getInstance().getControl().getUserDAO().findByUserName(name).getId());
    }

    /**
     * For cache.
     */
    public void login(long userid) throws Exception {
        // Loads the user into UserCache, which the privilege and role queries below read from.
        UserCache.cache(userid);
    }

    /**
     * Remove cache.
     */
    public void logout(long userId) {
        // Drops the user's cache entry; the next cache-backed query for this id depends on
        // UserCache to load it again.
        UserCache.removeCache(userId);
    }

    /**
     * Add user.
     */
    public boolean addUser(User user) throws Exception {
        // A user whose name equals the root manager name is refused, because lookups by that name
        // never reach the DAO.
        if (user == null || ComparatorUtils.equals(getInstance().getSysManagerUser().getUsername(), user.getUsername())) {
            return false;
        }

        // Passwords are stored encoded; updatePassword later compares the encoded form of the old
        // password against this stored value.
        user.setPassword(encodePassword(user.getPassword()));

        FSContext.setUseingFS();
        // The id is reset to -1 so the result below tells whether save assigned a real,
        // non-negative id.
        user.setId(-1);
        FSConfig.getInstance().getControl().getUserDAO().save(user);

        // Success means the DAO assigned an id of 0 or more; an id still at -1 means nothing was
        // stored.
        return user.getId() >= 0;
    }

    /**
     * Delete user.
     */
    public boolean deleteUser(long userid) throws Exception {
        if (userid < 0) {
            return false;
        }
        // Negative ids, including the root manager's -999, were already refused above, so the root
        // manager can't be deleted here.
        boolean success = FSConfig.getInstance().getControl().getUserDAO().deleteByID(userid);
        if (success) {
            try {
                // Cache clean-up happens only after the DAO delete succeeds.
                UserCache.removeCache(userid);
            } catch (Exception ex2) {
                // If removing just this user fails, the whole cache is cleared instead, so no
                // entry for the deleted user remains.
                UserCache.removeAllCache();
            }
        }
        return success;
    }

    /**
     * Update all information of the user.
     */
    public boolean updateUserAuthInfo(User user) throws Exception {
        // All six fields are read from the given user and passed to the DAO as one update; a null
        // password is passed on as null because encodePassword returns null for it.
        long userid = user.getId();
        String username = user.getUsername();
        String password = user.getPassword();
        String realname = user.getRealname();
        String email = user.getEmail();
        String mobile = user.getMobile();

        // isValidateUser returns true for bad input (negative id, blank username or blank
        // realname), so true here means refuse. For example, id 12 with realname " " returns
        // false.
        if (isValidateUser(userid, username, realname)) {
            return false;
        }
        password = encodePassword(password);

        // The argument order here is (id, username, password, realname, mobile, email), which
        // differs from the order of the getters above.
        boolean success = FSConfig.getInstance().getControl().getUserDAO().update(userid, username, password, realname, mobile, email);
        if (success) {
            // The cache hands out copies, so the cached user is read again from the DAO.
            UserCache.refreshUser(userid);
        }
        return success;
    }

    /**
     * Update part information of the user.
     */
    public boolean updateUserPersonalInfo(User user) throws Exception {
        // The root manager's personal data lives in PrivilegeManager and is saved by writing that
        // resource through the current environment, so this path always reports success.
        if (user.getId() == getInstance().getSuperManagerID()) {
            PrivilegeManager.getInstance().setUserInfo(user.getRealname(), user.getBirthday(), user.isMale(), user.getMobile(), user.getWorkphone(), user.getEmail());
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
            return true;
        } else if (user.getId() < 0) {
            return false;
        }

        // This DAO update takes gender, birthday, mobile and email only; realname and work phone
        // from the user are not passed, and UserCache is not refreshed on this path.
        return FSConfig.getInstance().getControl().getUserDAO().update(user.getId(), user.isMale(), user.getBirthday(), user.getMobile(), user.getEmail());
    }

    /**
     * Update the password of the user.
     */
    public boolean updatePassword(long userid, String oriPassword, String newPassword) throws Exception {
        // For the root manager the old password must equal the stored root password as is. On a
        // mismatch the id -999 falls into the negative-id branch below and returns false instead
        // of throwing.
        if (userid == getSuperManagerID() && ComparatorUtils.equals(oriPassword, PrivilegeManager.getInstance().getRootManagerPassword())) {
            // The root password is saved without encodePassword, which keeps it in the plain form
            // that getUser compares against.
            PrivilegeManager.getInstance().setRootManagerPassword(newPassword);
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
            return true;
        } else if (userid < 0) {
            return false;
        }
        // The current user comes from UserCache, so its password field is the stored encoded
        // value.
        User user = getUser(userid);
        if (user == null) {
            throw new RuntimeException("User not exist!");
        }

        String curPassword = user.getPassword();
        // The old password is encoded first so it can be compared with the stored encoded
        // password; for example, comparing a plain "abc" with its stored encoding would never
        // match.
        oriPassword = encodePassword(oriPassword);
        if (ComparatorUtils.equals(oriPassword, curPassword)) {
            newPassword = encodePassword(newPassword);
            boolean success = FSConfig.getInstance().getControl().getUserDAO().updatePassword(userid, newPassword);
            if (success) {
                UserCache.refreshUser(userid);
            }
            return success;
        } else {
            // A wrong old password for a regular user throws, while the root manager case above
            // returns false.
            throw new RuntimeException("Password is not right!");
        }
    }

    /**
     * Encode password
     */
    public String encodePassword(String password) {
        // Null passes through unchanged; any other value is encoded by the configured component
        // returned by getPv.
        if (password == null) {
            return null;
        }
        return FSConfig.getInstance().getControl().getPv().encodePassword(password);
    }

    /**
     * Return custom role array of the user
     */
    public FArray getAllSRoleNames(long userid) throws Exception {
        // getSRoles never returns null, so this array is empty rather than null when the user has
        // no custom roles.
        Set userset = getSRoles(userid);
        FArray array = new FArray();
        if (userset != null) {
            for (Iterator it = userset.iterator(); it.hasNext(); ) {
                CustomRole cr = (CustomRole) it.next();
                array.add(cr.getRolename());
            }
        }
        return array;
    }

    /**
     * Return all users defined in the permission system.
     */
    public List findAllUser() throws Exception {
        // Sorted by user name in the DAO; getAllMailUser and getAllUserInfo4D inherit this order.
        return FSConfig.getInstance().getControl().getUserDAO().findAllSortByUserName();
    }

    /**
     * Return all users defined in the permission system.
     */
    public List findAllUserWithoutSort() throws Exception {
        return FSConfig.getInstance().getControl().getUserDAO().findAll();
    }

    /**
     * Return all user emails in the permission system.
     */
    public JSONArray getAllMailUser() throws Exception {
        // Builds one entry per user with a non-blank email, labelled "realname(username)". For
        // example, realname "Real" and username "user1" give text "Real(user1)" with the email as
        // value.
        JSONArray ja = new JSONArray();
        List list = findAllUser();
        for (int i = 0; i < list.size(); i++) {
            User user = (User) list.get(i);
            if (StringUtils.isNotBlank(user.getEmail())) {
                JSONObject jo = new JSONObject();
                jo.put("text", user.getRealname() + "(" + user.getUsername() + ")");
                jo.put("value", user.getEmail());
                ja.put(jo);
            }
        }
        return ja;
    }

    /**
     * Return the list of users that have permissions defined by userId.
     */
    public List findAllAuthUser(long userId) throws Exception {
        // The root manager gets every user. Any other user gets only the users reachable through
        // their department and custom-role privilege entries.
        List list = findAllUser();
        if (userId == getSuperManagerID()) {
            return list;
        } else {
            List authusersList = new ArrayList();
            if (list != null) {
                // The privilege set is fetched once from UserCache and reused for each user
                // checked in the loop.
                Set depAndCRolePriSet = getAllDepAndCRolePrivilege(userId);
                int len = list.size();
                for (int i = 0; i < len; i++) {
                    User user = (User) list.get(i);
                    if (hasUserPrivilege(depAndCRolePriSet, user)) {
                        authusersList.add(user);
                    }
                }
            }
            return authusersList;
        }
    }

    /**
     * Get all user info, grouped by department.
     */
    public JSONArray getAllUserInfo4D() throws Exception {
        // Groups users by the department of each job. A user with several jobs appears under each
        // of those departments, and users without jobs are gathered into one extra group.
        JSONArray ja = new JSONArray();
        List list = findAllUser();
        // The keys are department ids as stored in the job relation (read later as Long), and the
        // values are sets of users. Because it is a HashMap, the order of the output groups
        // follows hashing rather than department order.
        Map departmentMap = new HashMap(32);
        Set noDSet = new HashSet();
        if (list != null) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                User user = (User) list.get(i);

                // The root manager is skipped even if the list contains it.
                if (user.getId() != getSuperManagerID()) {
                    Set jobs = getJobs(user.getId());
                    boolean hasJob = false;
                    if (jobs != null) {
                        for (Iterator jobIt = jobs.iterator(); jobIt.hasNext(); ) {
                            // A user counts as having a job as soon as the set yields one element,
                            // so a null or empty job set sends the user to the no-department
                            // group.
                            hasJob = true;
                            RelationObject job = (RelationObject) jobIt.next();
                            Set items = (Set) departmentMap.get(job.getValue(Department.class));
                            if (items == null) {
                                items = new HashSet();
                                departmentMap.put(job.getValue(Department.class), items);
                            }
                            items.add(user);
                        }
                    }

                    if (!hasJob) {
                        noDSet.add(user);
                    }
                }
            }
        }
        // Department groups are written first and the no-department group last.
        dealWithDepartmentUser(ja, departmentMap);
        dealWithNoDepUser(ja, noDSet);
        return ja;
    }

    /**
     * Return different job list of the user.
     */
    public Set getJobs(long userid) throws Exception {
        // Negative ids, including the root manager, have no jobs and give null.
        if (userid < 0) {
            return null;
        }

        return FSConfig.getInstance().getControl().getUserDAO().getJobSet(userid);
    }


    /**
     * Return user set in different department and job title.
     */
    public Set getDepartPostUsers(long departid, long postid) throws Exception {
        // Either id being negative gives null, not an empty set.
        if (departid < 0 || postid < 0) {
            return null;
        }

        return FSConfig.getInstance().getControl().getUserDAO().getUserSet(departid, postid);
    }

    /**
     * Return deparment informaiton of cache.
     */
    public String getCacheDepart(long userid) throws Exception {
        // Only the first job the set's iterator yields is used, so for a user with several jobs
        // the department shown depends on the set's order; an empty set gives null.
        if (userid < 0) {
            return null;
        }
        Set jobs = getJobs(userid);
        for (Iterator it = jobs.iterator(); it.hasNext(); ) {
            RelationObject ro = (RelationObject) it.next();
            return DepartmentControl.getInstance().getDepartmentShowName(((Long) ro.getValue(Department.class)).longValue());
        }
        return null;
    }

    /**
     * Returns one {departments, jobTitle} object per job whose department and post names both
     * resolve, or null when there are no jobs or none resolve.
     */
    public FArray getUserDP(long userid) throws Exception {
        Set jobs = getJobs(userid);
        if (jobs != null) {
            FArray array = new FArray();
            for (Iterator jobIt = jobs.iterator(); jobIt.hasNext(); ) {
                JSONObject jo = new JSONObject();
                RelationObject job = (RelationObject) jobIt.next();
                // The department show name is built with "," as the separator, for example a
                // nested department path joined by commas.
                String dName = DepartmentControl.getInstance().getDepartmentShowName(((Long) job.getValue(Department.class)).longValue(), ",");
                if (dName != null) {
                    // Jobs whose department or post name is null are skipped rather than added
                    // half-filled.
                    String pName = PostControl.getInstance().getPostName((Long) job.getValue(Post.class));
                    if (pName != null) {
                        // JSONObject.put returns the same object, so both keys are set on jo
                        // before it is added.
                        array.add(jo.put("departments", dName).put("jobTitle", pName));
                    }
                }
            }
            // An empty result is turned into null, so callers can't tell "no jobs" from "no
            // resolvable jobs".
            return array.length() > 0 ? array : null;
        } else {
            return null;
        }
    }

    /**
     * Add department and job title of a user.
     */
    public long addDepartmentAndPost2User(long userid, long departmentid, long postid) throws Exception {
        // On failure the result is -1; on success it is the new relation's id, which the
        // relation-id overloads below accept.
        if (userid < 0) {
            return -1;
        }
        // The relation pairs the department and post. The user link is made by addJob, which takes
        // userid separately.
        RelationObject ro = RelationObject.getInstance(new DAOBean[]{
                new Department(departmentid),
                new Post(postid)
        });
        if (FSConfig.getInstance().getControl().getUserDAO().addJob(userid, ro)) {
            try {
                // The new job is added to the user's cached jobs directly, without reloading them.
                UserCache.cacheJob(userid, departmentid, postid);
            } catch (Exception ex3) {
                UserCache.removeCache(userid);
            }
            return ro.getId();
        }

        return -1;
    }

    /**
     * User cancel a job.
     */
    public boolean removeDepartmentAndPost2User(long userid, long departmentid, long postid) throws Exception {
        // The department and post are checked before the user id; any negative value among the
        // three gives false.
        if (departmentid < 0 || postid < 0) {
            return false;
        }
        if (userid >= 0) {
            RelationObject ro = RelationObject.getInstance(new DAOBean[]{
                    new Department(departmentid),
                    new Post(postid)
            });
            // If the DAO can't remove the relation, the cache is left untouched and false is
            // returned.
            if (!FSConfig.getInstance().getControl().getUserDAO().removeJob(userid, ro)) {
                return false;
            }
            try {
                // The user's cached jobs are rebuilt rather than patched, unlike cacheJob in the
                // add path.
                UserCache.refreshCacheJob(userid);
            } catch (Exception ex4) {
                UserCache.removeCache(userid);
            }

            return true;
        }
        return false;
    }

    /**
     * User cancel a job.
     */
    public boolean removeDepartmentAndPost2User(long relationid) throws Exception {
        // Removes a job by its relation id alone. The DAO returns the id of the user who held it,
        // or a negative value when nothing was removed.
        if (relationid < 0) {
            return false;
        }
        // The returned user id is what lets the right cache entry be refreshed, since only the
        // relation id was given.
        long userid = FSConfig.getInstance().getControl().getUserDAO().removeJob(relationid);
        if (userid >= 0) {
            //清楚刚才授权的缓存
            try {
                UserCache.refreshCacheJob(userid);
            } catch (Exception ex5) {
                UserCache.removeCache(userid);
            }

            return true;
        } else {
            return false;
        }
    }


    /**
     * Update department and job title of the user.
     */
    public boolean updateDepartmentAndPost2User(long relationid, long userid, long postid) throws Exception {
        // isValidateDepUser returns true when all three ids are non-negative, so any negative id
        // refuses the update.
        if (!isValidateDepUser(relationid, userid, postid)) {
            return false;
        }
        // The DAO returns the relation as it was before the update, so its user and department
        // values identify the previous holder.
        RelationObject ro = FSConfig.getInstance().getControl().getUserDAO().updateJob(relationid, userid, postid);
        if (ro != null) {
            // The previous holder's id and the job's department are read from the relation; the
            // department is reused for the new holder below.
            long oldUid = ((Long) ro.getValue(User.class)).longValue();
            long did = ((Long) ro.getValue(Department.class)).longValue();
            // When the job moves to a different user, both users' caches change. For example,
            // relation 7 held by user 5 and given to user 8 refreshes user 5's jobs and adds
            // (department, postid) to user 8.
            if (oldUid != userid) {
                //获取原始的用户ID，刷新其权限
                try {
                    UserCache.refreshCacheJob(oldUid);
                } catch (Exception ex6) {
                    UserCache.removeCache(oldUid);
                }
                //新的用户
                try {
                    UserCache.cacheJob(userid, did, postid);
                } catch (Exception ex7) {
                    UserCache.removeCache(userid);
                }
            } else {
                // The holder is unchanged and only the post may differ, so this user's jobs are
                // rebuilt from the DAO.
                try {
                    UserCache.refreshCacheJob(userid);
                } catch (Exception ex8) {
                    UserCache.removeCache(userid);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Get user's sub roles.
     */
    public Set getSRoles(long userid) throws Exception {
        // An empty set replaces a null from the cache, so callers can iterate without a null
        // check.
        Set result = UserCache.getSRoles(userid);
        return result == null ? new HashSet() : result;
    }

    /**
     * Add user sub role.
     */
    public boolean addSRole(long userid, long sroleid) throws Exception {
        if (userid < 0) {
            return false;
        }
        // The role is looked up by id before the DAO call, and the same object is then placed into
        // the cache.
        CustomRole role = CustomRoleControl.getInstance().getCustomRole(sroleid);
        // Cache changes happen only after the DAO stores the link.
        if (FSConfig.getInstance().getControl().getUserDAO().addSRole(userid, role)) {
            try {
                // The role is added to the cached set directly; on failure the whole user entry is
                // dropped.
                UserCache.cacheSRole(userid, role);
            } catch (Exception ex4) {
                UserCache.removeCache(userid);
            }

            return true;
        }
        return false;
    }

    /**
     * Remove user sub role.
     */
    public boolean removeSRole(long userid, long sroleid) throws Exception {
        if (userid < 0) {
            return false;
        }
        // Mirror of addSRole: the DAO removal runs first and the cached role is removed only after
        // it succeeds.
        CustomRole role = CustomRoleControl.getInstance().getCustomRole(sroleid);
        if (FSConfig.getInstance().getControl().getUserDAO().removeSRole(userid, role)) {
            try {
                UserCache.removeCacheSRole(userid, role);
            } catch (Exception ex5) {
                UserCache.removeCache(userid);
            }
            return true;
        }
        return false;
    }

    /**
     * Return the entry privilege of the user.
     */
    public Set getAllEntryPrivileges(long id) throws Exception {
        // Answered from UserCache alone, so the result reflects what was last cached for this id.
        return UserCache.getAllEntryPrivileges(id);
    }

    /**
     * Return the template privileges of FR of the user.
     */
    public Set getAllTemplatePrivileges(long id) throws Exception {
        return UserCache.getAllTemplatePrivileges(id);
    }

    /**
     * Builds JSON for the company and custom roles a user may manage. The id is compared with the
     * super custom role id, not with getSuperManagerID, and that match gets all company roles
     * followed by all custom roles.
     */
    public JSONArray getAllDepAndCRoleInfo(long id) throws Exception {
        //超级管理员有全部权限
        if (id == CustomRoleControl.getInstance().getSuperCustomRoleID()) {
            // Custom role entries are appended to the company role array, so company roles come
            // first.
            JSONArray companyja = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
            JSONArray customja = CustomRoleControl.getInstance().getAllCustomRoleInfo();
            int len = customja.length();
            for (int i = 0; i < len; i++) {
                companyja.put(customja.get(i));
            }
            return companyja;
        }
        JSONArray ja = new JSONArray();
        // Each privilege entry contributes its roles in turn, and nothing removes duplicates, so a
        // role covered by two entries appears twice.
        Set<RoleDepAndCRolePrivilege> roledepandcroleprivilegeSet = getAllDepAndCRolePrivilege(id);
        for (RoleDepAndCRolePrivilege rdp : roledepandcroleprivilegeSet) {
            //deporcroleid为-1,代表所有公司角色
            if (rdp.getDeporcroleid() == -1 && rdp.getType() == 0) {
                // Entries of type 0 expand to the full role lists. A type-0 entry whose id is
                // neither -1 nor -2 matches no branch and adds nothing.
                JSONArray allcompanyja = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
                int len2 = allcompanyja.length();
                for (int m = 0; m < len2; m++) {
                    ja.put(allcompanyja.get(m));
                }
            } else if (rdp.getDeporcroleid() == -2 && rdp.getType() == 0) {//-2代表所有定制角色
                JSONArray allcustomja = CustomRoleControl.getInstance().getAllCustomRoleInfo();
                int len2 = allcustomja.length();
                for (int m = 0; m < len2; m++) {
                    ja.put(allcustomja.get(m));
                }
            } else if (rdp.getType() == 1) {//公司角色
                List allCompanyRole = CompanyRoleControl.getInstance().getAllCompanyRole();
                int len2 = allCompanyRole.size();
                for (int m = 0; m < len2; m++) {
                    CompanyRole companyRole = (CompanyRole) allCompanyRole.get(m);
                    // A type-1 entry carries a department id, and every company role in that
                    // department is included.
                    if (companyRole.getDepartmentId() == rdp.getDeporcroleid()) {
                        // Each company role gets readable department and post names added; a role
                        // whose names don't both resolve is left out.
                        JSONObject jo = companyRole.createJSONConfig();
                        String dName = DepartmentControl.getInstance().getDepartmentShowName(companyRole.getDepartmentId(), ",");
                        String pName = PostControl.getInstance().getPostName(companyRole.getPostId());
                        if (dName != null && pName != null) {
                            jo.put("departmentname", dName);
                            jo.put("postname", pName);
                            ja.put(jo);
                        }
                    }
                }

            } else if (rdp.getType() == 2) {
                // A type-2 entry carries a custom role id; a role that can't be found is skipped.
                CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(rdp.getDeporcroleid());
                if (customRole == null) {
                    continue;
                }
                ja.put(customRole.createJSONConfig());
            }

        }
        // When the user has no privilege entries, the result is an empty array.
        return ja;
    }

    /**
     * Return function privileges of the user.
     */
    public Set getAllModulePrivileges(long id) throws Exception {
        // Served from UserCache like the other privilege sets.
        return UserCache.getAllModulePrivileges(id);
    }

    /**
     * Return data connection privileges of the user.
     */
    public Set getAllDataConnectionPrivileges(long id) throws Exception {
        // Served from UserCache like the module privileges.
        return UserCache.getAllDataConnectionPrivileges(id);
    }

    /**
     * User has permission to use the specified module.
     */
    public boolean hasModulePrivilege(long userid, long moduleid) {
        // The check is answered by UserCache alone, with no DAO access.
        return UserCache.containModulePrivilege(userid, moduleid);
    }

    /**
     * User has plate's operation privilege.
     */
    public boolean hasPlatePrivilege(long userid, long plateOBId, String plateName) {
        // Both the plate id and its name are passed on, and UserCache decides how they are
        // matched.
        return UserCache.containPlatePrivilege(userid, plateOBId, plateName);
    }

    /**
     * User has permission to use the specified entry.
     */
    public boolean hasEntryPrivilege(long userid, int type, long entryid) {
        // The type tells UserCache which kind of entry entryid refers to, the same pair a
        // FavoriteNode stores.
        return UserCache.containEntryPrivilege(userid, type, entryid);
    }

    /**
     * Get the user's favorite nodes.
     */
    public List getFavoriteNodes(long id) throws Exception {
        // The root manager's favourites are kept apart from the DAO, in
        // SystemManagerFavoriteAndADHOC.
        if (id == getSuperManagerID()) {
            return SystemManagerFavoriteAndADHOC.getInstance().findSysFavoriteNodes();
        } else if (id < 0) {
            return null;
        }

        // Any non-negative id is served by the favourite-node DAO.
        return FSConfig.getInstance().getControl().getFavoriteNodeDAO().findByUserID(id);
    }

    /**
     * Get ad-hoc report nodes.
     */
    public List getADHOCReportNodes(long id) throws Exception {
        // Same split as getFavoriteNodes: the root manager uses the system store, other negative
        // ids give null.
        if (id == getSuperManagerID()) {
            return SystemManagerFavoriteAndADHOC.getInstance().findSysADHOCReportNodes();
        } else if (id < 0) {
            return null;
        }
        return FSConfig.getInstance().getControl().getADHOCReportDAO().findByUserID(id);
    }

    /**
     * Get BI report nodes.
     */
    public List getBIReportNodes(long id) throws Exception {
        // Same split as getFavoriteNodes, with the BI report store.
        if (id == getSuperManagerID()) {
            return SystemManagerFavoriteAndADHOC.getInstance().findSysBIReportNodes();
        }
        if (id < 0) {
            return null;
        }
        return FSConfig.getInstance().getControl().getBIReportDAO().findByUserID(id);
    }

    /**
     * Get the BI node which be shared to a user
     */
    public List getBIReportNodesShared2UserId(long userId) throws Exception {
        // Nothing is shared with the root manager, so it gets an empty list rather than null.
        if (userId == getSuperManagerID()) {
            return Collections.EMPTY_LIST;
        }
        if (userId < 0) {
            return null;
        }
        // The shared-report DAO gives template ids, and each one is then loaded from the BI report
        // DAO.
        long[] templateIds = FSConfig.getInstance().getControl().getBISharedReportDAO().findTemplateIdsByUserId(userId);
        List templateNodeList = new ArrayList<BIReportNode>();
        for (int i = 0; i < templateIds.length; i++) {
            BIReportNode node = FSConfig.getInstance().getControl().getBIReportDAO().findByID(templateIds[i]);
            // Ids whose report can't be found are skipped, so the list may be shorter than
            // templateIds.
            if (node != null) {
                templateNodeList.add(node);
            }
        }
        return templateNodeList;
    }

    /**
     * Get favorite nodes info.
     */
    public JSONArray getFavoriteNodesInfo(long id) throws Exception {
        JSONArray ja = new JSONArray();
        // The array holds favourite entries first, then ad-hoc reports; a null list from either
        // lookup just contributes nothing.
        List list = getFavoriteNodes(id);
        if (list != null) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                FavoriteNode node = (FavoriteNode) list.get(i);
                // Favourites whose entry no longer resolves are left out; each kept favourite is
                // written as {id, entry}.
                Entry entry = EntryControl.getInstance().getEntry(node.getType(), node.getEntryid());
                if (entry != null) {
                    JSONObject jo = new JSONObject();
                    JSONObject entryJO = entry.createJSONConfig();
                    jo.put("id", node.getId());
                    jo.put("entry", entryJO);
                    ja.put(jo);
                }
            }
        }
        // The same id is used for the ad-hoc lookup, so the root manager gets the system ad-hoc
        // nodes here too.
        list = getADHOCReportNodes(id);
        if (list != null) {
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                ADHOCReportNode node = (ADHOCReportNode) iter.next();
                JSONObject entryJo = new JSONObject();
                entryJo = node.createJSONConfig();
                // Ad-hoc items are marked with type "adhoc" and carry an icon, but, unlike
                // favourites, they carry no node id.
                ja.put(new JSONObject().put("type", "adhoc").put("entry", entryJo).put("icon", node.getICON()));
            }
        }
        return ja;
    }

    /**
     * Add favoriteNode.
     */
    public long addFavoriteNode(long userid, int type, long entryid) throws Exception {
        // The root manager's favourite is saved in the system store, and the id it sets on the
        // node is returned.
        if (userid == getSuperManagerID()) {
            FavoriteNode node = new FavoriteNode(userid, type, entryid);
            SystemManagerFavoriteAndADHOC.getInstance().saveFavoriteNode(node);
            return node.getId();
        }
        // A negative user id or entry id returns -1 without saving.
        if (userid < 0 || entryid < 0) {
            return -1;
        }
        FavoriteNode node = new FavoriteNode(userid, type, entryid);
        // The id is reset to -1 before save, so it stays -1 if the DAO assigns none.
        node.setId(-1);
        FSConfig.getInstance().getControl().getFavoriteNodeDAO().save(node);
        return node.getId();
    }

    /**
     * Delete FavoriteNode of the user
     */
    public boolean deleteFavoriteNode(long userid, long nodeid) throws Exception {
        // userid only decides which store is used; the node is found by nodeid alone.
        if (userid == getSuperManagerID()) {
            return SystemManagerFavoriteAndADHOC.getInstance().deleteFavoriteNodeById(nodeid);
        }
        // Any node id is deleted from the favourite DAO, whichever user the node belongs to.
        return FSConfig.getInstance().getControl().getFavoriteNodeDAO().deleteByID(nodeid);
    }

    /**
     * Return the system manager user.
     */
    private User getSysManagerUser() {
        // A new User is built on each call from the current PrivilegeManager settings, so changes
        // made through updatePersonalInfo or updatePassword show up on the next call.
        User user = new User(
                PrivilegeManager.getInstance().getRootManagerName(),
                PrivilegeManager.getInstance().getRootManagerPassword(),
                PrivilegeManager.getInstance().getRootManagerRealname(),
                PrivilegeManager.getInstance().getRootManagerBirthday(),
                PrivilegeManager.getInstance().isRootManagerMale(),
                PrivilegeManager.getInstance().getRootManagerMobile(),
                PrivilegeManager.getInstance().getRootManagerWorkphone(),
                PrivilegeManager.getInstance().getRootManagerEmail()
        );
        // The fixed id is what the other methods test to recognise the root manager.
        user.setId(getSuperManagerID());
        return user;
    }

    /**
     * Returns true as soon as one privilege entry covers the user. Type 1 means the user holds a
     * post in that department, type 2 means the user belongs to that custom role, and any other
     * type never matches here.
     */
    private boolean hasUserPrivilege(Set<RoleDepAndCRolePrivilege> depAndCRolePriSet, User user) throws Exception {
        long userid = user.getId();
        for (RoleDepAndCRolePrivilege rdp : depAndCRolePriSet) {
            if (rdp.getType() == 1) {
                Department dep = DepartmentControl.getInstance().getDepartment(rdp.getDeporcroleid());
                // The department's user-and-post list is scanned for an entry whose "userid"
                // equals this user's id.
                JSONArray userinfo = DepartmentControl.getInstance().getUserAndPostsInfo(dep.getId());
                int len2 = userinfo.length();
                for (int m = 0; m < len2; m++) {
                    JSONObject jo = userinfo.getJSONObject(m);
                    if (jo.getLong("userid") == userid) {
                        return true;
                    }
                }
            } else if (rdp.getType() == 2) {//定制角色
                // The role's member ids are held as Long, so the id is boxed before the lookup.
                Set customroleuserids = CustomRoleControl.getInstance().getUsersID(rdp.getDeporcroleid());
                if (customroleuserids.contains(new Long(user.getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True marks invalid input: a negative id, a blank username or a blank realname.
     */
    private boolean isValidateUser(long userid, String username, String realname) {
        return userid < 0 ||
                StringUtils.isBlank(username) ||
                StringUtils.isBlank(realname);
    }

    /**
     * True means the update may go ahead, because no id is negative. A relation id of 0 is
     * allowed.
     */
    private boolean isValidateDepUser(long relationid, long userid, long postid) {
        return relationid >= 0 && userid >= 0 && postid >= 0;
    }

    /**
     * Deal with department users.
     */
    private void dealWithDepartmentUser(JSONArray ja, Map departmentMap) throws JSONException {
        // Each map entry becomes one {departmentname, users} object, and each user inside it is
        // listed as {id, text}, where text is the username.
        Set entrySet = departmentMap.entrySet();
        for (Iterator entryIt = entrySet.iterator(); entryIt.hasNext(); ) {
            Map.Entry entry = (Map.Entry) entryIt.next();
            JSONObject jo = new JSONObject();
            // The key is the department id (a Long) collected in getAllUserInfo4D.
            jo.put("departmentname", DepartmentControl.getInstance().getDepartmentShowName(((Long) entry.getKey()).longValue()));

            Set items = (Set) entry.getValue();
            if (items != null) {
                JSONArray itemJa = new JSONArray();
                jo.put("users", itemJa);
                for (Iterator itemIt = items.iterator(); itemIt.hasNext(); ) {
                    User user = (User) itemIt.next();
                    JSONObject userJo = new JSONObject();
                    userJo.put("id", user.getId());
                    userJo.put("text", user.getUsername());
                    itemJa.put(userJo);
                }
            }
            ja.put(jo);
        }
    }

    /**
     * Get department privilege set and custom role set by userid.
     */
    private Set getAllDepAndCRolePrivilege(long id) throws Exception {
        // The entries come from UserCache; their type and deporcroleid fields drive
        // getAllDepAndCRoleInfo and hasUserPrivilege.
        return UserCache.getAllDepAndCRolePrivileges(id);
    }

    /**
     * Deal with users who have no department.
     */
    private void dealWithNoDepUser(JSONArray ja, Set noDSet) throws JSONException {
        // The inner loop drains the same iterator, so at most one "No-Department" group is
        // written, and none when the set is empty.
        for (Iterator noDIt = noDSet.iterator(); noDIt.hasNext(); ) {
            JSONObject jo = new JSONObject();
            // The group label comes from the localised text for "No-Department".
            jo.put("departmentname", Inter.getLocText("No-Department"));
            JSONArray itemJa = new JSONArray();
            jo.put("users", itemJa);
            for (; noDIt.hasNext(); ) {
                User user = (User) noDIt.next();
                JSONObject userJo = new JSONObject();
                userJo.put("id", user.getId());
                userJo.put("text", user.getUsername());
                itemJa.put(userJo);
            }
            ja.put(jo);
        }
    }
}
