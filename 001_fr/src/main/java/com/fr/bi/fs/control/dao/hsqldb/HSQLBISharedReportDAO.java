/*
 * Keeps the many-to-many link between BI reports and the users they are shared with, using
 * HSQLBIReportDAO's relation mapper and sessions. resetSharedByReportIdAndUsers replaces a
 * report's whole share list inside one transaction. The two finders read the link from either end
 * and do not open a transaction.
 */
package com.fr.bi.fs.control.dao.hsqldb;

import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.control.dao.BISharedReportDAO;
import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 平台数据库里BI报表与分享给的用户的关系.
 * 该类仅作为单例由FR底层自动控制,不应该由开发人员调用.
 */
public class HSQLBISharedReportDAO implements BISharedReportDAO {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final HSQLBISharedReportDAO instance = new HSQLBISharedReportDAO();

    public static HSQLBISharedReportDAO getInstance() {
        return instance;
    }

    private HSQLBISharedReportDAO() {
    }

    /**
     * 在一个事务里去掉不在userids里的用户, 加上新的用户
     */
    public void resetSharedByReportIdAndUsers(long reportId, long[] userids) throws Exception {
        DAOSession session = HSQLBIReportDAO.getInstance().createSession();
        try {
            session.beginTransaction();
            // Set view of the users linked to reportId, bound to this session and the shared-user
            // relation.
            DAOHashSet set = new DAOHashSet(session, HSQLBIReportDAO.RELATION_SHARED_USER, BIReportNode.class, new Long(reportId));
            List exist = new ArrayList();
            Iterator it = set.toSet(true).iterator();
            while (it.hasNext()) {
                User user = (User) ((RelationObject) it.next()).getValue(User.class);
                // First pass: a linked user missing from userids is unlinked. A user who is still
                // wanted is noted in exist so it is not added again.
                if (indexOf(userids, user.getId()) < 0) {
                    set.remove(user);
                } else {
                    exist.add(new Long(user.getId()));
                }
            }
            // Second pass: each wanted id that is not yet linked is loaded and added. Ids with no
            // user row are skipped. Duplicates are added once because exist is updated. For
            // example, linked {1,2} and userids {2,3,3} removes 1, keeps 2 and adds 3 once.
            for (int i = 0; i < userids.length; i++) {
                if (!exist.contains(new Long(userids[i]))) {
                    User user = (User) session.load(User.class, userids[i]);
                    if (user != null) {
                        set.add(user);
                        exist.add(new Long(userids[i]));
                    }
                }
            }
            session.commit();
        } catch (Exception e) {
            // Any failure undoes both passes and the exception is rethrown. The finally block
            // closes the transaction in every case.
            session.rollback();
            throw e;
        } finally {
            session.closeTransaction();
        }
    }

    public User[] findUsersByReportId(long id) throws Exception {
        DAOHashSet set = new DAOHashSet(HSQLBIReportDAO.getInstance().createSession(),
                HSQLBIReportDAO.RELATION_SHARED_USER, BIReportNode.class, new Long(id));
        Set relations = set.toSet(true);
        List users = new ArrayList();
        Iterator it = relations.iterator();
        while (it.hasNext()) {
            users.add(((RelationObject) it.next()).getValue(User.class));
        }
        // Each relation is unwrapped into its User. A report with no shares gives an empty array.
        return (User[]) users.toArray(new User[users.size()]);
    }

    public long[] findTemplateIdsByUserId(long userId) throws Exception {
        Map map = new HashMap();
        // Filters the relation rows by this user id under the key User.
        map.put("User", new Long(userId));
        List list = HSQLBIReportDAO.getInstance().createSession().getRelationByMap(
                BIReportNode.class, HSQLBIReportDAO.RELATION_SHARED_USER, map);
        long[] ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            // The report end of each relation holds a Long id, not a loaded node, and is unboxed
            // here.
            ids[i] = ((Long) ((RelationObject) list.get(i)).getValue(BIReportNode.class)).longValue();
        }
        return ids;
    }

    /**
     * Linear scan that returns -1 when the value is absent. For example, indexOf({4,7}, 7) is 1.
     */
    private static int indexOf(long[] array, long value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
