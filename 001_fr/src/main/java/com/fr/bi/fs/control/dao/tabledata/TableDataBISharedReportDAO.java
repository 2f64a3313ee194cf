/*
 * Report-sharing store in which each call delegates to the TableDataSyncDB singleton. It resets
 * which users share a report, finds the users who can access a report id, and finds the template
 * ids a user can access.
 */
package com.fr.bi.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.bi.fs.control.dao.BISharedReportDAO;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.tabledata.TableDataSyncDB;

public class TableDataBISharedReportDAO implements BISharedReportDAO {
    private static TableDataBISharedReportDAO instance;

    /**
     * Created lazily on first call; later calls return the same instance.
     */
    public static TableDataBISharedReportDAO getInstance() {
        if (instance == null) {
            instance = new TableDataBISharedReportDAO();
        }
        return instance;
    }

    /**
     * FSConfig is written through the current environment only after the reset returns; if the
     * reset throws, nothing is written.
     */
    public void resetSharedByReportIdAndUsers(long reportId, long[] userids) throws Exception {
        TableDataSyncDB.getInstance().resetSharedByReportIdAndUsers(reportId, userids);
        //通知
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    public User[] findUsersByReportId(long id) {
        return TableDataSyncDB.getInstance().findUsersAccessableOfTemplateId(id);
    }

    public long[] findTemplateIdsByUserId(long userId) {
        return TableDataSyncDB.getInstance().findTemplateIdsAccessable4UserId(userId);
    }
}
