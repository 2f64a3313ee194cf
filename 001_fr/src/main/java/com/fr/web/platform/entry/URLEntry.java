/*
 * Models a platform tree entry that points at a URL, adding one url field to the base entry.
 * TABLE_MAPPER binds the entry's properties to columns of fr_urlentry. parseJSON and
 * createJSONConfig move the url to and from JSON after the base class has handled its own keys.
 * When JSON is built, the url is first passed through TemplateUtils.render, while equality and
 * hashing use the raw url together with the base class's property checks.
 */
package com.fr.web.platform.entry;

import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

public class URLEntry extends BaseEntry{
	private String url = null;

	public static final String TYPE_PREFIX = "3";

	public static final String TABLE_NAME = "fr_urlentry";
	
	public static final String URL  = "url";
	public static final int URLTYPE = Types.VARCHAR;

	/**
	 * Binds id to an integer primary key, parentId to parent and displayName to name, while url,
	 * description and sortindex keep their own names; the three text columns share URLTYPE and a
	 * size of 255.
	 */
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(URLEntry.class, new Table("fr_urlentry"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)), 
				new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent", new ColumnSize(10), false),
				new CommonFieldColumnMapper("displayName", 
						URLTYPE, "name", new ColumnSize(255), false), 
				new CommonFieldColumnMapper("url", URLTYPE, URL, new ColumnSize(255), false), 
				new CommonFieldColumnMapper("description", 
						URLTYPE, "description", new ColumnSize(255), true), 
				new CommonFieldColumnMapper("sortindex", Types.BIGINT, "sortindex", new ColumnSize(10), true)
				}, 0);

	public URLEntry() {
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTypePrefix() {
		return TYPE_PREFIX;
	}

	protected int hashCode4Properties() {
		int prime = 31;
		int result = super.hashCode4Properties();
		// A null url adds 0 to the base hash.
		result = 31 * result + (this.url == null ? 0 : this.url.hashCode());
		return result;
	}

	public boolean equals4Properties(Object obj) {
		if (!(obj instanceof URLEntry)) {
			return false;
		}
		return (super.equals4Properties(obj))
				&& (ComparatorUtils.equals(this.url, ((URLEntry) obj).url));
	}

	public Object clone() throws CloneNotSupportedException {
		return (URLEntry) super.clone();
	}

	public JSONObject createShowJSONConfig() throws JSONException {
		return createJSONConfig();
	}

	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = super.createJSONConfig();
		String url = getUrl();
		// If rendering throws, the error is logged and the unrendered url is sent instead, so a
		// bad template never aborts the JSON build.
		try {
			url = TemplateUtils.render(getUrl());
		} catch(Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		jo.put("nodeicon", "url");

		jo.put("url", url);
		return jo;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);

		// The url is stored exactly as given; template rendering happens only later, in
		// createJSONConfig.
		setUrl(jo.getString("url"));
	}

	public int getEntryType() {
		// Returns 3, the same digit that TYPE_PREFIX holds as a string.
		return 3;
	}
}
