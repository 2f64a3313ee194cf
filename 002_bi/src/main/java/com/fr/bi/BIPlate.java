/*
 * Hooks the BI module into the platform: when data is initialised it asks the cube manager to
 * generate cubes, and it registers one service, FBIEntryService. It adds nothing else: the mapper
 * and column hooks return empty arrays, and the relation, custom, company, privilege and entry
 * hooks return null. Refresh and release do nothing, and needPrivilege reports false.
 */
package com.fr.bi;

import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.web.actions.FBIEntryService;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.general.VT4FR;
import com.fr.stable.web.core.Service;

import java.util.List;

/**
 * BI插件: 注册BI的入口服务fbi(数据配置和分析的命令), 启动时启动cube的管理(生成任务, 定时更新).
 * BI报表的表由平台的BIReportDAO自己登记; 只在许可支持FS_BI时启用.
 */
public class BIPlate extends AbstractFSPlate {

    public void initData() {
        CubeManager.getCubeManager().generateCubes();
    }

    public Service[] service4Register() {
        return new Service[]{
                new FBIEntryService()
        };
    }

    public ObjectTableMapper[] mappers4Register() {
        return new ObjectTableMapper[0];
    }

    public Class getRelationClass() {
        return null;
    }

    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        return new TableDataDAOControl.ColumnColumn[0];
    }

    public FieldColumnMapper[] columnMappers4Company() {
        return null;
    }

    public FieldColumnMapper[] columnMappers4Custom() {
        return null;
    }

    public RelationFCMapper getRelationFCMapper4Custom() {
        return null;
    }

    public RelationFCMapper getRelationFCMapper4Company() {
        return null;
    }

    public Object createPrivilegeObject(long id) {
        return null;
    }

    public List getAllPrivilegesID() {
        return null;
    }

    public List<EntryDAO> getEntryDaoAccess() {
        return null;
    }

    public void refreshManager() {
    }

    public void release() {
    }

    public boolean isSupport() {
        // The answer depends only on the FS_BI license flag, checked on each call.
        return VT4FR.FS_BI.support();
    }

    public boolean needPrivilege() {
        return false;
    }
}
