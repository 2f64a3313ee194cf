/*
 * Keeps the process-wide set of named database connections, table data, ad hoc table data and
 * stored procedures. It loads them from and writes them to datasource.xml through the XML read and
 * write hooks, and merges edits that clients upload. Each kind lives in an N subclass that wraps
 * an ordered ListMap and handles per-element XML and cloning. getInstance builds one shared
 * instance on demand; an environment change discards it so the next call reloads from file. Client
 * edits pass through static ModifiedTable trackers: check*ModifyTable diffs against a backup from
 * getBackUpManager, and readInputStream or readInputStreamWithPrivilege apply an uploaded copy to
 * the shared instance.
 */
package com.fr.file;

import com.fr.base.ModifiedTable;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.base.TableDataNameObserver;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents the tables all data and datasources.
 *
 */
public class DatasourceManager extends XMLFileManager implements TableDataNameObserver {

	//连接数超出许可时返回的空迭代器
    private Iterator EMPTY_ITERATOR = new Iterator() {

        public boolean hasNext() {
            return false;
        }

        public Object next() {
            return null;
        }

        // Removal is a no-op, since this iterator never yields an element.
        public void remove() {

        }
    };

    /**
     * The connection cap stays 1 until authenticateLicense replaces it. It is only enforced once
     * registered is true, because every check is written as !registered || size compared with this
     * value.
     */
    private static int MAX_CONNECTION_COUNT = 1;

    /**
     * Set only by authenticateLicense, when the license deadline lies in the future. While false,
     * the connection getters and putConnection apply no count limit.
     */
    private static boolean registered = false;

    /**
     * TABLEDATA is never compared in this class. updateManager takes any operation other than
     * CONNECTION as a table data operation.
     */
    public static final String TABLEDATA = "TABLE_DATA";

    public static final String CONNECTION = "CONNECTION";
    
    /**
     * Shared instance, created lazily by getInstance and reset to null by envChanged. The static
     * merge methods write into it, so getInstance must have run before they are called.
     */
    private static DatasourceManager datasourceManager = null;
    
    /**
     * Each map keeps its names in insertion order, because N wraps a ListMap; indexOf and
     * index-based lookups depend on that order.
     */
    private ConnectionN nameConnectionMap = new ConnectionN();
    private TableDataN nameTableDataMap = new TableDataN();
    private TableDataN nameADHOCMap = new TableDataN();   

    private ProcedureN nameProcedureMap = new ProcedureN();

    /**
     * Assigned only in getInstance, so it is null until the first instance is built. Each rebuild
     * after envChanged replaces it with a fresh empty table.
     */
    private static ModifiedTable connectionTotalModifiedTable;

    /**
     * Holds one user's latest batch of changes, replaced by acceptConnectionOnceModifyTable;
     * updateManager reads it to decide what to copy from an uploaded manager.
     */
    private static ModifiedTable connectionOnceModifyTable = new ModifiedTable();

    /**
     * Built up by checkConnectionModifyTable and emptied only by clearModifiedTable.
     */
    private static ModifiedTable connectionLocalModifyTable = new ModifiedTable();

    /**
     * New or changed connections keyed by name. check*ModifyTable fills it, and
     * doWithConnectionConflict consumes it.
     */
    private static HashMap<String, Connection> connectionModifyDetails = new HashMap<String, Connection>();

    private static ModifiedTable tableDataTotalModifiedTable;

    private static ModifiedTable tableDataOnceModifyTable = new ModifiedTable();

    private static ModifiedTable tableDataLocalModifyTable = new ModifiedTable();

    private static HashMap<String, TableData> tableDataModifyDetails = new HashMap<String, TableData>();

    /**
     * Maps a user id to the last operation kind it reported (CONNECTION or otherwise).
     * updateManager ignores uploads from users with no entry.
     */
    private static HashMap<String, String> userRelatedOperation = new HashMap<String, String>();

    /**
     * Suffix for the next placeholder name given to a conflicting item. It starts at 1 and only
     * grows, so placeholder names do not repeat within one instance.
     */
    private int connectionRenameIndex = 1;

    private int tableDataRenameIndex = 1;

    static {
        // On an environment change the shared instance is dropped, so the next getInstance reads
        // the new environment's file.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged(){
                DatasourceManager.envChanged();
            }
        });
    }

    private DatasourceManager() {

    }

    /**
     * Decodes the license bytes into a JSON object and enables the connection cap only while
     * DEADLINE is later than the current time. If decoding or parsing throws, the exception is
     * swallowed: registered keeps its prior value and the cap is unchanged.
     */
    private static void authenticateLicense() {
        
        StableUtils.retryLicLock();
        
        byte[] bytes = StableUtils.getBytes();
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        try {
            StableUtils.decode(bytes, out);
        } catch (Exception e) {
        }
        
        try {
            JSONObject jo = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            
            if (jo.getLong("DEADLINE") > Calendar.getInstance().getTimeInMillis()) {
                registered = true;
                
                int maxConnectionCount = 0;
                
                if (jo.has("MUTICONNECTION")) {
                    maxConnectionCount = jo.getInt("MUTICONNECTION");
                }
                
                // A missing or non-positive MUTICONNECTION means no limit. For example, an absent
                // key leaves 0, which becomes Integer.MAX_VALUE, while a value of 5 caps
                // connections at 5.
                MAX_CONNECTION_COUNT = maxConnectionCount <= 0? Integer.MAX_VALUE : maxConnectionCount; 
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gets the only instance of the table data manager.
     *
     * @return The table data manager.
     *
     */
    public synchronized static DatasourceManager getInstance() {
        if (datasourceManager == null) {
        	datasourceManager = new DatasourceManager();
        	// The file is read before the license is checked. During that read registered is still
        	// false, so connections load without the count limit.
        	datasourceManager.readXMLFile();
            //去除效力为空的连接，如果有的话
            if (GeneralContext.getEnvProvider() != null) {
                GeneralContext.getEnvProvider().removeNoPrivilegeConnection();
            }
            connectionTotalModifiedTable = new ModifiedTable();
            tableDataTotalModifiedTable = new ModifiedTable();
            
            // Runs on every rebuild, so registered and the cap are refreshed after each
            // environment change.
            authenticateLicense();
        }
        return datasourceManager;
    }
    

    /**
     * read from input stream and transfer it to managers.
     *
     */
    public synchronized static void readInputStream(InputStream input, String userid) throws Exception{   	 
	   	 // The stream is parsed into a throwaway manager. Only the entries named in the user's
	   	 // recorded once-modify table are copied into the shared instance, which is then
	   	 // persisted.
	   	 DatasourceManager manager = new DatasourceManager();
	   	 XMLTools.readInputStreamXML(manager, input);
	   	 updateManager(manager, userid);
	   	 GeneralContext.getEnvProvider().writeResource(datasourceManager);  
    }
    
    /**
     * Keeps one entry per user; a later call replaces the earlier operation.
     */
    public void updateUserRelatedOperationMap(String userid, String operation){
    	synchronized (DatasourceManager.class) {
    		if (userRelatedOperation.containsKey(userid)){
    			userRelatedOperation.remove(userid);
    		} 
    		userRelatedOperation.put(userid, operation);
    	}
    }
    
    /**
     * Applies one user's recorded changes from an uploaded manager to the shared instance. Codes
     * in the once-modify table: -1 adds the uploaded item, 1 removes it, 2 replaces it.
     */
    private static void updateManager(DatasourceManager manager, String userid){
    	if (!userRelatedOperation.containsKey(userid)) {
    		return;
    	}
    	String operation = userRelatedOperation.get(userid);
          
    	// -1: 新增, 1: 删除, 2: 修改
    	if (ComparatorUtils.equals(operation, CONNECTION)){
    		Iterator iterator = connectionOnceModifyTable.getModifiedMap().entrySet().iterator();
    		while (iterator.hasNext()){
    			Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iterator.next();
    			if (entry.getValue().intValue() == -1){
    				datasourceManager.putConnection(entry.getKey(), (Connection)manager.nameConnectionMap.getValueByName(entry.getKey()));
    			} else if (entry.getValue().intValue() == 1){
    				datasourceManager.removeConnection(entry.getKey());
    			} else if (entry.getValue().intValue() == 2){
    				// Modification writes to the underlying map directly, so it skips
    				// putConnection's license count check. Removing first means the entry is
    				// inserted again rather than updated in place.
    				datasourceManager.nameConnectionMap.map.remove(entry.getKey());
    				datasourceManager.nameConnectionMap.map.put(entry.getKey(), manager.nameConnectionMap.getValueByName(entry.getKey()));
    			}
    		} 
    	} else{
    		Iterator iterator = tableDataOnceModifyTable.getModifiedMap().entrySet().iterator();
    		while (iterator.hasNext()){
    			Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iterator.next();
    			if (entry.getValue().intValue() == -1){
    				// Additions go through putTableData. A null uploaded value removes the name,
    				// as putValueByName does.
    				datasourceManager.putTableData(entry.getKey(), (TableData)manager.nameTableDataMap.getValueByName(entry.getKey()));
    			} else if (entry.getValue().intValue() == 1){
    				datasourceManager.removeTableData(entry.getKey());
    			} else if (entry.getValue().intValue() == 2){
    				datasourceManager.nameTableDataMap.map.remove(entry.getKey());
    				datasourceManager.nameTableDataMap.map.put(entry.getKey(), manager.nameTableDataMap.getValueByName(entry.getKey()));
    			}
    		} 
    	} 	
    	// Ad hoc and procedure maps are not tracked per item. They are replaced wholesale by
    	// copies of the uploaded maps, whatever the operation was.
    	try {
			datasourceManager.nameADHOCMap = (TableDataN) manager.nameADHOCMap.clone();
			datasourceManager.nameProcedureMap = (ProcedureN)manager.nameProcedureMap.clone();
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
    }
    
    /**
     * Reads the datasources from the stream and merges them according to the roles of the user.
     *
     * @return the name that conflicts with an invisible existing item, or an empty string.
     *
     */
    synchronized public static String readInputStreamWithPrivilege(
            InputStream input,
            HashSet<String> visibleConnName,
            HashSet<String> visibleTDName,
            Authentication authentication
    ) throws Exception {
        // With no authority filter, nothing is merged, but the current state is still written out
        // and an empty string is returned.
        AuthorityControlFilter pf = AuthorityRoleDAOManager.getAuthControlFilter(false);
        if (pf != null) {
            String[] roleList = PrivilegeManager.getRoleFromAuthentication(authentication);
            // The stream is parsed once and reused for every role. Changes from earlier roles stay
            // applied if a later role hits a conflict.
            DatasourceManager manager = new DatasourceManager();
            XMLTools.readInputStreamXML(manager, input);
            for(int i = 0 ; i < roleList.length; i++) {
                AuthorityAllocation al = AuthorityRoleDAOManager.getAuthorityAllocation(pf, roleList[i]);
                // This set is updated in place: removed connections lose their name from it, and
                // added ones gain it. The privilege manager is then persisted at the end.
                HashSet<String> privilegeSet = al.getAllocation().getDSPrivilege();
                String conflictName = removeAndAdd(manager, visibleConnName, visibleTDName, privilegeSet);
                if (StringUtils.isNotEmpty(conflictName)) {
                    return conflictName;
                }
            }
        }
        GeneralContext.getEnvProvider().writeResource(datasourceManager);
        GeneralContext.getEnvProvider().writeResource(PrivilegeManager.getInstance());
        return "";
    }

    /**
     * Deletes first, then adds, so a name that was removed and re-added by the user counts as
     * visible and is not reported as a conflict.
     */
    private synchronized static String removeAndAdd(DatasourceManager manager,
                                          HashSet<String> visibleConnName,
                                          HashSet<String> visibleTDName,
                                          HashSet<String> privilegeSet) {
        removeNoPrivilege(manager, visibleConnName, visibleTDName, privilegeSet);

        return addPrivilege(manager, visibleConnName, visibleTDName, privilegeSet);
    }

    /**
     * A name the user could see but that is absent from the upload was deleted by the user, so it
     * is removed from the shared instance. Only connection names are dropped from the privilege
     * set; table data names leave it untouched.
     */
    private static void removeNoPrivilege(DatasourceManager manager,
                                          HashSet<String> visibleConnName,
                                          HashSet<String> visibleTDName,
                                          HashSet<String> privilegeSet){
        for (String name : visibleConnName) {
            // 没有该连接就移除权限。
            if (manager.getConnection(name) == null) {
                datasourceManager.removeConnection(name);
                privilegeSet.remove(name);
            }
        }
        for (String name : visibleTDName) {
            if (manager.getTableData(name) == null) {
                datasourceManager.removeTableData(name);
            }
        }
    }

    /**
     * Copies each uploaded connection, table data and procedure into the shared instance, if the
     * user could see it or no item of that name exists. Otherwise the name belongs to an item
     * hidden from the user, and it is returned at once. For example, an upload holding connections
     * A and B, where B already exists but is not visible, stores A and then returns "B".
     */
    private static String addPrivilege(DatasourceManager manager,
                                       HashSet<String> visibleConnName,
                                       HashSet<String> visibleTDName,
                                       HashSet<String> privilegeSet) {
        // Calling getConnectionNameIterator on the parsed manager also applies the static license
        // cap. An upload with more connections than allowed yields no names here.
        Iterator currentDsIt = manager.getConnectionNameIterator();
        while (currentDsIt.hasNext()) {
            String name = (String) currentDsIt.next();
            if (visibleConnName.contains(name) || datasourceManager.getConnection(name) == null) {
                Connection conn = manager.getConnection(name);
                datasourceManager.putConnection(name, conn);
                privilegeSet.add(name);
            } else {
                return name;
            }
        }

        Iterator currentTDIt = manager.getTableDataNameIterator();
        while (currentTDIt.hasNext()) {
            String name = (String) currentTDIt.next();
            if (visibleTDName.contains(name) || datasourceManager.getTableData(name) == null) {
                TableData td = manager.getTableData(name);
                datasourceManager.putTableData(name, td);
            } else {
                return name;
            }
        }
        
        Iterator currentProcIt = manager.getProcedureNameIterator();
        while (currentProcIt.hasNext()) {
            String name = (String) currentProcIt.next();
            // Procedures are checked against the visible table data names. The existence test uses
            // getProcedureByName, so a match on a procedure's parameter or result name also counts
            // as existing.
            if (visibleTDName.contains(name) || datasourceManager.getProcedureByName(name) == null) {
                StoreProcedure sp = manager.getStoredProcedure(name);
                datasourceManager.putProcedure(name, sp);
            } else {
                return name;
            }
        }

        return "";
    }
    

    /**
     * Null until getInstance has built the shared instance.
     */
    public ModifiedTable getConnectionTotalModifiedtables(){
    	return connectionTotalModifiedTable;
    }

    public ModifiedTable getTableDataTotalModifiedTable(){
    	return tableDataTotalModifiedTable;
    }

    private static synchronized void envChanged() {
        datasourceManager = null;
    }

    public String fileName() {
        return "datasource.xml";//NO18N
    }

    /**
         * Gets the names of the datasource
         *
         * @return The iterator contain the names of datasource.
         *
         */
        public Iterator getConnectionNameIterator() {
        // 没效力就返回空。
        if (!registered || nameConnectionMap.size() <= MAX_CONNECTION_COUNT) {
            return nameConnectionMap.getNameIterator();
        }
        FRLogger.getLogger().error(Inter.getLocText("License-Your_license_is_not_support_multiple_connection"));
        return EMPTY_ITERATOR;
    }

    /**
     * Retrieves the datasource, locate by name.
     *
     * @param name The name of the datasource.
     * @return The datasource.
     *
     */
    public Connection getConnection(String name) {
        // 没效力就返回空。
        if (!registered || nameConnectionMap.size() <= MAX_CONNECTION_COUNT) {
            return (Connection) nameConnectionMap.getValueByName(name);
        }
        FRLogger.getLogger().error(Inter.getLocText("License-Your_license_is_not_support_multiple_connection"));
        return null;
    }

    /**
     * Renaming does not touch the license count, since the map size stays the same.
     */
    public boolean renameConnection(String oldName, String newName) {
        return nameConnectionMap.rename(oldName, newName);
    }

    /**
     * Store a datasource with a name.
     *
     * @param name       The name of the datasource
     * @param connection The datasource
     *
     */
    public void putConnection(String name, Connection connection) {
        // 没效力就直接返回，不保存
        if (!registered || nameConnectionMap.size() < MAX_CONNECTION_COUNT) {
            nameConnectionMap.putValueByName(name, connection);
        } else {
            FRLogger.getLogger().error(Inter.getLocText("License-Your_license_is_not_support_multiple_connection"));
        }
    }

    /**
     * Removes the connection.
     *
     * @param name The name of the connection
     *
     */
    public void removeConnection(String name) {
        nameConnectionMap.removeValueByName(name);
    }

    /**
     * Remove all the connections.
     *
     */
    public void clearAllConnection() {
        nameConnectionMap.clearAll();
    }

    /**
     * we should use update to keep track of modifiedTables.
     *
     */
    public void updateSelfConnectionTotalModifiedTable(ModifiedTable table, String modifierID){
    	// connectionTotalModifiedTable is assigned only in getInstance, so this needs the shared
    	// instance to have been created.
    	connectionTotalModifiedTable.update(table, modifierID);
    }

    public void updateSelfTableDataTotalModifiedTable(ModifiedTable table, String modifierID){
    	tableDataTotalModifiedTable.update(table, modifierID);
    }

    /**
     * Clears first, so the table holds only the latest batch that updateManager will apply.
     */
    public void acceptConnectionOnceModifyTable(ModifiedTable oncetable, String modifierID){
    	connectionOnceModifyTable.clear();
    	connectionOnceModifyTable.update(oncetable, modifierID);
    }


    public void acceptTableDataOnceModifyTable(ModifiedTable oncetable, String modifierID){
    	tableDataOnceModifyTable.clear();
    	tableDataOnceModifyTable.update(oncetable, modifierID);
    }

    /**
     * Resets all six trackers, but not the modify-detail maps or the user operation map.
     */
    public void clearModifiedTable(){
    	connectionOnceModifyTable.clear();
    	connectionLocalModifyTable.clear();
    	connectionTotalModifiedTable.clear();
    	tableDataTotalModifiedTable.clear();
    	tableDataOnceModifyTable.clear();
    	tableDataLocalModifyTable.clear();
    }

    public HashMap<String, Connection> getConnectionModifyDetails(){
    	return connectionModifyDetails;
    }


    public HashMap<String, TableData> getTableDataModifyDetails(){
    	return tableDataModifyDetails;
    }

    /**
     * Diffs the current table data against a backup. A name that is only in the backup is marked 1
     * (deleted), a changed value 2, and a name that is only current -1. Changed and new values are
     * also stored in tableDataModifyDetails, and each entry records the modifier. Results
     * accumulate in the shared local table across calls.
     */
    public ModifiedTable checkTableDataModifyTable(DatasourceManager backUpManager, String modifierID){
    	ListMap backUpManagerMap = backUpManager.nameTableDataMap.map;
    	for (int i = 0; i < backUpManagerMap.size(); i++){
    		String tableDataName = (String)backUpManagerMap.getKeyByIndex(i);
    		if (!nameTableDataMap.map.containsKey(tableDataName)){
    			tableDataLocalModifyTable.modifyTable(tableDataName, 1);
    			tableDataLocalModifyTable.modiferTable(tableDataName, modifierID);
    			continue;
    		}
    		// Equality is checked with ComparatorUtils.equals, so an entry counts as modified only
    		// when the stored objects compare unequal.
    		if (!ComparatorUtils.equals(backUpManagerMap.getByIndex(i),
    				nameTableDataMap.map.get(tableDataName))){
    			tableDataLocalModifyTable.modifyTable(tableDataName, 2);
    			tableDataModifyDetails.put(tableDataName, (TableData)nameTableDataMap.map.get(tableDataName));
    			tableDataLocalModifyTable.modiferTable(tableDataName, modifierID);
    		}
    	}
    	for (int i = 0; i < nameTableDataMap.map.size(); i++){
    		String connectionName = (String)nameTableDataMap.map.getKeyByIndex(i);
    		if (!backUpManagerMap.containsKey(connectionName)){
    			tableDataLocalModifyTable.modifyTable(connectionName, -1);
    			tableDataModifyDetails.put(connectionName,
    					(TableData)nameTableDataMap.map.get(connectionName));
    			tableDataLocalModifyTable.modiferTable(connectionName, modifierID);
    		}
        }
		return tableDataLocalModifyTable;
    }

    public ModifiedTable getTableDataLocalModifyTable(){
    	return tableDataLocalModifyTable;
    }

    /**
     * Same diff as checkTableDataModifyTable but over connections: 1 for deleted, 2 for changed,
     * -1 for new, with changed and new values kept in connectionModifyDetails.
     */
    public ModifiedTable checkConnectionModifyTable(DatasourceManager backUpManager, String modifierID){
    	ListMap backUpManagerMap = backUpManager.nameConnectionMap.map;
    	for (int i = 0; i < backUpManagerMap.size(); i++){
    		String connectionName = (String)backUpManagerMap.getKeyByIndex(i);
    		if (!nameConnectionMap.map.containsKey(connectionName)){
    			connectionLocalModifyTable.modifyTable(connectionName, 1);
    			connectionLocalModifyTable.modiferTable(connectionName, modifierID);
    			continue;
    		}
    		// Equality is checked with ComparatorUtils.equals, so an entry counts as modified only
    		// when the stored objects compare unequal.
    		if (!ComparatorUtils.equals(backUpManagerMap.getByIndex(i),
    				nameConnectionMap.map.get(connectionName))){
    			connectionLocalModifyTable.modifyTable(connectionName, 2);
    			connectionModifyDetails.put(connectionName, (Connection)nameConnectionMap.map.get(connectionName));
    			connectionLocalModifyTable.modiferTable(connectionName, modifierID);
    		}
    	}
    	for (int i = 0; i < nameConnectionMap.map.size(); i++){
    		String connectionName = (String)nameConnectionMap.map.getKeyByIndex(i);
    		if (!backUpManagerMap.containsKey(connectionName)){
    			connectionLocalModifyTable.modifyTable(connectionName, -1);
    			connectionModifyDetails.put(connectionName,
    					(Connection)nameConnectionMap.map.get(connectionName));
    			connectionLocalModifyTable.modiferTable(connectionName, modifierID);
    		}
        }
		return connectionLocalModifyTable;
    }

    public ModifiedTable getConnectionLocalModifyTable(){
    	return connectionLocalModifyTable;
    }


    /**
     * Copies the four map containers through each N subclass's clone, so adding or removing names
     * later does not affect the backup. Whether the stored values are shared depends on
     * ListMap.clone. If cloning fails, the error is logged and the remaining maps keep the empty
     * defaults of the new manager.
     */
    public DatasourceManager getBackUpManager(){
    	DatasourceManager backUpManager = new DatasourceManager();
    	try {
			backUpManager.nameConnectionMap = (ConnectionN)nameConnectionMap.clone();
			backUpManager.nameTableDataMap = (TableDataN)nameTableDataMap.clone();
			backUpManager.nameProcedureMap = (ProcedureN)nameProcedureMap.clone();
			backUpManager.nameADHOCMap = (TableDataN)nameADHOCMap.clone();
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		return backUpManager;
    }


    /**
     * Reloads datasource.xml and overwrites either the connection map (type CONNECTION) or the
     * table data map (any other type) in both this instance and the backup. This lets a later
     * check*ModifyTable diff against the server state.
     */
    public void synchronizedWithServer(DatasourceManager backUpManager, String type){
    	DatasourceManager manager = new DatasourceManager();
    	manager.readXMLFile();
    	try {
    		if (ComparatorUtils.equals(type, CONNECTION)){
    			nameConnectionMap = (ConnectionN)manager.nameConnectionMap.clone();
    			backUpManager.nameConnectionMap = (ConnectionN)manager.nameConnectionMap.clone();
    	    } else{
    	    	nameTableDataMap = (TableDataN)manager.nameTableDataMap.clone();
    	    	backUpManager.nameTableDataMap = (TableDataN)manager.nameTableDataMap.clone();
    	    }
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		if (GeneralContext.getEnvProvider() != null) {
            GeneralContext.getEnvProvider().removeNoPrivilegeConnection();
        }
    }

    /**
     * The freshly read manager becomes the shared instance, and its connection and table data maps
     * are also copied into this object. If this was the old shared instance, it is no longer the
     * one getInstance returns. Ad hoc and procedure maps here are left as they were.
     */
    public void synchronizedWithServer(){
    	DatasourceManager manager = new DatasourceManager();
    	manager.readXMLFile();
    	try {
			datasourceManager = manager;
			nameConnectionMap = (ConnectionN)manager.nameConnectionMap.clone();
			nameTableDataMap = (TableDataN)manager.nameTableDataMap.clone();
		} catch (Exception e) {
			 FRLogger.getLogger().error(e.getMessage());
		}
		if (GeneralContext.getEnvProvider() != null) {
            GeneralContext.getEnvProvider().removeNoPrivilegeConnection();
        }
    }


    /**
     * 处理数据集冲突, 若没有冲突就不需要处理
     *
     */
    public void doWithTableDataConfilct(ModifiedTable table){
    	// Warning codes: 0 keeps the local version under a placeholder name, 2 lets the local
    	// version overwrite the name, 1 drops the local change and removes it from the modified
    	// map. Every detail still pending afterwards is written into the map.
    	HashMap<String, Integer> conflict = table.getWaringMap();
    	Iterator iterator = conflict.entrySet().iterator();
    	while (iterator.hasNext()){
    		Map.Entry<String,Integer> entry = (Map.Entry<String, Integer>) iterator.next();
    		int type = entry.getValue().intValue();
    		String key = entry.getKey();
    		if (type == 0){
    			// For example, with tableDataRenameIndex at 1 the entry is stored as the localized
    			// Please_Rename text + "1!", and the next conflict gets "2!". The detail is then
    			// removed so the loop below does not also write it under its original name.
    			nameTableDataMap.map.put(Inter.getLocText("Please_Rename") + tableDataRenameIndex + "!",
    					tableDataModifyDetails.get(key));
    			tableDataRenameIndex ++;
    			tableDataModifyDetails.remove(key);
    		} else if (type == 2){
    			TableData tableData = tableDataModifyDetails.get(key);
    			nameTableDataMap.map.remove(key);
    			nameTableDataMap.map.put(key, tableData);
    			tableDataModifyDetails.remove(key);
    		} else if (type == 1){
    			tableDataModifyDetails.remove(key);
    			table.getModifiedMap().remove(key);
    		}
    	}
    	// Writes the remaining details, which are the non-conflicting new or changed items,
    	// directly to the map, replacing any value under the same name.
    	Iterator modifyIterator = tableDataModifyDetails.entrySet().iterator();
    	while(modifyIterator.hasNext()){
    		Map.Entry<String, TableData> entry = (Map.Entry<String, TableData>) modifyIterator.next();
    		nameTableDataMap.map.put(entry.getKey(), entry.getValue());
    	}
    }

    /**
     * 处理连接冲突, 若没有冲突就不需要处理
     *
     */
    public void doWithConnectionConflict(ModifiedTable table){
    	// Same resolution as doWithTableDataConfilct, applied to connections and
    	// connectionRenameIndex: 0 renames to a placeholder, 2 overwrites, 1 discards.
    	HashMap<String, Integer> conflict = table.getWaringMap();
    	Iterator iterator = conflict.entrySet().iterator();
    	while (iterator.hasNext()){
    		Map.Entry<String,Integer> entry = (Map.Entry<String, Integer>) iterator.next();
    		int type = entry.getValue().intValue();
    		String key = entry.getKey();
    		if (type == 0){
    			nameConnectionMap.map.put(Inter.getLocText("Please_Rename") + connectionRenameIndex + "!",
    					connectionModifyDetails.get(key));
    			connectionRenameIndex ++;
    			connectionModifyDetails.remove(key);
    		} else if (type == 2){
    			Connection connection = connectionModifyDetails.get(key);
    			nameConnectionMap.map.remove(key);
    			nameConnectionMap.map.put(key, connection);
    			connectionModifyDetails.remove(key);
    		} else if (type == 1){
    			connectionModifyDetails.remove(key);
    			table.getModifiedMap().remove(key);
    		}
    	}
    	// Remaining connection details are written directly to the map, so this path also skips
    	// putConnection's license check.
    	Iterator modifyIterator = connectionModifyDetails.entrySet().iterator();
    	while(modifyIterator.hasNext()){
    		Map.Entry<String, Connection> entry = (Map.Entry<String, Connection>) modifyIterator.next();
    		nameConnectionMap.map.put(entry.getKey(), entry.getValue());
    	}
    }

    public Iterator getTableDataNameIterator() {
        return nameTableDataMap.getNameIterator();
    }

    private TableData getStoredTableData(String name) {
        return (TableData) nameTableDataMap.getValueByName(name);
    }
    

    /**
     * Looks up the stored entry first. If it is missing, DataCoreUtils.existsName(name, this) gets
     * a second chance to resolve the name. A clone is returned rather than the stored instance,
     * and a failed clone is logged and yields null.
     */
    public TableData getTableData(String name){
    	TableData storedTableData;
    	storedTableData = isEmptyTableData(name);
        if(storedTableData == null){
        	storedTableData = DataCoreUtils.existsName(name, this);
        }
    	try {
			return storedTableData == null ? null : (TableData)storedTableData.clone();
		} catch (CloneNotSupportedException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		}
    }
    
    /**
     * Returns the stored table data, or null when the name is absent.
     */
    public TableData isEmptyTableData(String name){
    	return getStoredTableData(name);
    }

    public void putTableData(String name, TableData tableData) {
        nameTableDataMap.putValueByName(name, tableData);
    }

    /**
     * Fails and returns false when oldName is missing or newName is already taken.
     */
    public boolean renameTableData(String oldName, String newName) {
        return nameTableDataMap.rename(oldName, newName);
    }

    /**
     * Looks first for the unnumbered placeholder, then counts down from the current rename index
     * to 1. It returns the map position of the first placeholder found, or -1 if there is none.
     * For example, with index 3 it checks "…3!", "…2!" and "…1!" in that order.
     */
    public int isConnectionMapContainsRename(){
    	String rename = Inter.getLocText("Please_Rename") + "!";
    	if (nameConnectionMap.map.containsKey(rename)){
    		return nameConnectionMap.map.indexOf(rename);
    	}
    	for (int i = connectionRenameIndex; i >= 1; i--){
    		rename = Inter.getLocText("Please_Rename") + i + "!";
    		if (nameConnectionMap.map.containsKey(rename)){
    			return nameConnectionMap.map.indexOf(rename);
    		}
    	}
    	return -1;
    }

    /**
     * Same search as isConnectionMapContainsRename, over table data and tableDataRenameIndex.
     */
    public int isTableDataMapContainsRename(){
    	String rename = Inter.getLocText("Please_Rename") + "!";
    	if (nameTableDataMap.map.containsKey(rename)){
    		return nameTableDataMap.map.indexOf(rename);
    	}
    	for (int i = tableDataRenameIndex; i >= 1; i--){
    		rename = Inter.getLocText("Please_Rename") + i + "!";
    		if (nameTableDataMap.map.containsKey(rename)){
    			return nameTableDataMap.map.indexOf(rename);
    		}
    	}
    	return -1;
    }

    /**
     * Removes the table data.
     *
     * @param name The name of the table data
     *
     */
    public void removeTableData(String name) {
        nameTableDataMap.removeValueByName(name);
    }

    /**
     * Remove all the table data.
     *
     */
    public void clearAllTableData() {
        nameTableDataMap.clearAll();
    }

    /**
     * @return The iterator contain the names of ad hoc.
     *
     */
    public Iterator getADHOCNameIterator() {
        return nameADHOCMap.getNameIterator();
    }

    private TableData getStoredADHOC(String name) {
        return (TableData) nameADHOCMap.getValueByName(name);
    }

    /**
     * Returns a clone of the stored entry, or null when it is absent or cloning fails.
     */
    public TableData getADHOC(String name){
    	TableData storedTableData = getStoredADHOC(name);
    	try {
			return storedTableData == null ? null : (TableData)storedTableData.clone();
		} catch (CloneNotSupportedException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		}
    }

    /**
     * Store a table data with a name.
     *
     * @param name       The name of the table data.
     * @param tableData  The table data.
     *
     */
    public void putADHOC(String name, TableData tableData) {
        nameADHOCMap.putValueByName(name, tableData);
    }

    /**
     * Removes the table data
     *
     * @param name The name of the table data.
     *
     */
    public void removeADHOC(String name) {
        nameADHOCMap.removeValueByName(name);
    }

    public void clearAllADHOC() {
        nameADHOCMap.clearAll();
    }

    /**
     * Gets the names of procedure
     * @return The iterator contain the names of procedure.
     *
     */
    public Iterator getProcedureNameIterator() {
        return nameProcedureMap.getNameIterator();
    }

    /**
     * 
     * return names of all stored procedures
     */
    public List<String> getProcedureNames() {
    	List<String> list = new ArrayList<String>();
    	
    	for (Iterator it = getProcedureNameIterator(); it.hasNext();) {
    		list.add((String) it.next());
    	}
    	
    	return list;
    }

    private StoreProcedure getStoredProcedure(String name) {
        return (StoreProcedure) nameProcedureMap.getValueByName(name);
    }

    /**
     * Returns a clone of the stored procedure, or null when it is absent or cloning fails.
     */
    public StoreProcedure getProcedure(String procedureName) {
    	StoreProcedure storedProc = getStoredProcedure(procedureName);
    	try {
			return storedProc == null ? null : (StoreProcedure)storedProc.clone();
		} catch (CloneNotSupportedException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		}
    }

    /**
     *  如果参数dsName是procedure的ds name, 查找到 当前的procedure,
     *  如果找不到就返回null
     * @param dsName        procedure的ds name
     * @return   StoreProcedure     当前的procedure
     *
     */
    public StoreProcedure getProcedureBy_dsName(String dsName){
        Iterator nameIt = nameProcedureMap.getNameIterator();
        StoreProcedure storeProcedure = null;
        while(nameIt.hasNext()) {
        	String storeProcedurename = (String) nameIt.next();
        	// Each candidate is cloned through getProcedure before its names are inspected.
        	storeProcedure = getProcedure(storeProcedurename);
            StoreProcedureParameter[] parameters = storeProcedure.getParameters();
            ArrayList resultNames = storeProcedure.getResultNames();
            int len = parameters.length;
            for (int i = 0; i < len; i++) {
                //获得一个参数
                StoreProcedureParameter parameter = parameters[i];
                if(ComparatorUtils.equals(parameter.getName(), dsName)) {
                	return storeProcedure;
                }
            }
            // 获得result parameter
            if(!resultNames.isEmpty()){
              int len1 = resultNames.size();
              for(int i = 0; i < len1; i++){
                String parameterName = (String) resultNames.get(i);
                if(ComparatorUtils.equals(parameterName, dsName)){
                	return storeProcedure;
                }
              }
            }
        }
        return null;
    }

    public boolean isProcedureName(String dsName) {
        return nameProcedureMap.map.containsKey(dsName);
    }

    /**
     * A stored procedure name takes priority. Only if no procedure has that exact name is dsName
     * matched against parameter and result names.
     */
    public StoreProcedure getProcedureByName(String name){
    	return isProcedureName(name) ? getProcedure(name) : getProcedureBy_dsName(name);
    }

    /**
     * Store a procedure with a name.
     *
     * @param name       The name of the stored procedure.
     * @param proc       The stored procedure.
     *
     */
    public void putProcedure(String name, StoreProcedure proc) {
        nameProcedureMap.putValueByName(name, proc);
    }

    /**
     * Remove all the procedure.
     *
     */
    public void clearAllProcedure() {
        nameProcedureMap.clearAll();
    }

    public void readXML(XMLableReader reader) {
        // The attribute event of the root element empties all four maps, so reading into an
        // existing manager replaces its content instead of merging into it.
        if (reader.isAttr()) {
            clearAllConnection();
            clearAllTableData();
            clearAllADHOC();
            clearAllProcedure();
        }

        // Each map element is handed to the matching N, whose readXML is then called for each
        // child element. Tags with any other name are ignored.
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if ("ConnectionMap".equals(name)) {
                //datasource map
                reader.readXMLObject(nameConnectionMap);
            } else if ("TableDataMap".equals(name)) {
                //table data map
                reader.readXMLObject(nameTableDataMap);
            } else if ("ADHOCMap".equals(name)) {
                //ADHOC map
                reader.readXMLObject(nameADHOCMap);
            } else if ("ProcedureMap".equals(name)) {
                //procedure map
                reader.readXMLObject(nameProcedureMap);
            }
        }
    }


    /**
     * N.writeXML emits nothing for an empty map, so readXML must cope with any of these tags being
     * absent.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatasourceManager");
        nameConnectionMap.writeXML(writer, "ConnectionMap");
        nameTableDataMap.writeXML(writer, "TableDataMap");
        nameADHOCMap.writeXML(writer, "ADHOCMap");
        nameProcedureMap.writeXML(writer, "ProcedureMap");

        writer.end();
    }


    /**
     * Ordered name-to-value store shared by the four datasource kinds. Subclasses supply the
     * element tag and how one value is read and written.
     */
    static public abstract class N implements XMLReadable{
        ListMap map = new ListMap();


        public int size(){
            return this.map.size();
        }

        public Iterator getNameIterator(){
            return this.map.keySet().iterator();
        }

        public XMLable getValueByName(String name){
            return (XMLable) this.map.get(name);
        }

        /**
         * A null value removes the name instead of storing null, so getValueByName returning null
         * always means the name is absent.
         */
        public void putValueByName(String name, XMLable value){
            if(value == null){
                this.map.remove(name);
            } else{
                this.map.put(name, value);
            }
        }
        
        /**
         * Refuses when oldName is missing or newName already exists. Otherwise the value is put at
         * oldName's index under newName, so the entry keeps its place in the order.
         */
        public boolean rename(String oldName, String newName){
        	if (!this.map.containsKey(oldName) || this.map.containsKey(newName)) {
        		return false;
        	}
        	int idx = this.map.indexOf(oldName);
        	this.map.put(idx, newName, this.map.get(oldName));
        	return true;
        }

        public void removeValueByName(String name){
            this.map.remove(name);
        }

        public void clearAll(){
            this.map.clear();
        }

        /**
         * The map tag is only written when there is at least one name, and null values are
         * skipped.
         */
        public void writeXML(XMLPrintWriter writer, String tagNameOfMap) {
            Iterator nameIt = getNameIterator();
            if(nameIt.hasNext()){
                writer.startTAG(tagNameOfMap);
                while(nameIt.hasNext()) {
                    String name = (String) nameIt.next();
                    XMLable xml = getValueByName(name);
                    if(xml == null){
                        continue;
                    }

                    //支持Map里面存不同的对象，由子类去写，父类不管具体数据
                    writeXMLableByName(writer, xml, name);
                }
                writer.end();
            }
        }

        protected abstract void writeXMLableByName(XMLPrintWriter writer, XMLable xmlable, String name);

        /**
         * Runs for each child element of the map tag. An element is stored only when its tag
         * matches the subclass's tag, it has a name attribute, and the subclass reads a non-null
         * value from it.
         */
        public void readXML(XMLableReader reader) {

            if(reader.isChildNode() && reader.getTagName().equals(tagNameOfXMLable())) {
                String name = null;
                String tmpVal = null;
                if((tmpVal = reader.getAttrAsString("name", null)) != null) {
                    name = tmpVal;
                }

                if(name == null){
                    return;
                }

                XMLable xml = readAsXMLable(reader);
                if(xml != null){
                    map.put(name, xml);
                }
            }

        }

        protected abstract String tagNameOfXMLable();

        protected abstract XMLable readAsXMLable(XMLableReader reader);

    }

    static private class ConnectionN extends N{
        protected XMLable readAsXMLable(XMLableReader reader) {
            return DataCoreXmlUtils.readXMLConnection(reader);
        }

        protected String tagNameOfXMLable() {
            return "Connection";
        }

        protected void writeXMLableByName(XMLPrintWriter writer, XMLable xmlable, String name) {
            DataCoreXmlUtils.writeXMLConnection(writer, (Connection) xmlable, name);
        }
        
        /**
         * The new instance gets a clone of the ListMap, so adding or removing names in the copy
         * does not change the original map.
         */
        public Object clone() throws CloneNotSupportedException{
        	ConnectionN clone = new ConnectionN();
        	clone.map = (ListMap)this.map.clone();
        	return clone;
        }

    }

    static private class TableDataN extends N{

        protected XMLable readAsXMLable(XMLableReader reader) {
          return DataCoreXmlUtils.readXMLTableData(reader);
        }

        protected String tagNameOfXMLable() {
            return "TableData";
        }

        protected void writeXMLableByName(XMLPrintWriter writer, XMLable xmlable, String name) {
            DataCoreXmlUtils.writeXMLTableData(writer, (TableData) xmlable, name);
        }
        
        /**
         * The new instance gets a clone of the ListMap, so adding or removing names in the copy
         * does not change the original map.
         */
        public Object clone() throws CloneNotSupportedException{
        	TableDataN clone = new TableDataN();
        	clone.map = (ListMap)this.map.clone();
        	return clone;
        }

    }

    static private class ProcedureN extends N{

        protected XMLable readAsXMLable(XMLableReader reader) {
          // Unlike the other two kinds, procedures are read by letting a fresh StoreProcedure
          // parse its own element.
          StoreProcedure sp = new StoreProcedure();

          reader.readXMLObject(sp);

          return sp;

        }

        protected String tagNameOfXMLable() {
            return "StoreProcedure";
        }

        protected void writeXMLableByName(XMLPrintWriter writer, XMLable xmlable, String name) {
            DataCoreXmlUtils.writeXMLStoreProcedure(writer, (StoreProcedure) xmlable, name);
        }
        
        /**
         * The new instance gets a clone of the ListMap, so adding or removing names in the copy
         * does not change the original map.
         */
        public Object clone() throws CloneNotSupportedException{
        	ProcedureN clone = new ProcedureN();
        	clone.map = (ListMap)this.map.clone();
        	return clone;
        }

    }
    
}
