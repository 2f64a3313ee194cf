/*
 * Resolves the session a Repository belongs to. Info that a RepositoryDeal already holds is
 * preferred over a lookup in the global session table.
 */
package com.fr.web;

import com.fr.stable.web.Repository;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

/**
 * 由Repository得到它所属的会话信息
 */
public class RepositoryHelper {

    private RepositoryHelper() {
    }

    /**
     * 得到Repository所属的会话信息
     *
     * @param repo Repository
     * @return 会话信息，没有时返回null
     */
    public static SessionIDInfor getSessionIDInfor(Repository repo) {
        if (repo == null) {
            return null;
        }
        if (repo instanceof RepositoryDeal) {
            return ((RepositoryDeal) repo).sessionIDInfor;
        }
        // Other repositories are looked up by session ID. That lookup also refreshes the session's
        // access time and gives null for an unknown ID.
        return SessionDealWith.getSessionIDInfor(repo.getSessionID());
    }
}
