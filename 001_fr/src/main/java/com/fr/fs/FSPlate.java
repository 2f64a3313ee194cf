/*
 * Contract for a pluggable platform plate. FSModule registers its script and style files and calls
 * initData at startup and release at stop. PlateFactory reads its relation class, table-data
 * columns, relation mappers, privilege objects and module. FSPlateConfig hands it its Module
 * through setModule right after creating it.
 */
package com.fr.fs;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.base.entity.Module;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.stable.web.core.Service;

import java.util.List;

public interface FSPlate {
    public void initData();
    
    public Service[] service4Register();

    public ObjectTableMapper[] mappers4Register();

    public Class getRelationClass();

    public TableDataDAOControl.ColumnColumn[] getTableDataColumns();

    public FieldColumnMapper[] columnMappers4Company();

    public FieldColumnMapper[] columnMappers4Custom();

    public RelationFCMapper getRelationFCMapper4Custom();

    public RelationFCMapper getRelationFCMapper4Company();

    public Object createPrivilegeObject(long id);

    public List getAllPrivilegesID();

    public List<EntryDAO> getEntryDaoAccess();

    public void refreshManager();

    public void release();

    public boolean isSupport();

    public boolean needPrivilege();

    /**
     * FSPlateConfig.toFSPlate calls this immediately after construction;
     * PlateFactory.savePlate2Module later saves whatever getModule returns.
     */
    public void setModule(Module module);

    public Module getModule();

    void registerData();

    public String[] getPlateJavaScriptFiles4WebClient();

    public String[] getPlateCssFiles4WebClient();
}
