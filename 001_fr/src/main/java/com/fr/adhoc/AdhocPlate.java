/*
 * A platform plug-in that registers the ad hoc reportlet generator with the engine and exposes two
 * web services. It keeps no data of its own, so its table, column-mapper, relation, entry and
 * privilege hooks each return an empty array or null. Whether it is used depends on isSupport, and
 * needPrivilege turns privilege checks off.
 */
package com.fr.adhoc;

import com.fr.adhoc.report.AdhocReportletGenerator;
import com.fr.adhoc.web.core.service.ADHOCAnalysisService;
import com.fr.adhoc.web.core.service.ADHOCReportService;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.general.VT4FR;
import com.fr.report.module.EngineModuleFactory;
import com.fr.stable.web.core.Service;

import java.util.List;

/**
 * 自助分析(BS设计器)插件: 注册自助分析的服务(fr_adhoc, fr_analysis)和自助分析报表的生成器.
 * 自助分析报表节点的表由平台自身注册, 插件没有自己的表和权限; 只在许可支持BS设计器时启用.
 */
public class AdhocPlate extends AbstractFSPlate {

    public void initData() {
        // Hands the engine the generator from getInstance, so ad hoc report nodes can be built
        // into reportlets.
        EngineModuleFactory.registerReportletGenerator(AdhocReportletGenerator.getInstance());
    }

    public Service[] service4Register() {
        return new Service[]{
                new ADHOCReportService(),
                new ADHOCAnalysisService()
        };
    }

    public ObjectTableMapper[] mappers4Register() {
        // An empty array rather than null, so callers that loop over the mappers find nothing to
        // register.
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
        // Delegates entirely to the BS_DESIGNER license flag.
        return VT4FR.BS_DESIGNER.support();
    }

    public boolean needPrivilege() {
        // False, in line with the null privilege list and the null privilege object returned
        // above.
        return false;
    }
}
