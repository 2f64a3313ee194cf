/*
 * Serves user lookups, password checks, and each user's role and job relations from the shared
 * TableDataSyncDB instance. Account fields and jobs cannot be changed here, because those methods
 * throw UnsupportedOperationException. Role membership is the only write path, and it writes
 * FSConfig through the current FRContext environment only when the store reports a change. Several
 * methods chain lookups: an id is first resolved to a User, and its username then drives the role
 * queries.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.Job;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.web.FSConstants;
import com.fr.privilege.providers.dao.PasswordValidator;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TableDataUserDAO implements UserDAO {
    private static TableDataUserDAO tud;

    public static TableDataUserDAO getInstance() {
        if (tud == null) {
            tud = new TableDataUserDAO();
        }
        return tud;
    }

    public TableDataUserDAO() {
    }

    public void save(User user) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean delete(User user) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean deleteByID(long id) throws Exception {
        throw new UnsupportedOperationException();
    }

    public User findByID(long id) throws Exception {
        return TableDataSyncDB.getInstance().findUserByUserId(id);
    }

    public List findAll() throws Exception {
        return TableDataSyncDB.getInstance().findAllUser();
    }

    /**
     * Collections.sort reorders the list that findAll returned, and that same list object is
     * returned. Names compare with String.compareTo, which is case-sensitive: "Zed" sorts before
     * "adam" because uppercase letters have lower char values.
     */
    public List findAllSortByUserName() throws Exception {
        List list = findAll();

        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                // Any pair in which either element is not a User yields -1. A User with a null
                // username makes compareTo throw NullPointerException.
                if (o1 instanceof User && o2 instanceof User) {
                    return (((User) o1).getUsername().compareTo(((User) o2).getUsername()));
                }
                return -1;
            }
        });
        return list;
    }

    public boolean update(long id, String username, String password, String realname) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean update(long id, boolean male, Date birthday, String mobile, String email) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean update(long id, String username, String password, String realname, String mobile, String email) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean updatePassword(long id, String newPassword) throws Exception {
        throw new UnsupportedOperationException();
    }

    public User findByUserName(String userName) throws Exception {
        return TableDataSyncDB.getInstance().findUserByUserName(userName);
    }

    /**
     * Returns null both for an unknown username and for a wrong password, so callers cannot tell
     * the two cases apart.
     */
    public User findByUserNameAndPassWord(String username, String password) throws Exception {
        User user = findByUserName(username);
        if (user != null) {
            // The validator comes from TableDataDAOControl, and its settings decide how the
            // username takes part in the check.
            PasswordValidator pv = TableDataDAOControl.getInstance().getPv();
            String clientUsername = username;
            // When the validator says usernames are ignored, an empty string is passed in place of
            // the submitted username.
            if (pv.shouldIgnoreUsername()) {
                clientUsername = "";
            }
            // The stored password is passed first and the submitted password second.
            if (pv.validatePassword(user.getPassword(), password, clientUsername)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The id must belong to an existing user, because a null result from findByID makes
     * getUsername throw NullPointerException. Roles are then looked up by username, not by id.
     */
    public Set getSRoleSet(long id) throws Exception {
        User user = findByID(id);
        return TableDataSyncDB.getInstance().findSRoleByUserName(user.getUsername());
    }

    /**
     * Builds a fresh set holding one RelationObject per job returned by the store, each carrying
     * that job's department and post.
     */
    public Set getJobSet(long id) throws Exception {
        Set jobSet = new HashSet();
        Iterator jobsIterator = TableDataSyncDB.getInstance().findJobsByUserId(id);
        while (jobsIterator.hasNext()) {
            Job job = (Job) jobsIterator.next();
            // values holds the Department and then the Post, the same order as the class array in
            // the key.
            DAOBean values[] = new DAOBean[2];
            values[0] = TableDataSyncDB.getInstance().findDepartmentByID(job.getDepartmentid());
            values[1] = TableDataSyncDB.getInstance().findPostById(job.getPostid());
            // Each relation is built with id -1L and the flag false, the same for every job.
            jobSet.add(RelationObject.getInstance(-1L,
                    ClassArrayKey.getInstance(new Class[]{Department.class, Post.class}), values,
                    false));
        }
        return jobSet;
    }

    /**
     * Filters users by department and post name. Example: if departid equals the id of the
     * department named DEPARTMENT_ALL_NAME under parent -2, dp becomes null and only the post
     * filter remains; if both ids are the "all" entries, both filters are null.
     */
    public Set getUserSet(long departid, long postid) throws Exception {
        Department dp = TableDataSyncDB.getInstance().findDepartmentByID(departid);
        String post = TableDataSyncDB.getInstance().findPostNameById(postid);
        // the "all departments" / "all posts" entries mean no filter on that field
        if (departid == TableDataSyncDB.getInstance().findDepartmentByDPNameAndPid(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, -2L).getId()) {
            dp = null;
        }
        // Both "all" lookups must succeed, because a null department or post here makes getId
        // throw NullPointerException.
        if (postid == TableDataSyncDB.getInstance().findPostByPostName(FSConstants.COMPANYROLE.POST_ALL_NAME).getId()) {
            post = null;
        }
        return TableDataSyncDB.getInstance().findUserSetByDpAndpost(dp, post);
    }

    public boolean addJob(long id, RelationObject ro) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean removeJob(long id, RelationObject ro) throws Exception {
        throw new UnsupportedOperationException();
    }

    public long removeJob(long relationid) throws Exception {
        throw new UnsupportedOperationException();
    }

    public RelationObject updateJob(long relationid, long userid, long postid) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns false when the user id is unknown or when the store reports no change, and writes
     * FSConfig only on success. The role reaches the store keyed by the user's username.
     */
    public boolean addSRole(long id, CustomRole role) throws Exception {
        User user = findByID(id);
        if (user != null) {
            if (TableDataSyncDB.getInstance().addSRole(user.getUsername(), role)) {
                FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors addSRole for removal, with the same false cases and the same conditional
     * configuration write.
     */
    public boolean removeSRole(long id, CustomRole role) throws Exception {
        User user = findByID(id);
        if (user != null) {
            if (TableDataSyncDB.getInstance().removeSRole(user.getUsername(), role)) {
                FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
                return true;
            }
        }
        return false;
    }
}
