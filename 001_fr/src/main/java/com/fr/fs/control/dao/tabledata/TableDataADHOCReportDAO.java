/*
 * Saves, finds and deletes ad hoc report nodes by passing each call to the shared TableDataSyncDB
 * instance. Save and delete then write FSConfig back through the current environment so the change
 * is persisted, while lookups only read.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.ADHOCReportDAO;

import java.util.List;

/**
 * 报表维护
 */
public class TableDataADHOCReportDAO implements ADHOCReportDAO {
    private static TableDataADHOCReportDAO instance;

    public static TableDataADHOCReportDAO getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new TableDataADHOCReportDAO();
        }

        return instance;
    }

    /**
     * 保存Report
     *
     * @param node 即席报表节点
     * @throws Exception
     */
    public void save(ADHOCReportNode node) throws Exception {
        TableDataSyncDB.getInstance().saveADHOCReportNode(node);

        // Persists the configuration once the node is stored; writeResource's result is not used
        // here.
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    /**
     * 根据用户的id，查找该用户所有的即席报表信息
     *
     * @param userid 用户Id
     * @return List ADHOCReportNode 即席报表节点
     * @throws Exception
     */
    public List findByUserID(long userid) throws Exception {
        return TableDataSyncDB.getInstance().findADHOCReportNodeByUserId(userid);
    }


    /**
     * 通过报表的ID来查找报表信息
     *
     * @param id 报表的ID
     * @return ADHOCReportNode 即席报表节点
     * @throws Exception
     */
    public ADHOCReportNode findByID(long id) throws Exception {
        return TableDataSyncDB.getInstance().findADHOCReportNodeById(id);
    }

    public boolean delete(ADHOCReportNode node) throws Exception {
        if (node == null) {
            // A null node throws instead of giving false.
            throw new RuntimeException("The node don't exist!");
        } else {
            return this.deleteByID(node.getId());
        }
    }

    public boolean deleteByID(long id) throws Exception {
        TableDataSyncDB.getInstance().deleteADHOCReportNodeById(id);

        // The result reports only whether the configuration write succeeded, because the outcome
        // of the delete call is not inspected.
        return FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }
}
