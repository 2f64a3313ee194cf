/*
 * Represents a report-process node whose processType marks one of three uses: approving tasks,
 * managing report processes or creating tasks. The type is added to the base entry's JSON,
 * equality and table mapping. Hashing is inherited, which stays consistent because equal entries
 * already share all base properties. The type prefix "8" matches entry type 8.
 */
package com.fr.web.platform.entry;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

public class ReportProcessEntry extends BaseEntry {
	//审批
	 public static final int DEAL_PROCESS_TASK = 1;
	 //管理
	 public static final int MANAGE_REPORT_PROCESS = 2;
	 //创建任务
	 public static final int CREATE_PROCESS_TASK = 3;
	 
	 /**
	  * Starts at 0, which is none of the three constants above, until parseJSON or setProcessType
	  * sets it.
	  */
	 private int processType = 0;
	 
	     /** 
	      * 类型前缀 
	      */
	     public static final String TYPE_PREFIX = "8";
	     
	     /** 
	      * 表名 
	      */
	     public static final String TABLE_NAME = "fr_reportprocessentry";
	     
	     
	     public static final com.fr.data.dao.ObjectTableMapper TABLE_MAPPER;
	     
	     static {
	     	// processType gets its own INTEGER column of size 4, listed after the parent column.
	     	TABLE_MAPPER = new com.fr.data.dao.ObjectTableMapper(
	     			ReportProcessEntry.class,
	                 new com.fr.data.core.db.dml.Table(TABLE_NAME),
	                 new com.fr.data.dao.FieldColumnMapper[]{
	                     new com.fr.data.dao.PrimaryKeyFCMapper(ID, Types.INTEGER, new ColumnSize(10)),
	                     new com.fr.data.dao.CommonFieldColumnMapper("parentId", Types.INTEGER, BaseEntry.PARENTID, new ColumnSize(10), false),
	                     new com.fr.data.dao.CommonFieldColumnMapper("processType", Types.INTEGER, "processType", new ColumnSize(4), false),
	                     new com.fr.data.dao.CommonFieldColumnMapper("displayName", Types.VARCHAR, BaseEntry.DISPLAYNAME, new ColumnSize(255), false),
	                     new com.fr.data.dao.CommonFieldColumnMapper(DESCRIPTION, Types.VARCHAR, BaseEntry.DESCRIPTION, new ColumnSize(255), true),
	                     new com.fr.data.dao.CommonFieldColumnMapper(SORTINDEX, Types.BIGINT, BaseEntry.SORTINDEX, new ColumnSize(10), true)
	             }, 0);
	     }
	     public int getProcessType() {
			return processType;
		}

		public void setProcessType(int processType) {
			this.processType = processType;
		}

	    public boolean equals4Properties(Object obj) {
	        if (!(obj instanceof ReportProcessEntry)) {
	            return false;
	        }
	        // The class test comes first, so only two report-process entries with the same base
	        // properties and the same processType are equal.
	        return super.equals4Properties(obj)
	                && ComparatorUtils.equals(processType, ((ReportProcessEntry) obj).processType);
	    }

	    /**
	     * 必须重写：BaseEntry 中为抽象方法
	     */
	    public String getTypePrefix() {
	        return TYPE_PREFIX;
	    }

	    public int getEntryType() {
	        return 8;
	    }

	    /**
	     * 创建JSON格式的节点配置
	     */
	    public JSONObject createShowJSONConfig() throws JSONException {
	    	// Gives the same result as the base delegation, so the display config and the saved
	    	// config are identical, processType included.
	    	return createJSONConfig();
	    }

	    /**
	     * 创建JSON格式的节点配置
	     */
	    public JSONObject createJSONConfig() throws JSONException {
	        JSONObject jo = super.createJSONConfig();
	        jo.put("processType", processType);;
	        return jo;
	    }

	    /**
	     * 通过JSONObject来解析节点配置中的信息
	     * 
	     * @param jo 节点的JSON配置信息
	     */
	    public void parseJSON(JSONObject jo) throws JSONException {
	    	super.parseJSON(jo);
	    	// processType is read as an int without a has() check, unlike the optional sort index
	    	// in the base.
	    	this.setProcessType(jo.getInt("processType"));
	    }
}
