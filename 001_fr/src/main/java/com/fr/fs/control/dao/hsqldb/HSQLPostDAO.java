/*
 * Saves, loads, lists and deletes Post records through sessions from the FSDAO base, behind one
 * lazily created shared instance. Only deleteByID wraps its work in a transaction and closes the
 * session; it rolls back and rethrows on failure.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.UniqueViolationException;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.dao.FSDAO;

import java.util.List;

/**
 * 岗位信息的数据操作类
 */
public class HSQLPostDAO extends FSDAO implements PostDAO {
    private static HSQLPostDAO instance;

    public static HSQLPostDAO getInstance() {
        if (instance == null) {
            instance = new HSQLPostDAO();
        }
        return instance;
    }

    private HSQLPostDAO() {
    }

    public void save(Post post) throws Exception {
        try {
            // A post name that already exists raises UniqueViolationException, which is swallowed
            // here; the post's id is set to -1 instead, so callers must check the id rather than
            // catch an error.
            createSession().save(post);
        } catch (UniqueViolationException e) {
            // 岗位名已存在: 不保存, id为-1
            post.setId(-1);
        }
    }

    public boolean delete(Post post) throws Exception {
        if (post == null) {
            return false;
        }
        return this.deleteByID(post.getId());
    }

    public boolean deleteByID(long id) throws Exception {
        // Negative ids, including the -1 that save assigns on a name clash, return false without
        // opening a session.
        if (id < 0) {
            return false;
        }
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            boolean success = session.deleteByPrimaryKey(Post.class, id);
            session.commit();
            return success;
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public Post findByID(long id) throws Exception {
        return (Post) createSession().load(Post.class, id);
    }

    public List findAll() throws Exception {
        return createSession().list(Post.class);
    }

    private static final String FIELD_POSTNAME = "postname";

    public Post findByPostName(String postname) throws Exception {
        List list = createSession().listByFieldValue(Post.class, FIELD_POSTNAME, postname);
        // Returns the first match when several rows share the name, or null when none does.
        if (list.size() > 0) {
            return (Post) list.get(0);
        }
        return null;
    }
}
