/*
 * Describes one saved ad-hoc analysis result through six fields: owner user id, parent id, file
 * path relative to the owner's folder, name, creation time and description. ADHOCReportOutput
 * creates the node after writing the file and passes it to a store. As a platform Entry, the node
 * renders itself as JSON with a link built from its id, and the suffix of its path picks the icon.
 */
package com.fr.fs.adhoc;

import com.fr.data.dao.DAOBean;
import com.fr.fs.cache.tabledata.TableDataADHOCReportNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.platform.entry.Entry;

import java.util.Date;

/**
 * @description 即时分析结果缓存
 */
public class ADHOCReportNode extends DAOBean implements Entry{
	
	private static final long serialVersionUID = -5457976287794706570L;
	
	/**
	 * Owner of the record; ADHOCReportOutput compares it with the super-manager id to choose the
	 * store.
	 */
	private long userId;
	private String path;
	private String reportname;
	private long parentid = -1;
	private Date createtime;
	private String description;
	
	public ADHOCReportNode() {
		super();
	}
	public ADHOCReportNode(long id) {
		super();
		this.id = id;
	}	
	public ADHOCReportNode(long userId, long parentId, String reportName, Date createTime , String description) {
		super();
		setUserId(userId);
		setParentId(parentId);
		setReportName(reportName);
		setCreateTime(createTime);
		setDescription(description);
	}

	public ADHOCReportNode(long userId, String reportName, String path) {
		// Defaults are parent -1, creation time now and an empty description; the path is set
		// afterwards.
		this(userId, -1, reportName, new Date(), "");
		setPath(path);
	}
	
	public ADHOCReportNode(long id, TableDataADHOCReportNode tdarn) {
		// The id argument is stored through setUserId, so this constructor leaves the node's own
		// id field unset.
		this(id, tdarn.getParentId(), tdarn.getReportName(), tdarn.getCreateTime(), tdarn.getDescription());
		setPath(tdarn.getPath());
	}
	
	@Override
	protected int hashCode4Properties() {
		// Starts from the base-class hash and mixes in the six own fields with multiplier 31; null
		// fields add 0.
		final int prime = 31;
		int result = super.hashCode();
		// A long is folded to an int by XOR of its high and low 32 bits, so 5 gives 5.
		result = prime * result + (int) (getUserId() ^ (getUserId() >>> 32));
		result = prime * result + (int) (getParentId() ^ (getParentId() >>> 32));
		result = prime * result + ((getPath() == null) ? 0 : getPath().hashCode());
		result = prime * result + ((getReportName() == null) ? 0 : getReportName().hashCode());
		result = prime * result + ((getCreateTime() == null) ? 0 : getCreateTime().hashCode());
		result = prime * result + ((getDescription() == null) ? 0 : getDescription().hashCode());
		return result;
	}
	@Override
	public boolean equals4Properties(Object obj) {
		// Only the six own fields are compared here, not id.
		if (!(obj instanceof ADHOCReportNode))
			return false;
		ADHOCReportNode arn = (ADHOCReportNode) obj;
		return getUserId() == arn.getUserId()
				&& getParentId() == arn.getParentId()
				&& ComparatorUtils.equals(getPath(), arn.getPath())
				&& ComparatorUtils.equals(getReportName(), arn.getReportName())
				&& ComparatorUtils.equals(getCreateTime(), arn.getCreateTime())
				&& ComparatorUtils.equals(getDescription(), arn.getDescription());
	}
	
	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * @return the reportname
	 */
	public String getReportName() {
		return reportname;
	}
	/**
	 * @param reportName the reportname to set
	 */
	public void setReportName(String reportName) {
		this.reportname = reportName;
	}
	/**
	 * @return the parentid
	 */
	public long getParentId() {
		return parentid;
	}
	/**
	 * @param parentId the parentid to set
	 */
	public void setParentId(long parentId) {
		this.parentid = parentId;
	}
	/**
	 * @return the createtime
	 */
	public Date getCreateTime() {
		return createtime;
	}
	/**
	 * @param createTime the createtime to set
	 */
	public void setCreateTime(Date createTime) {
		this.createtime = createTime;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("text", reportname);
		jo.put("buildurl", buildUrl());
		// The id is prefixed with the digit 4 as text, so id 12 becomes "412".
		jo.put("id", "4" + id);
		return jo;
	}
	
	protected String buildUrl() {
		// For id 12 this yields the relative query link ?op=fs_main&cmd=adhoc_report&id=12.
		StringBuffer sb = new StringBuffer();
		sb.append("?op=fs_main&cmd=adhoc_report");
		sb.append("&id=").append(id);
		return sb.toString();
	}

	public void readXML(XMLableReader reader) {
		
	}
	public void writeXML(XMLPrintWriter writer) {
		
	}

	@Override
	public int getEntryType() {
		return 1;
	}

	public int getShowType() {
		return 1;
	}

	public String getDisplayName() {
		return reportname;
	}

	public JSONObject createShowJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("text", reportname);
		// Gives the same name and link as createJSONConfig, but under the key adhocURL and without
		// an id.
		jo.put("adhocURL", buildUrl());
		return jo;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		
	}

	/* 
	 * 复制该对象
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy shares the same Date instance, so changing that Date through one node also
		// changes it for the other.
		//没有需要深拷贝的
		return (ADHOCReportNode)super.clone();
	}
	
	public String getICON() {
		// Requires a non-null path. A path ending in .cpr gives fr-adanaly-pop-snapshot, and any
		// other path gives fr-adanaly-pop-saveas.
		return new StringBuffer().append("fr-adanaly-pop-").append(path.endsWith(ADHOCResultReport.SUFFIXNAME) ? "snapshot" : "saveas").toString();
	}
	
	public long getSortindex() {
		// Sorting is not stored: the index is always 0, and the setter below discards its
		// argument.
		return 0;
	}
	

	/**
	 *设置排序
	 */
	public void setSortindex(long sortindex) {}
	
	/**
	 * 获取存储的表数据
	 * 
	 * @return 存储数据
	 */
	public TableDataADHOCReportNode getTableDataADHOCReportNode(String userName) {
	    // Builds a new table-data form of this node for the given user name on each call.
	    return new TableDataADHOCReportNode(userName, this);
	}
}
