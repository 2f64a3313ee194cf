/*
 * Base for platform DAOs: sessions come from FSDAOManager, and the two cleanup helpers accept null
 * and log errors instead of throwing, so a cleanup failure in a finally block does not replace the
 * original exception.
 */
package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;

/**
 * 平台数据库里各个对象的存取的基类, 会话都取自FSDAOManager.
 */
public abstract class FSDAO {

    protected DAOSession createSession() {
        return FSDAOManager.createSession();
    }

    /**
     * 回滚会话里的事务, 回滚失败只记录日志.
     */
    protected void rollbackSession(DAOSession session) {
        if (session == null) {
            return;
        }
        try {
            session.rollback();
        } catch (Exception e) {
            FRContext.getLogger().error("RollBack Failed : " + e.getMessage(), e);
        }
    }

    /**
     * 结束会话里的事务.
     */
    protected void closeSession(DAOSession session) {
        if (session == null) {
            return;
        }
        try {
            session.closeTransaction();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
