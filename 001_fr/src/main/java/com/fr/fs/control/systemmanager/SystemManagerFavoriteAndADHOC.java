/*
 * Keeps four system-wide lists: favorites, ad hoc report nodes, BI report nodes and independent
 * task links. Each list lives in an id-keyed Hashtable and is mirrored by an EmbeddedTableData
 * table that is read from and written to XML. readXML fills only the tables; init() then rebuilds
 * each map from its table rows and stamps every node with user id -999. Each save or delete edits
 * a map, rebuilds that whole table from the map, and then writes FSConfig through the current
 * environment. Finders return clones of the cached nodes, and all callers share one instance
 * obtained from getInstance.
 */
package com.fr.fs.control.systemmanager;

import com.fr.base.FRContext;
import com.fr.bi.fs.BIReportNode;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.fs.FSConfig;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.function.DATE;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the shared maps and tables; callers reach it through getInstance rather than by
 * constructing it.
 */
public class SystemManagerFavoriteAndADHOC implements XMLable {
	private static final long serialVersionUID = 5259276608463171496L;

	//	默认唯一
	private static SystemManagerFavoriteAndADHOC sysFavoriteAndADHOC;

	/**
	 * Each table stays null until its lazy getter or readXML first touches it, and writeXML skips
	 * a null table, so an untouched list produces no XML tag.
	 */
	private EmbeddedTableData sysFavoriteTableData;
	private EmbeddedTableData sysADHOCTableData;
	private EmbeddedTableData sysBITableData;
	private EmbeddedTableData sysTaskTableData;


	/**
	 * The method is synchronized, so concurrent first calls still create only one instance, and
	 * every caller then works on the same maps.
	 */
	public static synchronized SystemManagerFavoriteAndADHOC getInstance() {
		if (sysFavoriteAndADHOC == null) {
			sysFavoriteAndADHOC = new SystemManagerFavoriteAndADHOC();
		}
		return sysFavoriteAndADHOC;
	}

	/*
	 * 用户收藏的路径
	 */
	private Map sysFavoriteNode_idMap = new Hashtable();

	/*
	 * 用户创建的即席分析表格路径
	 */
	private Map sysADHOCNode_idMap = new Hashtable();

	/*
	 * BI创建的及席分析表格路径
	 */
	private Map sysBINode_idMap = new Hashtable();

	/*
	 * 独立调度的调度类型
	 */
	private Map sysTaskNode_idMap = new Hashtable();

	/**
	 * The attribute branch does nothing, and unknown child tags are ignored. A known tag loads
	 * into its table through the lazy getter, which first creates the table with the right
	 * columns. The maps are not touched here; init() must run afterwards to turn the rows into
	 * nodes.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {

		}
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if ("sysFavorite".equals(tagName)) {
				reader.readXMLObject(getSysFavoriteTabledata());
			} else if ("sysADHOCNode".equals(tagName)) {
				reader.readXMLObject(getSysADHOCTabledata());
			} else if ("sysBINode".equals(tagName)) {
				reader.readXMLObject(getSysBITabledata());
			} else if ("sysTaskNode".equals(tagName)) {
				reader.readXMLObject(getSysTaskTableData());
			}
		}
	}

	/**
	 * The tag names written here must match the ones readXML checks, or a saved list will not load
	 * back.
	 */
	public void writeXML(XMLPrintWriter writer) {
		if (sysFavoriteTableData != null) {
			writer.startTAG("sysFavorite");
			this.getSysFavoriteTabledata().writeXML(writer);
			writer.end();
		}
		if (sysADHOCTableData != null) {
			writer.startTAG("sysADHOCNode");
			this.getSysADHOCTabledata().writeXML(writer);
			writer.end();
		}
		if (sysBITableData != null) {
			writer.startTAG("sysBINode");
			this.getSysBITabledata().writeXML(writer);
			writer.end();
		}
		if (sysTaskTableData != null) {
			writer.startTAG("sysTaskNode");
			this.getSysTaskTableData().writeXML(writer);
			writer.end();
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone is shallow, so the copy shares the same maps and tables as this instance.
		return super.clone();
	}


	private EmbeddedTableData getSysFavoriteTabledata() {
		if (this.sysFavoriteTableData == null) {
			sysFavoriteTableData = initEmbeddedTableData(SysFavoriteNodeTable.COLUMNS);
		}
		return sysFavoriteTableData;
	}

	private EmbeddedTableData getSysADHOCTabledata() {
		if (this.sysADHOCTableData == null) {
			sysADHOCTableData = initEmbeddedTableData(SysADHOCReportTable.COLUMNS);
		}
		return sysADHOCTableData;
	}

	private EmbeddedTableData getSysBITabledata() {
		if (this.sysBITableData == null) {
			sysBITableData = initEmbeddedTableData(SysBIReportTable.COLUMNS);
		}
		return sysBITableData;
	}


	private EmbeddedTableData getSysTaskTableData() {
		if (this.sysTaskTableData == null) {
			sysTaskTableData = initEmbeddedTableData(SysTaskTable.COLUMNS);
		}
		return sysTaskTableData;
	}


	/**
	 * Column order fixes the positional indexes that the init methods read with getValueAt(i, n)
	 * and the order in which the save methods add row values. Changing a column layout means
	 * updating both sides.
	 */
	private EmbeddedTableData initEmbeddedTableData(
			TableDataDAOControl.ColumnColumn[] columns) {
		EmbeddedTableData emb = new EmbeddedTableData();
		for (int i = 0; i < columns.length; i++) {
			emb.addColumn(columns[i].getName(), columns[i].getClazz());
		}
		return emb;
	}

	private static final class SysFavoriteNodeTable {

		/**
		 * The entryid value is written as a string and parsed back with Long.parseLong. The type
		 * value is stored as an Integer and cast back directly.
		 */
		private static final TableDataDAOControl.ColumnColumn COLUMNS[] = {
				new TableDataDAOControl.ColumnColumn("id",
						String.class),
				new TableDataDAOControl.ColumnColumn(
						"type", Integer.class),
				new TableDataDAOControl.ColumnColumn(
						"entryid", String.class)};

	}

	private static final class SysADHOCReportTable {

		/**
		 * createTime is declared as DATE, but saveSysADHOCTableData writes epoch milliseconds as a
		 * string, and initADHOCMap parses that string with Long.parseLong.
		 */
		private static final TableDataDAOControl.ColumnColumn COLUMNS[] = {
				new TableDataDAOControl.ColumnColumn("id",
						String.class),
				new TableDataDAOControl.ColumnColumn(
						"path", String.class),
				new TableDataDAOControl.ColumnColumn(
						"reportName", String.class),
				new TableDataDAOControl.ColumnColumn(
						"createTime", DATE.class),
				new TableDataDAOControl.ColumnColumn(
						"description", String.class)};
	}

	private static final class SysBIReportTable {

		/**
		 * Both times are saved as millisecond strings and read back with DateUtils.string2Date.
		 * The type value is always written as "-1" and is never read back by initBIMap.
		 */
		private static final TableDataDAOControl.ColumnColumn COLUMNS[] = {
				new TableDataDAOControl.ColumnColumn("id",
						String.class),
				new TableDataDAOControl.ColumnColumn(
						"path", String.class),
				new TableDataDAOControl.ColumnColumn(
						"reportName", String.class),
				new TableDataDAOControl.ColumnColumn(
						"createTime", DATE.class),
				new TableDataDAOControl.ColumnColumn(
						"modifyTime", DATE.class),
				new TableDataDAOControl.ColumnColumn(
						"type", String.class),
				new TableDataDAOControl.ColumnColumn(
						"description", String.class)};
	}

	private static final class SysTaskTable {

		/**
		 * taskInfoID is declared as String but saved as a Long object; initTaskMap reads it
		 * through toString, so either form loads.
		 */
		private static final TableDataDAOControl.ColumnColumn COLUMNS[] = {
				new TableDataDAOControl.ColumnColumn("id",
						String.class),
				new TableDataDAOControl.ColumnColumn("taskInfoID",
						String.class)};
	}

	// 初始化
	public void init() {
		// Each initXMap method loads only when its map is empty, so each map is cleared first;
		// this makes a second init() reload from the current tables. The steps run in order, so an
		// exception in initFavoriteMap stops the ADHOC, BI and task maps from loading.
		synchronized (sysFavoriteNode_idMap) {
			sysFavoriteNode_idMap.clear();
			initFavoriteMap();
			sysADHOCNode_idMap.clear();
			initADHOCMap();
			sysBINode_idMap.clear();
			initBIMap();
			sysTaskNode_idMap.clear();
			initTaskMap();
		}
	}

	// 初始化即席分析列表
	private void initADHOCMap() {
		synchronized (sysADHOCNode_idMap) {
			// id,path,reportName,createTime,description
			if (sysADHOCNode_idMap.isEmpty()) {
				EmbeddedTableData tabledata = this.getSysADHOCTabledata();
				int len = tabledata.getRowCount();
				// Each row has its own try block, so a malformed row is logged and skipped while
				// the remaining rows still load.
				for (int i = 0; i < len; i++) {
					try {
						// The id column holds text, so a cell "3" becomes the map key 3L.
						Long id = new Long(tabledata.getValueAt(i, 0).toString());
						ADHOCReportNode node = new ADHOCReportNode(id.longValue());
						// -999 is the user id given to every node loaded from these system tables,
						// and likewise in the other init methods.
						node.setUserId(-999L);
						node.setPath(tabledata.getValueAt(i, 1).toString());
						node.setReportName(tabledata.getValueAt(i, 2).toString());
						Object ct = tabledata.getValueAt(i, 3);
						// An empty cell can arrive as Primitive.NULL or as null, so both are
						// checked before parsing. A node saved without a create time was written
						// as "0" and reloads as new Date(0).
						if (ct != Primitive.NULL && ct != null) {
							node.setCreateTime(new Date(Long.parseLong(ct.toString())));
						}

						Object des = tabledata.getValueAt(i, 4);

						if (des != Primitive.NULL && des != null) {
							node.setDescription(des.toString());
						}
						sysADHOCNode_idMap.put(id, node);
					} catch (Exception e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}

				}

			}
		}
	}

	// 初始化BI报表列表
	private void initBIMap() {
		synchronized (sysBINode_idMap) {
			// id,path,reportName,createTime,lastModifyTime,type,description
			if (sysBINode_idMap.isEmpty()) {
				EmbeddedTableData tabledata = this.getSysBITabledata();
				int len = tabledata.getRowCount();
				for (int i = 0; i < len; i++) {
					try {
						Long id = new Long(tabledata.getValueAt(i, 0)
								.toString());
						BIReportNode node = new BIReportNode(id
								.longValue());
						node.setUserId(-999L);
						node.setPath(tabledata.getValueAt(i, 1).toString());
						node.setReportName(tabledata.getValueAt(i, 2)
								.toString());

						// The String casts require text cells; any other cell type throws
						// ClassCastException, which the catch below logs before skipping the row.
						node.setCreateTime(DateUtils.string2Date((String) tabledata.getValueAt(i, 3),true));
						node.setLastModifyTime(DateUtils.string2Date((String) tabledata.getValueAt(i, 4),true));
						// Index 6 is used because column 5 (type) is not read back.
						Object des = tabledata.getValueAt(i, 6);

						if (des != Primitive.NULL && des != null) {
							node.setDescription(des.toString());
						}
						sysBINode_idMap.put(id, node);
					} catch (Exception e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}

				}

			}
		}
	}

	// 初始化收藏列表
	private void initFavoriteMap() {
		synchronized (sysFavoriteNode_idMap) {
			if (sysFavoriteNode_idMap.isEmpty()) {
				EmbeddedTableData etd = this.getSysFavoriteTabledata();
				int len = etd.getRowCount();
				// Unlike the ADHOC and BI loops there is no per-row try, so one unparsable row
				// aborts the whole favorites load and stops init().
				for (int i = 0; i < len; i++) {
					Long id = new Long(etd.getValueAt(i, 0).toString());
					FavoriteNode fn = new FavoriteNode(id.longValue());
					fn.setUserId(-999L);
					// The cast requires that the type cell holds an Integer, which matches the
					// declared column class.
					fn.setType(((Integer) etd.getValueAt(i, 1)).intValue());
					fn.setEntryid(Long.parseLong(etd.getValueAt(i, 2)
							.toString()));
					sysFavoriteNode_idMap.put(id, fn);
				}

			}
		}
	}

	// 初始化独立调度列表
	private void initTaskMap() {
		synchronized (sysTaskNode_idMap) {
			if (sysTaskNode_idMap.isEmpty()) {
				EmbeddedTableData etd = this.getSysTaskTableData();
				int len = etd.getRowCount();
				for (int i = 0; i < len; i++) {
					Long id = new Long(etd.getValueAt(i, 0).toString());
					TaskInfoUser taskInfoUser = new TaskInfoUser();
					taskInfoUser.setId(id);
					// The value is parsed through toString, so either a String or a Long stored by
					// saveSysTaskTableData gives the same id.
					taskInfoUser.setTaskInfoID(new Long(etd.getValueAt(i, 1).toString()));
					taskInfoUser.setUserID(-999L);
					sysTaskNode_idMap.put(id, taskInfoUser);
				}

			}
		}
	}


	/*
	 * 保存到系统管理表
	 */
	private void saveSysFavoriteTableData() throws Exception {

		synchronized (sysFavoriteNode_idMap) {
			// A fresh table replaces the old one, so rows deleted from the map disappear from the
			// table. Row order follows Hashtable iteration, not id order.
			sysFavoriteTableData = this.initEmbeddedTableData(SysFavoriteNodeTable.COLUMNS);

			Iterator iter = this.sysFavoriteNode_idMap.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				FavoriteNode node = (FavoriteNode) entry.getValue();
				List rowList = new ArrayList();
				rowList.add(String.valueOf(node.getId()));
				rowList.add(new Integer(node.getType()));
				rowList.add(String.valueOf(node.getEntryid()));
				sysFavoriteTableData.addRow(rowList);

			}
		}

		// The write happens outside the map lock, after the table has been fully rebuilt.
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());

	}

	/*
	 * 保存到系统管理表
	 */
	private void saveSysADHOCTableData() throws Exception {

		synchronized (sysADHOCNode_idMap) {
			sysADHOCTableData = this.initEmbeddedTableData(SysADHOCReportTable.COLUMNS);

			Iterator iter = this.sysADHOCNode_idMap.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				ADHOCReportNode arn = (ADHOCReportNode) entry.getValue();
				List rowList = new ArrayList();
				rowList.add(String.valueOf(arn.getId()));
				rowList.add(arn.getPath());
				rowList.add(arn.getDisplayName());
				// A null create time is written as "0"; otherwise the epoch milliseconds are
				// written as a string, for example "1500000000000".
				rowList.add(String.valueOf(String.valueOf(arn.getCreateTime() != null? arn.getCreateTime().getTime(): 0L)));
				rowList.add(arn.getDescription());
				sysADHOCTableData.addRow(rowList);

			}
		}

		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());

	}

	/*
	 * 保存到系统管理表
	 */
	private void saveSysBITableData() throws Exception {

		synchronized (sysBINode_idMap) {
			sysBITableData = this.initEmbeddedTableData(SysBIReportTable.COLUMNS);

			Iterator iter = this.sysBINode_idMap.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				BIReportNode brn = (BIReportNode) entry.getValue();
				List rowList = new ArrayList();
				rowList.add(String.valueOf(brn.getId()));
				rowList.add(brn.getPath());
				rowList.add(brn.getDisplayName());
				// Both create and modify times must be non-null here, or getTime throws and the
				// save stops partway through rebuilding the table.
				rowList.add(String.valueOf(brn.getCreateTime().getTime()));
				rowList.add(String.valueOf(brn.getLastModifyTime().getTime()));
				// The type column is always filled with "-1", whatever the node holds.
				rowList.add(String.valueOf(-1));
				rowList.add(brn.getDescription());
				sysBITableData.addRow(rowList);

			}
		}

		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());

	}

	/*
	 * 保存独立调度
	 */
	private void saveSysTaskTableData() throws Exception {
		synchronized (sysTaskNode_idMap) {
			sysTaskTableData = this.initEmbeddedTableData(SysTaskTable.COLUMNS);
			Iterator iter = this.sysTaskNode_idMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				TaskInfoUser tu = (TaskInfoUser) entry.getValue();
				List rowList = new ArrayList();
				rowList.add(String.valueOf(tu.getId()));
				rowList.add(new Long(tu.getTaskInfoID()));
				sysTaskTableData.addRow(rowList);
			}
		}
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}


	/*
	 * 保存到收藏夹
	 */
	public void saveFavoriteNode(FavoriteNode node) throws Exception {
		synchronized (sysFavoriteNode_idMap) {
			// The id is generated and inserted under the same lock, so two concurrent saves cannot
			// receive the same id.
			long id = generateID(sysFavoriteNode_idMap);
			node.setId(id);
			this.sysFavoriteNode_idMap.put(new Long(id), node);
			saveSysFavoriteTableData();
		}

	}

	/*
	 * 保存到即席分析表
	 */
	public void saveADHOCNode(ADHOCReportNode node) throws Exception {
		synchronized (sysADHOCNode_idMap) {
			long id = generateID(sysADHOCNode_idMap);
			node.setId(id);
			this.sysADHOCNode_idMap.put(new Long(id), node);

			saveSysADHOCTableData();
		}

	}

	/*
	 * 保存到BI报表
	 */
	public void saveOrUpdateBINode(BIReportNode node) throws Exception {
		synchronized (sysBINode_idMap) {
			// A negative id marks a new node and gets a fresh id. A non-negative id is kept and
			// replaces any existing entry under that key, which makes this both insert and update.
			long id = node.getId() < 0 ? generateID(sysBINode_idMap) : node.getId();
			node.setId(id);
			this.sysBINode_idMap.put(new Long(id), node);

			saveSysBITableData();
		}

	}

	/*
	 * 独立调度保存
	 */
	public void saveTaskNode(TaskInfoUser taskInfoUser ) throws Exception {
		synchronized (sysTaskNode_idMap) {
			long id = generateID(sysTaskNode_idMap);
			taskInfoUser.setId(id);
			this.sysTaskNode_idMap.put(new Long(id), taskInfoUser);
			saveSysTaskTableData();
		}
	}



	/*
	 * 生成连续可用id
	 */
	private long generateID(Map idMap) {
		// Returns the smallest positive id not yet used, so gaps are reused: with keys {1,2,4} it
		// returns 3, and with an empty map it returns 1. The scan is linear in the number of
		// entries.
		long i = 1;
		while (idMap.get(new Long(i)) != null) {
			i++;
		}
		return i;
	}

	/*
	 * 根据ID删除路径
	 */
	public boolean deleteADHOCReportById(long id) throws Exception {
		// Removing an unknown id is harmless; the table is still rewritten and true is returned.
		// The method returns true unless the save throws.
		this.sysADHOCNode_idMap.remove(new Long(id));
		saveSysADHOCTableData();
		return true;
	}

	/*
	 * 根据ID删除路径
	 */
	public boolean deleteBIReportById(long id) throws Exception {
		this.sysBINode_idMap.remove(new Long(id));
		saveSysBITableData();
		return true;
	}

	/*
	 * 根据ID删除路径
	 */
	public boolean deleteFavoriteNodeById(long id) throws Exception {
		// As with the other deletes, true is returned even when no favorite had this id.
		this.sysFavoriteNode_idMap.remove(new Long(id));
		saveSysFavoriteTableData();
		return true;
	}
	/*
	 * 根据ID删除路径
	 */
	public boolean deleteTaskNodeById(long id) throws Exception {
		this.sysTaskNode_idMap.remove(new Long(id));
		saveSysTaskTableData();
		return true;
	}

	/*
	 * 返回所有系统收藏结点
	 */
	public List findSysFavoriteNodes() throws CloneNotSupportedException {
		List favoriteList = new ArrayList();
		Iterator iter = this.sysFavoriteNode_idMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			FavoriteNode node = (FavoriteNode) entry.getValue();
			favoriteList.add(node.clone());
		}

		return favoriteList;

	}

	/*
	 * 返回所有系统即席分析结点
	 */
	public List findSysADHOCReportNodes() throws CloneNotSupportedException {
		List resList = new ArrayList();
		Iterator iter = this.sysADHOCNode_idMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			ADHOCReportNode node = (ADHOCReportNode) entry.getValue();
			resList.add(node.clone());
		}

		return resList;

	}

	/*
	 * 返回所有系统BI结点
	 */
	public List findSysBIReportNodes() throws CloneNotSupportedException {
		List resList = new ArrayList();
		Iterator iter = this.sysBINode_idMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			BIReportNode node = (BIReportNode) entry.getValue();
			resList.add(node.clone());
		}

		return resList;

	}

	/*
	 * 返回所有独立调度结点
	 */
	public List findSysTaskNodes() throws CloneNotSupportedException {
		// Returns clones of the task links in Hashtable iteration order, for the same reason as
		// the other finders.
		List resList = new ArrayList();
		Iterator iter = this.sysTaskNode_idMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			TaskInfoUser node = (TaskInfoUser) entry.getValue();
			resList.add(node.clone());
		}

		return resList;

	}

	/*
	 * 根据ID返回结点
	 */
	public ADHOCReportNode findSysADHOCReportNodeById(long id)
			throws CloneNotSupportedException {
		ADHOCReportNode node = (ADHOCReportNode) this.sysADHOCNode_idMap
				.get(new Long(id));
		// Returns null when the id is absent; otherwise a clone, so the cached node stays
		// unchanged.
		if (node == null) {
			return node;
		} else {
			return (ADHOCReportNode) node.clone();
		}
	}

	/*
	 * 根据ID返回结点
	 */
	public BIReportNode findSysBIReportNodeById(long id)
			throws CloneNotSupportedException {
		BIReportNode node = (BIReportNode) this.sysBINode_idMap
				.get(new Long(id));
		// Returns null for an unknown id; otherwise a clone of the cached BI node.
		if (node == null) {
			return node;
		} else {
			return (BIReportNode) node.clone();
		}
	}

	/**
	 * Returns a clone only when exactly one node has this report name. It returns null when no
	 * node matches, or as soon as a second match is found.
	 */
	public BIReportNode findSysBIReportNodeByName(String name)
			throws CloneNotSupportedException {
		Iterator it = this.sysBINode_idMap.entrySet().iterator();
		BIReportNode res = null;

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			BIReportNode node = (BIReportNode) entry.getValue();
			if (ComparatorUtils.equals(name, node.getReportName())) {
				if (res != null) {
					//多于一个的时候返回空。
					return null;
				}

				res = (BIReportNode) node.clone();
			}
		}
		return res;

	}

}
