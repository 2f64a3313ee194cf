/*
 * Stores, deletes and finds ad hoc report nodes by node id, or lists them by owning user id; the
 * delete methods report success as a boolean.
 */
package com.fr.fs.control.dao;

import com.fr.fs.adhoc.ADHOCReportNode;

import java.util.List;

/**
 * 自助分析报表节点的存取
 */
public interface ADHOCReportDAO {

    public void save(ADHOCReportNode node) throws Exception;

    public boolean delete(ADHOCReportNode node) throws Exception;

    public boolean deleteByID(long id) throws Exception;

    public ADHOCReportNode findByID(long id) throws Exception;

    public List findByUserID(long userid) throws Exception;
}
