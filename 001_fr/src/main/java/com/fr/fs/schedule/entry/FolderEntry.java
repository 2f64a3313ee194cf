/*
 * Maps folder entries of a tree to the fr_folderentry table and adds tree-node flags to the JSON
 * built by BaseEntry. The mapper stores the inherited parentId in column "parent", displayName in
 * "name", and also description and sortindex. Equality and hashing take the base properties and
 * add sortindex, so two folders that differ only in sort order are not equal.
 */
package com.fr.fs.schedule.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.platform.entry.BaseEntry;

import java.sql.Types;

/**
 * 文件夹.
 * 
 */
public class FolderEntry extends BaseEntry {
	public static final String TYPE_PREFIX = "0";
	public final static String TABLE_NAME = "fr_folderentry";
	/**
	 * Field names (first argument) differ from column names (third) for parentId→"parent" and
	 * displayName→"name", so queries on this table must use the column names.
	 */
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
			FolderEntry.class, new Table(TABLE_NAME),
			new FieldColumnMapper[] {
					new PrimaryKeyFCMapper("id", Types.INTEGER,
							new ColumnSize(10)),
					new CommonFieldColumnMapper("parentId", Types.INTEGER,
							"parent", new ColumnSize(10), false),
					new CommonFieldColumnMapper("displayName", Types.VARCHAR,
							"name", new ColumnSize(255), false),
					new CommonFieldColumnMapper("description", Types.VARCHAR,
							"description", new ColumnSize(255), true),
					new CommonFieldColumnMapper("sortindex", Types.BIGINT,
							"sortindex", new ColumnSize(10), true) }, 0);

	public FolderEntry() {
		super();
	}

	public FolderEntry(String displayName) {
		super(displayName);
	}

	public FolderEntry(String displayName, String description) {
		super(displayName, description);
	}

	public JSONObject createJSONConfig() throws JSONException {
		return this.createJSONConfig(false);
	}

	/**
	 * With isFS false, which the no-argument overload passes, the node is sent expanded
	 * ("isexpand" true). complete and hasChildren are set true for every folder, whatever it
	 * really contains.
	 */
	public JSONObject createJSONConfig(boolean isFS) throws JSONException {
		JSONObject jo = super.createJSONConfig();
		jo.put("isexpand", !isFS);
		jo.put("complete", true);
		jo.put("hasChildren", true);

		return jo;
	}

	public String getTypePrefix() {
		return TYPE_PREFIX;
	}

	public int getEntryType() {
		return 0;
	}

	private final int PRIME = 31;
	private final int FIVETIMES2 = 32;
	private static final long serialVersionUID = 1L;

	protected int hashCode4Properties() {
		int result = super.hashCode4Properties();
		// Folds the 64-bit sortindex into an int by XOR of its high and low halves; for sortindex
		// 5 that is 5 ^ 0 = 5, giving 31 * base + 5.
		result = PRIME * result + (int) (this.sortindex ^ (this.sortindex >>> FIVETIMES2));
		return result;
	}

	/**
	 * 判断一个文件夹入口是否和当前文件夹入口完全相等。
	 * 
	 * @param obj
	 *            配置条目对象
	 * @return 当和当前配置入口相等则返回true。
	 */
	public boolean equals4Properties(Object obj) {
		// instanceof is false for null, so a null argument returns false before the superclass
		// comparison runs.
		if (!(obj instanceof FolderEntry)) {
			return false;
		}
		FolderEntry other = (FolderEntry) obj;
		return super.equals4Properties(obj)
		        && this.sortindex == other.sortindex;
	}

    @Override
    public Object clone() throws CloneNotSupportedException {
        // FolderEntry adds only final int constants, so the superclass copy needs no extra field
        // handling here.
        return (FolderEntry) super.clone();
    }
}
