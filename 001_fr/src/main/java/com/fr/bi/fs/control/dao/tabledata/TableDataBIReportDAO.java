/*
 * BI report store backed by the synchronized table-data cache. Reads go straight to
 * TableDataSyncDB. Each save, and each delete that finds its node, then writes the FSConfig
 * resource through the current environment.
 */
package com.fr.bi.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.control.dao.BIReportDAO;
import com.fr.fs.FSConfig;
import com.fr.fs.cache.tabledata.TableDataSyncDB;

import java.util.List;

/**
 * 同步数据集方式下的BI报表, 改动后写回平台配置.
 */
public class TableDataBIReportDAO implements BIReportDAO {

    private static TableDataBIReportDAO instance;

    public static TableDataBIReportDAO getInstance() {
        // Created lazily on first call, without a lock.
        if (instance == null) {
            instance = new TableDataBIReportDAO();
        }
        return instance;
    }

    public void saveOrUpdate(BIReportNode node) throws Exception {
        TableDataSyncDB.getInstance().saveOrUpdateBIReportNode(node);
        // FSConfig is written only after the cache update, so a save that throws writes nothing.
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    public boolean deleteByID(long id) throws Exception {
        // An unknown id returns false and writes nothing.
        if (TableDataSyncDB.getInstance().findBIReportNodeById(id) == null) {
            return false;
        }
        TableDataSyncDB.getInstance().deleteBIReportNodeById(id);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        return true;
    }

    public BIReportNode findByID(long id) throws Exception {
        return TableDataSyncDB.getInstance().findBIReportNodeById(id);
    }

    public List findByUserID(long userId) throws Exception {
        return TableDataSyncDB.getInstance().findBIReportNodeByUserId(userId);
    }
}
