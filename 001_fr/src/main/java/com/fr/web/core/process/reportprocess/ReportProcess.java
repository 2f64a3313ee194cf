/*
 * Holds one workflow process record: its id, name, creator, creation time, description and an
 * ordered list of node ids kept as one dash-separated string, stored in FR_REPORT_PROCESS through
 * TABLE_MAPPER. ProcessNode objects are fetched from ProcessNodeDAO as needed. getNode reads
 * straight from the DAO until the nodes cache has been filled, and createDetailedJSONObject is the
 * code here that fills it. clear removes the process row, then each node row, then asks each
 * ProcessTask with this processId to clear itself. It logs each failure and goes on with the next
 * step.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作流程
 *
 */
@SuppressWarnings("unchecked")
public class ReportProcess implements ProcessElement {
	public static final String NODES_ID = "nodesId";

	private long id = -1;
	private String name;
	private long creatorId;
	private Date createTime;
	private String describe;
	/**
	 * Cache of loaded ProcessNode objects, in the same order as nodesId. It is null until
	 * initNodes runs, and once it is set getNode reads from it instead of the DAO.
	 */
	private List nodes = null;//缓存用ProcessNode对象

	/**
	 * Example: "12-15-20" names three nodes in order, and getNode(1) resolves node 15.
	 */
	private String nodesId;//用-分开的节点ID

	/**
	 * Maps each field to a column of FR_REPORT_PROCESS, with id as the primary key. nodesId is
	 * capped at 255 characters, so the whole dash-joined id list must fit in that.
	 */
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
			ReportProcess.class,
			new Table("FR_REPORT_PROCESS"),
			new FieldColumnMapper[]{
					new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
					new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), false),
					new CommonFieldColumnMapper("creatorId", Types.BIGINT, new ColumnSize(8), false),
					new CommonFieldColumnMapper(NODES_ID, Types.VARCHAR, new ColumnSize(255), false),
					new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize(10), false),
					new CommonFieldColumnMapper("describe", Types.VARCHAR, new ColumnSize(1024), true),
			},
			new String[][]{
					{"id",},
			},
			null
	);


	public ReportProcess() {

	}

	/**
	 * createTime is set to the current time here. id stays -1 until it is assigned, which the DAOs
	 * treat as not yet saved.
	 */
	public ReportProcess(String name, long creatorId, String nodesId, String describe) {
		this.name = name;
		this.creatorId = creatorId;
		this.nodesId = nodesId;
		this.describe = describe;
		this.createTime = new Date();
	}

	/**
	 * Only the fields that parseJSON reads are set. id stays -1 and createTime stays null.
	 */
	public ReportProcess(JSONObject jo) {
		parseJSON(jo);
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCreatorId() {
		return this.creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getNodesId() {
		return this.nodesId;
	}

	public void setNodesId(String ids) {
		this.nodesId = ids;
	}

	/**
	 * A null nodesId gives an empty array, so getNodeCount returns 0 and every loop over the ids
	 * does nothing.
	 */
	public String[] getNodesArr() {
		if (this.nodesId == null) {
			return new String[0];
		}
		return this.nodesId.split("-");
	}

	public int getNodeCount() {
		return getNodesArr().length;
	}

	/**
	 * A negative idx, or an idx past the end of the id list or the cache, returns null. Without
	 * the cache, each call loads the node from the DAO again, and a lookup exception also returns
	 * null.
	 */
	public ProcessNode getNode(int idx) {
		if (idx < 0) {
			return null;
		}
		if (this.nodes == null) {
			String[] arr = getNodesArr();
			if (idx >= arr.length) {
				return null;
			}
			// This parse is outside the try, so a non-numeric id throws NumberFormatException to
			// the caller instead of returning null.
			long id = Long.parseLong(arr[idx]);
			try {
				return ProcessNodeDAO.getInstance().findByID(id);
			} catch (Exception e) {
				return null;
			}
		}
		if (idx < this.nodes.size()) {
			return (ProcessNode) this.nodes.get(idx);
		} else {
			return null;
		}
	}

	/**
	 * The creator name and department are looked up from creatorId on each call. createTime is
	 * written in the "yyyy-MM-dd HH:mm:ss" format and left out when it is null.
	 */
	public JSONObject createJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", this.id);
		jo.put("name", this.name);
		jo.put("creatorName", ProcessUtils.getUserName(creatorId));
		jo.put("department", ProcessUtils.getUserDepartmentName(creatorId));
		jo.put("creatorId", this.creatorId);
		if (this.createTime != null) {
			jo.put("createTime", DateUtils.getDate2Str("yyyy-MM-dd HH:mm:ss", this.createTime));
		}
		jo.put("describe", this.describe);
		return jo;
	}

	/**
	 * The cache is filled when it is null or empty, and then each cached node is serialized in
	 * order into the "nodes" array.
	 */
	public JSONObject createDetailedJSONObject() throws Exception {
		JSONObject jo = createJSONObject();
		JSONArray ja = new JSONArray();
		//需要初始化
		if (this.nodes == null || this.nodes.isEmpty()) {
			initNodes();
		}
		for (int i = 0; i < this.nodes.size(); i++) {
			ProcessNode node = (ProcessNode) this.nodes.get(i);
			ja.put(node.createJSONObject());
		}
		jo.put("nodes", ja);
		return jo;
	}

	public void parseJSON(JSONObject jo) {
		//做一点估计容错管理
		if (jo.has("name")) {
			this.name = jo.optString("name");
		}
		if (jo.has("describe")) {
			this.describe = jo.optString("describe");
		}
		if (jo.has("nodesId")) {
			this.nodesId = jo.optString("nodesId");
		}
	}

	/**
	 * Joins the related users of every node in id order, keeping duplicates. Any exception stops
	 * the loop, and the users gathered up to that point are returned.
	 */
	public long[] getAllRelatedUsers() {
		String[] idArr = getNodesArr();
		long[] users = new long[0];
		try {
			for (int i = 0; i < idArr.length; i++) {
				long nodeId = Long.parseLong(idArr[i]);
				ProcessNode node = ProcessNodeDAO.getInstance().findByID(nodeId);
				users = ArrayUtils.addAll(users, node.getAllRelatedUsers());
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		return users;
	}

	/**
	 * Builds a fresh list on each call. If a parse or lookup throws, the list keeps only the nodes
	 * loaded before the failure.
	 */
	private void initNodes() {
		this.nodes = new ArrayList();
		try {
			String[] arr = getNodesArr();
			for (int i = 0; i < arr.length; i++) {
				long id = Long.parseLong(arr[i]);
				this.nodes.add(ProcessNodeDAO.getInstance().findByID(id));
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	public void clear() {

		try {
			// Each deletion has its own try, so a failure here does not stop the node and task
			// cleanup below.
			ReportProcessDAO.getInstance().deleteByID(this.id);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		//清除node节点信息
		String[] nodes = getNodesArr();
		for (int i = 0; i < nodes.length; i++) {
			long nodeId = Long.parseLong(nodes[i]);
			try {
				ProcessNodeDAO.getInstance().deleteByID(nodeId);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage());
			}
		}
		//删除所有相关的ptask信息
		try {
			Map m = new HashMap();
			m.put("processId", this.id);
			// Every ProcessTask whose processId equals this id is loaded and cleared in turn. One
			// exception ends the loop for the tasks that remain.
			List<ProcessTask> pts = ProcessTaskDAO.getInstance().listByFieldValue("processId", id);
			for (ProcessTask pt : pts) {
				pt.clear();
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return null;
	}

}
