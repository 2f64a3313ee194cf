/*
 * Plugs mobile support into the platform. It registers two services, and in registerData it
 * replaces the platform's login action with the mobile one. It declares no tables, mappers,
 * privileges or entry DAOs: each such hook returns an empty array or null. isSupport enables the
 * plate only when MOBILE_SHOW of VT4FR reports support.
 */
package com.fr.mobile;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.FSConfig;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.general.VT4FR;
import com.fr.mobile.service.FSMobileLoginAction;
import com.fr.mobile.service.FSMobileMainService;
import com.fr.mobile.service.FSMobileQRCodeService;
import com.fr.stable.web.core.Service;

import java.util.List;

/**
 * 移动端插件: 注册移动端的服务(fs_mobile_main, qrcode), 移动端首次登录时换上移动端的登录处理.
 * 没有自己的表和权限, 只在许可支持移动端展现时启用.
 */
public class FMobilePlate extends AbstractFSPlate {

    public void initData() {
    }

    public Service[] service4Register() {
        // New service instances are built on each call.
        return new Service[]{
                new FSMobileMainService(),
                new FSMobileQRCodeService()
        };
    }

    public ObjectTableMapper[] mappers4Register() {
        return new ObjectTableMapper[0];
    }

    /**
     * 平台的登录交给移动端的登录处理(设备绑定)
     */
    public void registerData() {
        // Overwrites whatever login action FSConfig held before, for every login, not only mobile
        // ones.
        FSConfig.getInstance().setLoginAction(new FSMobileLoginAction());
    }

    public Class getRelationClass() {
        return null;
    }

    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        return new TableDataDAOControl.ColumnColumn[0];
    }

    /**
     * Returns null rather than the empty array that mappers4Register returns, so callers must
     * handle both forms.
     */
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

    /**
     * Whether the plate is used depends only on this flag.
     */
    public boolean isSupport() {
        return VT4FR.MOBILE_SHOW.support();
    }

    public boolean needPrivilege() {
        // With no privilege objects, getAllPrivilegesID and createPrivilegeObject return null.
        return false;
    }
}
