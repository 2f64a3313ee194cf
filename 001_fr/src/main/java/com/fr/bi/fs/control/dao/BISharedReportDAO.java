/*
 * Storage contract for which users a BI report is shared with, readable from either side: the
 * users of a report or the report ids of a user.
 */
package com.fr.bi.fs.control.dao;

import com.fr.fs.base.entity.User;

/**
 * BI报表分享给哪些用户的存取
 */
public interface BISharedReportDAO {

    /**
     * 报表只分享给这些用户
     */
    public void resetSharedByReportIdAndUsers(long reportId, long[] userids) throws Exception;

    public User[] findUsersByReportId(long id) throws Exception;

    public long[] findTemplateIdsByUserId(long userId) throws Exception;
}
