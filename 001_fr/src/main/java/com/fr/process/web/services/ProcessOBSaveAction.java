/*
 * Answers the save command, creating or updating a process definition for a user with the process
 * manager module privilege. actionCMD parses the process JSON into a new ProcessOB and lets
 * dealWithSystem detach it from its old shared system when the share target changed. If the client
 * flagged changed items, it rebuilds the system table from the parameter types and registers a
 * table data set for it. The definition is then updated in place or deployed under a lock keyed by
 * the process name, and its id is written back.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.dao.properties.ProcessDaoProperties;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.SystemCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.awt.geom.Rectangle2D;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存一个ProcessOB
 */
public class ProcessOBSaveAction extends ActionNoSessionCMD {
	
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasProcessManagerModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "process"));
        ProcessOB po = new ProcessOB();
        po.parseJSON(jo);
        // 处理流程所属的system
        dealWithSystem(jo, po);
        
        boolean hasParameterChanged = false;
        // itemChanged is optional and counts as false when absent, in which case the tables and
        // data sets are left as they are.
        if (jo.has("itemChanged")) {
        	hasParameterChanged = jo.getBoolean("itemChanged");
        }
        if (hasParameterChanged) {
        	createTableDataForParaChange(jo, po);
        	createDBTableData(po.getSystem().getSystemName());
        }
        try{
            // Saves of the same name are serialised through NameLock. The lock entry is removed in
            // the finally block even when deployment or the write-back throws.
            synchronized(NameLock.generateNameLock(po.getName())){
                // A positive id marks an existing definition, which takes over po's properties;
                // any other id deploys po as a new one. The id written back is read from po after
                // either branch.
                if(po.getId() > 0){
                	ProcessOB oldpo = ProcessDefineCache.getInstance().getProcessByID(po.getId());
                    oldpo.updateProperties(po);
                } else {
                	po.deployment();
                }
                ProcessServiceUtils.writeBack(res, po.getId());
            }
        } finally {
            NameLock.removeNameLock(po.getName());
        }
	}

    /**
     * 共享流程改变时，将流程从原来的system中移除
     * @param jo : 参数
     * @param po : po节点
     * @throws Exception : 异常
     */
    private void dealWithSystem(JSONObject jo, ProcessOB po) throws Exception {
        // Missing keys count as empty strings, so a save that carries neither share name leaves
        // the system untouched. When the two names differ, po's system is reset and the process is
        // taken out of the system the cache lists it under. That system is dropped with its table,
        // data set and cache entry once no process is left in it, and is otherwise stored back in
        // the cache.
        String originalShareProcessName = jo.has("originalShareProcessName") ? jo.getString("originalShareProcessName") : "";
        String shareProcessName = jo.has("shareProcessName") ? jo.getString("shareProcessName") : "";
        String processName = jo.has("name") ? jo.getString("name") : "";
        if (!ComparatorUtils.equals(originalShareProcessName, shareProcessName)) {
            // 更新发生了并表的情况
            // 表的名称就是system的名称。用system的名称来对应表。
            // 先取得原来的system
            po.resetSystem();
            String originalSystemName = SystemCache.getSystemNameOfProcess(processName);
            // processName为新还是旧直接由缓存中的system是否存在并且有没有processName决定。
            // 新旧关系由system决定
            if(StringUtils.isNotEmpty(originalSystemName)) {
                SystemOfProcesses originalSystem = SystemCache.getSystem(originalSystemName);
                originalSystem.removeProcess(processName);
                // A process count below one means the removed process was the last one sharing the
                // table.
                if(originalSystem.getProcessesLength() < 1) {
                    deleteDBTableData(originalSystemName);
                    dropTable(originalSystemName);
                    SystemCache.removeSystem(originalSystemName);
                } else {
                    SystemCache.addSystemOfProcesses(originalSystem);
                }
            }
        }
    }

    /**
     * 删除旧system对应的表及其记录
     * @param originalSystemName : 旧system名称
     */
    private void dropTable(String originalSystemName) {
        // 如果没有表与此相关的process，则删除相关的表
        String dropTable = "drop table FR_T_" + originalSystemName.toUpperCase();
        // The table is dropped first, and then the row with the matching name is deleted from the
        // table that stores SystemOfProcesses records. Both steps run in one try, so a failed drop
        // skips the delete, and any failure is only logged at INFO.
        Connection connection = null;
        try {
            connection = PlatformDB.getDB().createConnection();
            Statement statement = connection.createStatement();
            try {
                statement.execute(dropTable);
            } finally {
                // The statement is closed before the delete reuses the same connection.
                statement.close();
            }
            // 删除FR_T_SystemOfProcesses里面的信息
            Dialect dialect = DialectFactory.generateDialect(connection);
            Table table = new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(SystemOfProcesses.class));
            Where where = new Where();
            where.addColumn("name", originalSystemName);
            Delete delete = new Delete(table, where, dialect);
            delete.execute(connection);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.INFO, e.getMessage());
        } finally {
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Collects a SQL type for each entry in the parameters array: Multi parameters become VARCHAR
     * and the rest go through checkTypeForSql. With no parameters key the map stays empty. The
     * mapper built from that map is handed to a JDBC DAO manager whose checkTables brings the
     * database tables in line with it.
     */
    private void createTableDataForParaChange(JSONObject jo, ProcessOB po) throws Exception {
        //创建map放参数
        HashMap paraMap = new HashMap();
        if(jo.has("parameters")){
            JSONArray parameters = jo.getJSONArray("parameters");
            for(int i = 0; i < parameters.length(); i++){
                JSONObject jsonObject = parameters.getJSONObject(i);
                String type = jsonObject.getString("type");
                String name = jsonObject.getString("name");
                if(ComparatorUtils.equals(type, "Multi")) {
                    paraMap.put(name, new Integer(Types.VARCHAR));
                } else {
                    paraMap.put(name, new Integer(checkTypeForSql(type)));
                }
            }
		}
		ProcessDaoProperties processDao = new ProcessDaoProperties();
		ObjectTableMapper tableMapper = po.getTableMapperFromParas(paraMap);
		processDao.addTableMapper(tableMapper);
		DAOManagerFactory.createJDBCDAOManager(processDao).checkTables();
	}

    /**
     * Registers a table data set, named after the system, that selects every row of FR_T_ plus the
     * upper-cased name from the platform database. It then writes the DatasourceManager back
     * through the current environment so the entry persists.
     */
    private void createDBTableData(String name) throws Exception {
        DBTableData dbData = new DBTableData();//取数类
		dbData.setDatabase(PlatformDB.getDB());//平台数据源
		dbData.setQuery("Select * from FR_T_" + name.toUpperCase());//select sql语句
		DatasourceManager dm = DatasourceManager.getInstance();
		dm.putTableData(name, dbData);
		FRContext.getCurrentEnv().writeResource(dm);
    }
	
    /**
     * Removes the system's table data set and persists the DatasourceManager the same way
     * createDBTableData does.
     */
    private void deleteDBTableData(String name) throws Exception {
        DatasourceManager dm = DatasourceManager.getInstance();
        dm.removeTableData(name);
        FRContext.getCurrentEnv().writeResource(dm);
    }

	/**
	 * Maps the type names Integer, Double, Date and Boolean to java.sql.Types constants; any other
	 * name, null included, falls back to VARCHAR.
	 */
	private int checkTypeForSql(String type) {
		if("Integer".equals(type)) {
			return Types.INTEGER;
		}
		if("Double".equals(type)) {
			return Types.DOUBLE; 
		}
		if("Date".equals(type)) {
			return Types.DATE;
		}
		if("Boolean".equals(type)) {
			return Types.BOOLEAN;
		}
		return Types.VARCHAR;
	}

	private Class checkTypeForEmbeddedTD(String type) {
		if("Integer".equals(type)) {
			return Integer.class;
		}
		if("Double".equals(type)) {
			return Rectangle2D.Double.class;
		}
		if("Date".equals(type)) {
			return Date.class;
		}
		return String.class;
	}

	@Override
	public String getCMD() {
		return "save";
	}

}
