/*
 * Plugs the workflow module into the FS platform. It registers the designer operator and web
 * scripts, the web services, and the table mappers for process definitions, executors and tasks.
 * Process privileges are modeled through one many-to-many relation named "processPrivileges" to
 * ProcessOB, and that relation is shared by the company-side and custom-side mappers. Privilege
 * ids come from the process definition cache. Whether the plate is active depends on the workflow
 * feature flag.
 */
package com.fr.process;

import com.fr.base.BaseFactory;
import com.fr.base.FRContext;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.MToMRelationFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.FastQueryEntryDAO;
import com.fr.fs.dao.ProcessEntryDAO;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.general.VT4FR;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.Process4DesignerOperator;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.process.pdl.task.Task4Database;
import com.fr.process.web.services.ProcessExecuteService;
import com.fr.process.web.services.ProcessOBService;
import com.fr.process.web.services.ProcessService;
import com.fr.process.web.services.ProcessTaskService;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.core.Service;

import java.util.ArrayList;
import java.util.List;

public class ProcessPlate extends AbstractFSPlate {

	@Override
    public void initData() {
        // Registration happens at data initialization, so the designer operator and the three
        // client scripts become available only once initData has run.
        BaseFactory.registerProcessOperator(Process4DesignerOperator.getInstance());
        StableFactory.registerFSJavaScriptFiles4WebClient(registerProcessWebJs());
    }

    private String[] registerProcessWebJs() {
        return new String[]{
                "/com/fr/process/web/js/fs_process_design.js",
                "/com/fr/process/web/js/fs_process.js",
                "/com/fr/process/web/js/fs_process_tasks.js"
        };
    }

	@Override
    public Service[] service4Register() {
    	return new Service[]{
            new ProcessService(),            
            new ProcessOBService(),
            new ProcessExecuteService(),
            new ProcessTaskService()
    	};
    }

	@Override
    public ObjectTableMapper[] mappers4Register() {
    	return new ObjectTableMapper[] {
            ProcessOB.getObjectTableMapper(),
            SystemOfProcesses.getObjectTableMapper(),
            ProcessExecutor.getObjectTableMapper(),
            TaskInfo.getObjectTableMapper(),
            TaskInfoUser.getObjectTableMapper(),
            Task4Database.getObjectTableMapper()
    	};
    }

	@Override
    public Class getRelationClass() {
		// ProcessOB is the privilege target, and the relation mappers below use it as their
		// related class.
		return ProcessOB.class;
    }
    
	@Override
    public FieldColumnMapper[] columnMappers4Company() {
    	// This relation has the same name and target as the one for custom users and roles, so
    	// both sides grant privileges on the same process objects.
    	return new FieldColumnMapper[]{new MToMRelationFCMapper("processPrivileges", getRelationClass())};
    }

	@Override
    public FieldColumnMapper[] columnMappers4Custom(){
        return new FieldColumnMapper[]{new MToMRelationFCMapper("processPrivileges", getRelationClass())};
    }

	@Override
    public RelationFCMapper getRelationFCMapper4Custom() {
		return new MToMRelationFCMapper("processPrivileges", getRelationClass());
    }
    
	@Override
    public RelationFCMapper getRelationFCMapper4Company() {
		return new MToMRelationFCMapper("processPrivileges", getRelationClass());
    }

	@Override
    public Object createPrivilegeObject(long id){
        return new ProcessOB(id);
    }

	@Override
    public List getAllPrivilegesID(){
        ProcessOB[] pos = null;
        try {
            // Every process definition held in the cache is a possible privilege target.
            pos = ProcessDefineCache.getInstance().getAllProcess();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // On a lookup failure the error is logged and null is returned instead of a list, so
            // callers must handle null.
            return null;
        }
        List li = new ArrayList(pos.length);
        for(int i = 0, len = pos.length; i < len; i++){
            // Ids are boxed as Long, so three cached processes with ids 4, 7 and 9 yield the list
            // [4, 7, 9].
            li.add(new Long(pos[i].getId()));
        }
        return li;
    }

    //---------------------------------------------------------------------------------
    // 与普通用户, 角色有关
    //---------------------------------------------------------------------------------
    @Override
    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        // Describes the columns of the table that links ordinary users and roles to processes.
        return Role_ProcessTable.COLUMNS;
    }

    //普通用户/角色属性表
    private static final class Role_ProcessTable {
        private static final TableDataDAOControl.ColumnColumn[] COLUMNS = new TableDataDAOControl.ColumnColumn[]{
            new TableDataDAOControl.ColumnColumn("id", String.class),
            new TableDataDAOControl.ColumnColumn("roleid", String.class),
            new TableDataDAOControl.ColumnColumn("type", Integer.class),
            new TableDataDAOControl.ColumnColumn("processid", String.class),
            new TableDataDAOControl.ColumnColumn("view", String.class),
            new TableDataDAOControl.ColumnColumn("authorized", String.class)
        };
    }

	@Override
	public List<EntryDAO> getEntryDaoAccess() {
        List<EntryDAO> daoList = new ArrayList<EntryDAO>();
        // A new list is built on every call with the process entry DAO and the fast-query entry
        // DAO, in that order.
        daoList.add(ProcessEntryDAO.getInstance());
        daoList.add(FastQueryEntryDAO.getInstance());
        return daoList;

	}
    
    @Override
    public void release() {
        
    }
    
    @Override
    public void refreshManager() {
        
    }
    
    
    @Override
    public boolean isSupport() {
        // The plate counts as supported only when the workflow feature flag reports support.
        return VT4FR.WORK_FLOW.support();
    }

	@Override
    public boolean needPrivilege() {
		// Always true, so process access is always subject to the privilege checks.
		return true;
    }
}
