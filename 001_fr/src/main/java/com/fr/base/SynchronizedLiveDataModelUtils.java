/*
 * Resolves a named data set to a data model during a calculation, and caches each result in a map
 * kept on the Calculator under the CUR_LIVE_RS key. getSELiveDataModel4Share reads that map and
 * the TableDataSource from the calculator's attributes, then passes them to getLiveDataModel.
 * getLiveDataModel returns a cached entry if there is one; otherwise it builds the model from the
 * table data found by getSourceTableData, which checks the local source, then the global
 * DatasourceManager, then falls back to the empty table data. When that gives the empty model, the
 * name is read as a stored-procedure reference, and every result set of the procedure is cached
 * under "procedureName_resultName". A ThreadLocal holds one DataModelCreator per thread, set by
 * put and read by getSheetExecuter.
 */
package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.SharedDBDataModel;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.data.index.DefaultIndexDataModel;
import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;
import com.fr.general.ManagerFactory;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class SynchronizedLiveDataModelUtils {
	/**
	 * Identity key for a calculator attribute, which must hold a Map<String, DataModel> when it is
	 * present.
	 */
	public static final Object CUR_LIVE_RS = new Object();
    /**
     * Each thread sees only the creator it stored itself through put; on a thread that never
     * called put, getSheetExecuter returns null.
     */
    private static ThreadLocal<DataModelCreator> tlOfSheetExecuter = new ThreadLocal<DataModelCreator>();
	
	public static DataModelCreator getSheetExecuter() {
		return tlOfSheetExecuter.get();
	}
	
	public static void put(DataModelCreator sheetExecuter) {
		tlOfSheetExecuter.set(sheetExecuter);
	}
	
	/**
	 * Returns null when the calculator, the cached map or the TableDataSource attribute is
	 * missing; the map is not created here, so the caller must put it on the calculator first.
	 */
	public static DataModel getSELiveDataModel4Share(Calculator calculator, String name) {
        if(calculator == null) {
            return null;
        }
		Map<String, DataModel> liveRsMap = (Map<String, DataModel>)calculator.getAttribute(CUR_LIVE_RS);
		if (liveRsMap == null) {
			return null;
		}
		TableDataSource source = (TableDataSource)calculator.getAttribute(TableDataSource.class);
		if (source != null) {
            return getLiveDataModel(liveRsMap, calculator, source, name);
		}
		return null;
	}

    public static DataModel getLiveDataModel(Map<String, DataModel> liveRsMap, Calculator calculator, TableDataSource source, String name) {
        // A cache hit returns the exact object stored earlier, so a name resolves to the same
        // wrapper for the lifetime of the map.
        if (liveRsMap.containsKey(name)) {
            return liveRsMap.get(name);
        }
        TableData res = getSourceTableData(source, name);
        // res is never null here, because getSourceTableData falls back to
        // TableData.EMPTY_TABLEDATA.
        DataModel rs = res.createDataModel(calculator);
        // This is an identity comparison, so only the shared empty instance leads to the
        // stored-procedure lookup.
        if (rs == DataModel.EMPTY_DATAMODEL) {

            // dsName里面也可能含有_
            DatasourceManager mgr = DatasourceManager.getInstance();
            List<String> names = mgr.getProcedureNames();

            // A registered procedure name is used whole; any other name is treated as
            // "procedure_resultSet" and split on underscores.
            boolean isProcedureName = mgr.isProcedureName(name);
            boolean isOldStoreprocedure = false;
            StoreProcedure storeProcedure = null;
            String procedureName = null;

            if (isProcedureName == false) {
                String[] split = name.split("_");
                // True only when the name has no underscore, meaning a bare name that is not
                // registered; the caller then gets the procedure's first result set.
                isOldStoreprocedure = split.length == 1;
                StringBuffer buffer = new StringBuffer();


                // Tries prefixes one segment longer each time. For "p_a_b" it tries "p", then
                // "p_a", then "p_a_b". The first prefix that is a registered procedure or a stored
                // procedure table data wins.
                for (int i = 0; i < split.length; i++) {
                    if (i == 0) {
                        buffer.append(split[i]);
                    } else {
                        buffer.append("_" + split[i]);
                    }
                    if (names.contains(buffer.toString())) {
                        procedureName = buffer.toString();
                        storeProcedure = mgr.getProcedure(buffer.toString());
                        break;
                    }
                    if (getSourceTableData(source, buffer.toString()) instanceof StoreProcedure) {
                        procedureName = buffer.toString();
                        storeProcedure = (StoreProcedure)getSourceTableData(source, buffer.toString());
                        break;
                    }
                }
            } else {
                procedureName = name;
                storeProcedure = mgr.getProcedure(name);
            }

            // If no prefix matched, storeProcedure stays null and getStoreProcedureDataModel falls
            // back to looking the procedure up by the full name.
            rs = getStoreProcedureDataModel(storeProcedure, name, calculator, liveRsMap, procedureName, isProcedureName || isOldStoreprocedure);
        }

        // Every result, including the empty model, is wrapped and cached, so a name that failed to
        // resolve is not looked up again in this map.
        DefaultIndexDataModel indexDataModel = new DefaultIndexDataModel(rs);
        liveRsMap.put(name, indexDataModel);

        return indexDataModel;
    }

    /**
     * Runs the procedure once and caches each of its result sets under procedureName + "_" +
     * resultName. For procedure "p" with results "r1" and "r2", asked for "p_r2", the keys "p_r1"
     * and "p_r2" are added and the "p_r2" model is returned. The caller then replaces the "p_r2"
     * entry with its index wrapper.
     */
    protected static DataModel getStoreProcedureDataModel(StoreProcedure storeProcedure, String name, Calculator calculator, Map<String, DataModel> liveRsMap, String procedureName, boolean isOldStoreprocedure) {
        DataModel rs = DataModel.EMPTY_DATAMODEL;
        DatasourceManager mgr = DatasourceManager.getInstance();
        if (storeProcedure == null) {
            storeProcedure = mgr.getProcedureBy_dsName(name);
        }
        if (storeProcedure == null) {
            return rs;
        }

        ProcedureDataModel[] datamodels = storeProcedure.creatDataModel(calculator);
        int len = datamodels.length;

        if (len > 0) {
            for (int i = 0; i < len; i++) {
                ProcedureDataModel procedureData = datamodels[i];
                liveRsMap.put(procedureName + "_" + procedureData.getName(), procedureData);
            }
            //如果是老版本的存储过程，直接返回第一个resultset
            if (isOldStoreprocedure) {
                return datamodels[0];
            }
            // Finds an entry only when name exactly equals one of the keys just added; otherwise
            // the empty model is returned.
            DataModel result = liveRsMap.get(name);
            return result == null ? DataModel.EMPTY_DATAMODEL : result;
        }
        // A procedure that yields zero result sets gives the empty model.
        return rs;
    }
    
	/**
	 * Lookup order is the local TableDataSource, then the global DatasourceManager, then the empty
	 * table data, so callers never receive null.
	 */
	public static TableData getSourceTableData(TableDataSource source, String name) {
		TableData res = source.getTableData(name);
		if (res == null) {
			DatasourceManager datasourceManager = DatasourceManager.getInstance();
			res = datasourceManager.getTableData(name);
			if (res == null) {			
				res = TableData.EMPTY_TABLEDATA;
			}
		}
		return res;
	}
	
	/**
	 * Shared table data goes through the cache provider, keyed by database, SQL and max in-memory
	 * row count, and is wrapped in a SharedDBDataModel registered with the cached result set.
	 * Other table data gets a fresh cacheable result set. Returns null only for null data.
	 */
	public static DataModel createDefaultDBDataModel(DBTableData data, String sql) {
		if (data == null) {
			return null;
		}
		DataModel dataModel = null;
		if (data.isShareTableData()) {
		//尝试着从cacheProvider中获取ResultSet
			AbstractDBDataModel resultSet = ManagerFactory.getCacheProvider().get(data.getDatabase(), sql, 
						data.getMaxMemRowCount());
			SharedDBDataModel srs = new SharedDBDataModel(resultSet);
			resultSet.register(srs);
			dataModel = srs;
		} else {
		   // The SQL is logged at info level, but only when CONFIG is loggable.
		   if (FRLogger.getLogger().isLoggable(Level.CONFIG)) {
	           FRLogger.getLogger().info("SQL: " + sql);
	       }
	       
			dataModel = DBTableData.createCacheableDBResultSet(data.getDatabase(), sql, data.getMaxMemRowCount());
		}
		return dataModel;
	}
}
