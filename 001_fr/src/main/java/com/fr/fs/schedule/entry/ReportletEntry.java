/*
 * Describes a template entry (report or form) stored in fr_reportletentry: its path in column
 * reportletPath, its show mode in column isView and its optional transmit parameters, held as
 * VARCHAR through TRANPARAM_VALUE_MAPPER. Two JSON builders share the icon rule:
 * createShowJSONConfig gives only icon and showType, and createJSONConfig also adds path and, when
 * present, parameters. parseJSON reads that second form back. Equality, hashing and cloning extend
 * BaseEntry with path, showType, parameters and sortindex.
 */
package com.fr.fs.schedule.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.platform.TransmitParameters;
import com.fr.web.platform.entry.BaseEntry;

import java.sql.Types;

/**
 * 长表模板实例.
 * 
 */
public class ReportletEntry extends BaseEntry {
    public final static String TYPE_PREFIX = "2";
    /**
     * 模板对应的表名
     */
    public final static String TABLE_NAME = "fr_reportletentry";

    /**
     * transmitParameters属性
     */
    public final static String TRANSMITPARAMETERS = "transmitParameters";

    /**
     * isView 属性
     */
    public final static String ISVIEW = "isView";

    /**
     * 模板路径列名
     */
    public final static String COLUMN_WEBLETPATH = "reportletPath";

    /**
     * Values held in showType and tested by the isReportlet* methods: WRITE 0, PAGE 1, VIEW 2.
     */
    public static class SHOW_TYPE {
        public static final int WRITE = 0;
        public static final int PAGE = 1;
        public static final int VIEW = 2;
    }

    /**
     * 表映射
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            ReportletEntry.class, new Table(TABLE_NAME),
            new FieldColumnMapper[] {
                    new PrimaryKeyFCMapper("id", Types.INTEGER,new ColumnSize(10)),
                    new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent",
                            new ColumnSize(10), false),
                    new CommonFieldColumnMapper("displayName", Types.VARCHAR,
                            "name", new ColumnSize(255), false),
                    new CommonFieldColumnMapper("webletPath", Types.VARCHAR,
                            COLUMN_WEBLETPATH, new ColumnSize(255),
                            false),
                    new CommonFieldColumnMapper("description", Types.VARCHAR,
                            "description", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("showType", Types.INTEGER,
                            ISVIEW, new ColumnSize(5), false),
                    new CommonFieldColumnMapper("transmitParameters",
                            Types.VARCHAR, TRANSMITPARAMETERS,
                            new ColumnSize(1023), true,
                            TransmitParameters.TRANPARAM_VALUE_MAPPER),
                    new CommonFieldColumnMapper("sortindex", Types.BIGINT,
                            "sortindex", new ColumnSize(10), true)}, 0);

    private static final long serialVersionUID = 1L;

    /**
     * 模板入口类型
     */
    public static final int TRANSMITPARAMETERSTYPE = Types.VARCHAR;
    public static final int ISVIEWTYPE = Types.INTEGER;
    public static final int REPORTLETPATHTYPE = Types.VARCHAR;

    /**
     * Defaults to PAGE. setShowType does not check its argument, so a value other than 0–2 makes
     * all three isReportlet* tests false.
     */
    private int showType = SHOW_TYPE.PAGE;
    private int prime = 31;

    private String webletPath = null;

    private TransmitParameters transmitParameters  = null;

    public ReportletEntry() {
        // Passes "" instead of null, so the endsWith checks in the JSON builders and isForm work
        // on a default-built entry.
        this("");
    }

    /**
     * 构造函数表单.
     * 
     * @param reportletPath
     *            表单所在路径
     */
    public ReportletEntry(String reportletPath) {
        this.setWebletPath(reportletPath);
    }

    /**
     * 构造函数,表单.
     * 
     * @param name
     *            表单显示名称
     * @param description
     *            表单说明
     * @param path
     *            表单路径
     */
    public ReportletEntry(String name, String description, String path) {
        super(name, description);
        // Assigns the field directly; setWebletPath would have the same effect.
        this.webletPath = path;
    }
    
    
    public JSONObject createShowJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        String nodeicon = "cpt";
        // The icon is "frm" when the path ends with "frm" or "form" (e.g. "a/b.frm"), and
        // otherwise "cpt" (e.g. "a/b.cpt"). The test is case-sensitive, so "b.FRM" gets "cpt".
        if (this.webletPath.endsWith("frm") || webletPath.endsWith("form")) {
            nodeicon = "frm";
        }
        jo.put("nodeicon", nodeicon);
        jo.put("showType", this.showType);

        return jo;

    }

    public boolean isForm() {
      return this.webletPath.endsWith("frm") || webletPath.endsWith("form");
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        String nodeicon = "cpt";
        if (this.webletPath.endsWith("frm") || webletPath.endsWith("form")) {
            nodeicon = "frm";
        }
        jo.put("nodeicon", nodeicon);
        jo.put("showType", this.showType);
        jo.put("path", this.getWebletPath());
        // The key is left out when there are no parameters or the list is empty. parseJSON copes
        // with that by keeping the current value.
        if (transmitParameters != null && transmitParameters.size() > 0) {
            jo.put("transmitParameters",transmitParameters.createJSON());
		}

        return jo;
    }

    public boolean isReportletWrite() {
        return this.showType == SHOW_TYPE.WRITE;
    }

    public boolean isReportletView() {
        return this.showType == SHOW_TYPE.VIEW;
    }

    public boolean isReportletPage() {
        return this.showType == SHOW_TYPE.PAGE;
    }

    public void setShowType(int opType) {
        this.showType = opType;
    }
    
    public void setWebletPath(String webletPath) {
		this.webletPath = webletPath;
	}

    public int getShowType() {
        return this.showType;
    }
    
    public String getWebletPath() {
      return this.webletPath;
    }

    protected int hashCode4Properties() {
        final int PRIME = 31;
        int result = super.hashCode4Properties();
        result = PRIME * result + this.showType;
        // A null path or parameter object adds 0, so the hash stays defined for an entry that was
        // never given them.
        result = PRIME * result + ((this.webletPath == null) ? 0 : this.webletPath.hashCode());
        result = PRIME * result + ((transmitParameters == null) ? 0
                : transmitParameters.hashCode());
        // Same long-to-int fold as in FolderEntry: sortindex 5 adds 5 after the multiply by 31.
        result = PRIME * result + (int) (this.sortindex ^ (this.sortindex >>> 32));
        return result;
    }

    /**
     * 判断一个长表实例是否和当前长表实例完全相等。
     * 
     * @param object
     *            配置条目对象
     * @return 当和当前配置入口相等则返回true。
     */
    public boolean equals4Properties(Object object) {
        if (!(object instanceof ReportletEntry)) {
            return false;
        }
        // The superclass check runs before the cast, so the fields of this class are compared only
        // when the base properties already match.
        if (!super.equals4Properties(object)) {
            return false;
        }
        ReportletEntry reportletEntry = (ReportletEntry) object;
        return ComparatorUtils.equals(reportletEntry.getWebletPath(),
                this.getWebletPath())
                && reportletEntry.showType == this.showType
                && ComparatorUtils.equals(reportletEntry.transmitParameters,
                        transmitParameters)
                && this.sortindex == reportletEntry.sortindex;
    }

    public Object clone() throws CloneNotSupportedException {
        ReportletEntry reportletEntry = (ReportletEntry) super.clone();
        if (transmitParameters != null) {
            // Replaces the reference from super.clone with the result of
            // transmitParameters.clone(), so the copy does not hold the same parameter object as
            // this entry.
            reportletEntry.transmitParameters = (TransmitParameters) transmitParameters
                    .clone();
        }
        return reportletEntry;
    }

    public String getTypePrefix() {
        return TYPE_PREFIX;
    }

	/**
	 * 获得transmitParameters参数
	 * @return TransmitParameters
	 */
	public TransmitParameters getTransmitParameters() {
		return transmitParameters;
	}
	
    /**
     * 设置transmitParameters参数
     * @param transmitParameters 参数
     * 
     */
	public void setTransmitParameters(TransmitParameters transmitParameters) {
		this.transmitParameters = transmitParameters;
	}
    
    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // path and showType are read without a guard. Only transmitParameters below is treated as
        // optional.
        this.setWebletPath(jo.getString("path"));
        this.setShowType(jo.getInt("showType"));
        JSONArray ja = null;
        // Any exception while reading the array, such as a missing key, is ignored and ja stays
        // null. The entry then keeps whatever parameters it already had.
        try{
            ja     = jo.getJSONArray("transmitParameters");
        } catch (Exception e) {
        	
        }
        if (ja != null) {
            this.setTransmitParameters(TransmitParameters.parseJSON(ja));
        }
    
    }
    
    /**
     * Type 2 pairs with TYPE_PREFIX "2", in the same way FolderEntry pairs 0 with "0".
     */
    public int getEntryType() {
        return 2;
    }
}
