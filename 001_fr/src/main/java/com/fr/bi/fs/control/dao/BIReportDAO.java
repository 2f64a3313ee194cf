/*
 * Storage contract for users' BI reports: save or update, delete and look up by id, and list by
 * owner. findByUserID returns a raw List.
 */
package com.fr.bi.fs.control.dao;

import com.fr.bi.fs.BIReportNode;

import java.util.List;

/**
 * 用户的BI报表的存取
 */
public interface BIReportDAO {

    /**
     * id小于0的是新报表
     */
    public void saveOrUpdate(BIReportNode node) throws Exception;

    public boolean deleteByID(long id) throws Exception;

    public BIReportNode findByID(long id) throws Exception;

    public List findByUserID(long userId) throws Exception;
}
